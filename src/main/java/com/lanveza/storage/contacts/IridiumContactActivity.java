/*
 * Shows the logged-in user's Iridium contacts in a list fragment and lets the user open, add and
 * delete them. IridiumContactLoader calls the GetIridiumContactList service, copies ContactModel's
 * local Iridium rows into a MatrixCursor and hands it to ContactsAdapter. That cursor is kept in
 * mMatrixCursor and reused by DeleteContactsAdapter when the long-press menu switches to delete
 * mode. Rows ticked there collect in mIridiumIds, and confirming runs IridiumContactDeleteLoader,
 * which removes each contact remotely, then locally, then reloads. A contact saved in the system
 * insert screen returns through onActivityResult to AddIridiumContactLoader, which sends it with
 * AddNewContact and reloads on success.
 */
package com.lanveza.storage.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.AddNewContactResponse;
import com.lanveza.data.GetContactListResponse;
import com.lanveza.data.RemoveContactResponse;
import com.lanveza.model.ContactModel;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;
import com.lanveza.webservices.AddNewContact;
import com.lanveza.webservices.GetIridiumContactList;
import com.lanveza.webservices.RemoveContact;

import java.util.ArrayList;
import java.util.HashMap;

/*****
 * This Activity is containing IRIDIUM contact information.
 ***/

public class IridiumContactActivity extends ListFragment implements
        View.OnClickListener {
    /**
     * Column names of every MatrixCursor built here; CursorAdapter needs the "_id" column, and its
     * value becomes the row id passed to the item click listener.
     */
    private final String IRIDIUM_CONTACT_ID = "_id";
    private final String IRIDIUM_CONTACT_NAME = "name";
    private final String IRIDIUM_CONTACT_NUMBER = "number";
    private final String IRIDIUM_CONTACT_ISFAVOURITES = "isFavourites";
    /**
     * Position of the name column in the column arrays above, given to each AlphabetIndexer so
     * sections are built from contact names.
     */
    private final int IRIDIUM_CONTACT_NAME_INDEX = 1;

    private Intent intent;
    /**
     * Request code for the system insert-contact screen; onActivityResult acts only on this code.
     */
    private static final int ADD_NEW_IRIDIUM_CONTACT = 5;
    /**
     * Request code for ContactInfoActivity; onActivityResult has no case for it, so that result
     * goes only to the superclass.
     */
    private static final int IRIDIUM_CONTACT_INFO_CHANGE = 6;

    private ContactsAdapter mContactsAdapter;
    private DeleteContactsAdapter mDeleteContactsAdapter;
    private ContactManager mContactManager;
    /**
     * Maps an upper-cased first letter to the _id of the row that first showed that letter, so
     * only that row shows the letter header; both adapters share it and nothing here clears it.
     */
    private HashMap<String, Integer> mContactIDList;
    /**
     * Shared by IridiumContactLoader and IridiumContactDeleteLoader; each onPreExecute replaces it
     * and each onPostExecute dismisses whatever it then holds.
     */
    private ProgressDialog pDialog;


    private IridiumContactLoader mIridiumContactLoader;
    private IridiumContactDeleteLoader mIridiumContactDeleteLoader;
    private AddIridiumContactLoader mAddIridiumContactLoader;
    /**
     * Latest loaded contact rows; the delete menu and the cancel button re-show this cursor
     * instead of loading again.
     */
    private MatrixCursor mMatrixCursor;
    private RelativeLayout mDeleteLayout;
    private LinearLayout mDeleteLinearLayout;
    /**
     * String row ids ticked in delete mode; onPause and the cancel button replace it with an empty
     * list, and bindView reads it to restore checkbox state.
     */
    private ArrayList<String> mIridiumIds;
    /**
     * True while the list shows DeleteContactsAdapter; blocks entering delete mode twice.
     */
    private boolean isDeleteAdapter;
    /**
     * True only between onResume and onPause, so a load finishing while the fragment is paused
     * does not touch the list.
     */
    private boolean isIridiumContactActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used later by AddIridiumContactLoader to read a phone contact's details and then delete
        // that phone contact.
        mContactManager = new ContactManager(mMatrixCursor);
        mContactIDList = new HashMap<String, Integer>();
        mContactsAdapter = new ContactsAdapter(getActivity());
        mDeleteContactsAdapter = new DeleteContactsAdapter(getActivity());
        // Empty until the first load finishes, so choosing delete before then hits moveToFirst()
        // false and shows the nothing-to-delete toast.
        mMatrixCursor = new MatrixCursor(new String[]{IRIDIUM_CONTACT_ID, IRIDIUM_CONTACT_NAME, IRIDIUM_CONTACT_NUMBER, IRIDIUM_CONTACT_ISFAVOURITES});
        mIridiumIds = new ArrayList<String>();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delete_contact_list_fragment, container,
                false);
        final Button btnConDeleteCancel = view.findViewById(R.id.btnConDeleteCancel);
        btnConDeleteCancel.setOnClickListener(this);
        final Button btnConDeleteConfirm = view.findViewById(R.id.btnConDeleteConfirm);
        btnConDeleteConfirm.setOnClickListener(this);

        mDeleteLinearLayout = view.findViewById(R.id.contactsLinearLayout);
        mDeleteLayout = view.findViewById(R.id.contactsLayout);

        // The cancel/confirm bar belongs to delete mode and stays hidden until the popup menu
        // turns delete mode on.
        mDeleteLayout.setVisibility(View.GONE);
        mDeleteLinearLayout.setVisibility(View.GONE);

        SearchView mSearchView = view.findViewById(R.id.searchView);

        // The shared layout includes a search box that this list never uses.
        mSearchView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Normal mode first; delete mode later swaps adapters through getListView().setAdapter
        // rather than setListAdapter.
        setListAdapter(mContactsAdapter);


        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                showContactPopupOptions(view);
                // Returning true consumes the long press so the item click below does not also
                // open the contact page.
                return true;
            }
        });
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView name;
                TextView number;
                TextView IsFavourite;

                name = view.findViewById(android.R.id.text1);
                number = view.findViewById(android.R.id.text2);
                IsFavourite = view.findViewById(R.id.isFavorite);

                // Values are read back from the row's views, including the number and favourite
                // views that bindView hides but still fills; id is the row's "_id" value.
                intent = new Intent(getActivity(),
                        ContactInfoActivity.class);
                intent.putExtra("contactType", "Iridium");
                intent.putExtra("contactId", (long) id);
                intent.putExtra("contactFirstName",
                        name.getText().toString());
                intent.putExtra("contactMobNumber", number
                        .getText().toString());
                intent.putExtra("contactFav", IsFavourite
                        .getText().toString());
                startActivityForResult(intent, IRIDIUM_CONTACT_INFO_CHANGE);
                L.print(2, IridiumContactActivity.class.getName(), "Iridium Navigation");
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the fragment drops any delete-mode selection.
        mIridiumIds = null;
        mIridiumIds = new ArrayList<String>();

        isIridiumContactActivity = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Every resume starts in normal mode and hides the delete bar below; the adapter set
            // on the list is not switched back here.
            isDeleteAdapter = false;
            isIridiumContactActivity = true;
            if (Configuration.isMaxwellConnected()) {

                if (Configuration.isUserLogIn) {

                    // A non-null loader means a load is still running, so resuming again does not
                    // start a second one.
                    if (mIridiumContactLoader == null) {
                        mIridiumContactLoader = new IridiumContactLoader();
                        mIridiumContactLoader.execute();
                    }

                } else {

                    ToastAlert.showToastMessage(
                            Toast.LENGTH_SHORT, getActivity(),
                            getString(R.string.string_no_connection_maxwell));
                }

            } else {

                ToastAlert.showToastMessage(
                        Toast.LENGTH_SHORT, getActivity(),
                        getString(R.string.string_no_connection_maxwell));
            }
            // Runs whether or not a load was started, including when only the connection toast was
            // shown.
            mDeleteLayout.setVisibility(View.GONE);
            mDeleteLinearLayout.setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnConDeleteCancel:
                // Cancelling delete mode puts back the normal adapter and re-binds the stored
                // cursor, then clears the selection.
                getListView().setAdapter(mContactsAdapter);
                isDeleteAdapter = false;

                if (mMatrixCursor != null) {
                    mContactsAdapter.swapCursor(mMatrixCursor);
                }

                mDeleteLinearLayout.setVisibility(View.GONE);
                mDeleteLayout.setVisibility(View.GONE);
                mIridiumIds = new ArrayList<String>();
                break;
            case R.id.btnConDeleteConfirm:

                // Confirmation is asked only when at least one row is ticked; otherwise a toast
                // says there is nothing selected.
                if (mIridiumIds != null && mIridiumIds.size() > 0) {

                    showAlert("Delete", "Do you want to delete?", mIridiumIds).show();

                } else {

                    ToastAlert
                            .showToastMessage(Toast.LENGTH_SHORT,
                                    getActivity(),
                                    getString(R.string.toast_contact_empty_delete));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds the delete confirmation dialog; OK starts IridiumContactDeleteLoader with the given
     * ids, Cancel only closes it, and the caller must call show() on the result.
     */
    public AlertDialog showAlert(String pHeaderTitle,
                                 String pAlertMessage, final ArrayList<String> iridiumIds) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(pHeaderTitle);
        builder.setMessage(pAlertMessage);

        // Not cancelable, so the back key or an outside tap cannot dismiss it; only the two
        // buttons end it.
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Configuration.isUserLogIn) {

                            // A delete already running is left alone and this request is dropped;
                            // the loader nulls this field when it finishes.
                            if (mIridiumContactDeleteLoader == null) {
                                mIridiumContactDeleteLoader = new IridiumContactDeleteLoader(iridiumIds);
                                mIridiumContactDeleteLoader.execute();
                            }

                        } else {
                            ToastAlert.showToastMessage(
                                    Toast.LENGTH_SHORT,
                                    getActivity(),
                                    getString(R.string.string_no_connection_maxwell));

                        }

                        // Cleared even when no delete starts, though the delete bar and delete
                        // adapter stay on screen until a delete task finishes or cancel is
                        // pressed.
                        isDeleteAdapter = false;
                    }
                });

        return builder.create();
    }

    /**
     * Delete-mode adapter: rows carry a checkbox whose state is kept in mIridiumIds, and section
     * indexing is switched off.
     */
    private class DeleteContactsAdapter extends CursorAdapter implements
            SectionIndexer {
        private LayoutInflater mInflater;
        private String indexChar;
        //members
        private AlphabetIndexer mAlphabetIndexer;

        public DeleteContactsAdapter(Context context) {
            super(context, null, 0);
            //initilize memebers
            mInflater = LayoutInflater.from(context);
            String alphabet = context.getString(R.string.alphabet);
            // Created without a cursor; swapCursor hands it each new cursor.
            mAlphabetIndexer = new AlphabetIndexer(null,
                    IRIDIUM_CONTACT_NAME_INDEX, alphabet);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.delete_contact_list_item,
                    parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.mName = view.findViewById(android.R.id.text1);
            holder.mNumber = view.findViewById(android.R.id.text2);
            holder.mIsFavourites = view.findViewById(R.id.isFavorite);
            holder.mIndex = view.findViewById(R.id.index);
            holder.contactDelete = view.findViewById(android.R.id.checkbox);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            // The row id is read as a string because mIridiumIds stores ids as strings.
            String row_id = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_ID));
            final ViewHolder holder = (ViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_NAME));
            String number = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_NUMBER));
            String isFavourites = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_ISFAVOURITES));

            holder.mName.setText(name);
            holder.mNumber.setText(number);
            holder.mIsFavourites.setText(isFavourites);

            // Only the name is visible in delete mode; number and favourite are set but hidden.
            holder.mNumber.setVisibility(View.GONE);
            holder.mIsFavourites.setVisibility(View.GONE);

            // Records a letter only when it differs from the previous bound row's letter and is
            // not yet mapped. Example: Alice(3), Amy(7), Bob(9) bound in order put A→3 and B→9;
            // Amy adds nothing.
            if ((indexChar == null && name != null) || (indexChar != null && name != null && !indexChar.equals(name.substring
                    (0, 1).toUpperCase()))) {
                indexChar = name.substring
                        (0, 1).toUpperCase();

                //assign character for index in HashMap

                if (!mContactIDList.containsKey(indexChar)) {
                    mContactIDList.put(indexChar, cursor.getInt(0));
                }


            }

            // Keeps indexChar as this row's letter for comparison with the next bound row.
            if (name != null) {
                indexChar = name.substring
                        (0, 1).toUpperCase();
            }

            if (name != null) {
                // The Integer from the map is unboxed for ==, so ids are compared by value; with
                // the example above Alice and Bob show headers A and B while Amy's header is
                // hidden.
                if (mContactIDList.get(name.substring(0, 1).toUpperCase()) != null
                        && mContactIDList.containsKey(indexChar) && mContactIDList.get(name.substring(0, 1).toUpperCase()) == cursor.getInt(0)) {
                    indexChar = name.substring
                            (0, 1).toUpperCase();

                    holder.mIndex.setText(indexChar);
                    holder.mIndex.setVisibility(View.VISIBLE);
                } else {
                    holder.mIndex.setVisibility(View.GONE);
                }
            }

            // Views are recycled, so checked state must be set from mIridiumIds on every bind
            // rather than left from an earlier row.
            if (mIridiumIds.contains(String.valueOf(row_id))) {
                holder.contactDelete.setChecked(true);
            } else {
                holder.contactDelete.setChecked(false);
            }
            // A final copy is needed for the anonymous listener; the listener is replaced on each
            // bind so it always refers to the row currently shown.
            final String row_id2 = row_id;
            holder.contactDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // isChecked() is read after the click has toggled the box, so checked means
                    // add and unchecked means remove the id.
                    if (holder.contactDelete.isChecked()) {
                        mIridiumIds.add(String.valueOf(row_id2));
                    } else {
                        if (mIridiumIds.indexOf(String.valueOf(row_id2)) != -1) {
                            mIridiumIds.remove(String.valueOf(row_id2));
                        }
                    }

                }
            });

        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // The indexer must see the same cursor as the adapter before the swap notifies the
            // list.
            mAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        @Override
        public int getCount() {
            // A missing or closed cursor counts as an empty list instead of failing in the
            // superclass.
            if (getCursor() != null && !getCursor().isClosed()) {
                return super.getCount();
            } else {
                return 0;
            }

        }

        /**
         * No sections and position 0 for every lookup, so delete mode has no usable section index.
         */
        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        //Holder Class
        private class ViewHolder {
            TextView mName;
            TextView mNumber;
            TextView mIndex;
            TextView mIsFavourites;
            CheckBox contactDelete;
        }

    }

    /**
     * Normal-mode adapter: shows contact names with a letter header on the first row of each
     * letter and provides alphabet sections from the name column.
     */
    private class ContactsAdapter extends CursorAdapter implements
            SectionIndexer {
        private LayoutInflater mInflater;
        private String indexChar;
        //members
        private AlphabetIndexer mAlphabetIndexer;

        public ContactsAdapter(Context context) {
            super(context, null, 0);
            //initilize memebers
            mInflater = LayoutInflater.from(context);
            String alphabet = context.getString(R.string.alphabet);
            mAlphabetIndexer = new AlphabetIndexer(null,
                    IRIDIUM_CONTACT_NAME_INDEX, alphabet);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.contact_list_item,
                    parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.mName = view.findViewById(android.R.id.text1);
            holder.mNumber = view.findViewById(android.R.id.text2);
            holder.mIsFavourites = view.findViewById(R.id.isFavorite);
            holder.mIndex = view.findViewById(R.id.index);

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_NAME));
            String number = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_NUMBER));
            String isFavourites = cursor.getString(cursor.getColumnIndex(IRIDIUM_CONTACT_ISFAVOURITES));

            holder.mName.setText(name);
            holder.mNumber.setText(number);
            holder.mIsFavourites.setText(isFavourites);

            // Same first-letter header rule as the delete adapter, using the shared
            // mContactIDList.
            if ((indexChar == null && name != null) || (indexChar != null && name != null && !indexChar.equals(name.substring
                    (0, 1).toUpperCase()))) {
                indexChar = name.substring
                        (0, 1).toUpperCase();

                //assign character for index in HashMap

                if (!mContactIDList.containsKey(indexChar)) {
                    mContactIDList.put(indexChar, cursor.getInt(0));
                    L.print(2, IridiumContactActivity.class.getName(), "Index " + indexChar + " ID" + cursor.getInt(0));
                }

            }

            if (name != null) {
                indexChar = name.substring
                        (0, 1).toUpperCase();
            }

            if (name != null) {
                if (mContactIDList.get(name.substring(0, 1).toUpperCase()) != null
                        && mContactIDList.containsKey(indexChar) && mContactIDList.get(name.substring(0, 1).toUpperCase()) == cursor.getInt(0)) {
                    indexChar = name.substring
                            (0, 1).toUpperCase();

                    holder.mIndex.setText(indexChar);
                    holder.mIndex.setVisibility(View.VISIBLE);
                } else {
                    holder.mIndex.setVisibility(View.GONE);
                }
            }


            // Number and favourite are kept in hidden views so the item click listener can read
            // them back.
            holder.mNumber.setVisibility(View.GONE);
            holder.mIsFavourites.setVisibility(View.GONE);

        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            mAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        @Override
        public int getCount() {
            // If checking the cursor throws, the superclass count is returned instead.
            try {
                if (getCursor() != null && !getCursor().isClosed()) {
                    return super.getCount();
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.getCount();
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        /**
         * Both section lookups return 0 when the cursor is missing or closed, so the indexer never
         * reads a closed cursor.
         */
        @Override
        public int getPositionForSection(int section) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getPositionForSection(section);
            } else {
                return 0;
            }

        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getSectionForPosition(position);
            } else {
                return 0;
            }

        }

        //Holder Class
        private class ViewHolder {
            TextView mName;
            TextView mNumber;
            TextView mIndex;
            TextView mIsFavourites;
        }
    }

    /**
     * Loads the contact list off the main thread; the result is shown only if the fragment is
     * still resumed, and mIridiumContactLoader is nulled at the end so a later load can start.
     */
    private class IridiumContactLoader extends
            AsyncTask<Void, Void, MatrixCursor> {
        private MatrixCursor mCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Global flag raised for the duration of a load and lowered in onPostExecute.
            Configuration.contactLoaderTask = true;

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // Looks up the platform's message TextView inside the progress dialog to set its text
            // size: 22 when the screen_type resource equals "7-inch-tablet", otherwise 15.
            TextView text = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            text.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);

        }

        @Override
        protected MatrixCursor doInBackground(Void... params) {

            try {
                Cursor mContactCursor = null;

                // Same four columns, in the same order, as mMatrixCursor, so
                // IRIDIUM_CONTACT_NAME_INDEX still points at the name.
                mCursor = new MatrixCursor(
                        new String[]{IRIDIUM_CONTACT_ID, IRIDIUM_CONTACT_NAME, IRIDIUM_CONTACT_NUMBER, IRIDIUM_CONTACT_ISFAVOURITES});
                GetContactListResponse mGetContactListResponse = new GetContactListResponse(
                        -1);
                ContactModel mContactModel = new ContactModel(getActivity());
                mGetContactListResponse = new GetIridiumContactList(getActivity()).getContactList();
                // Local rows are copied only when the service call returns a response; a null
                // response leaves the cursor empty.
                if (mGetContactListResponse != null) {
                    mContactCursor = mContactModel.getIridiumContactList();
                    if (mContactCursor.moveToFirst()) {
                        do {
                            // Maps table columns contact_id, display_name, phone_number and
                            // is_favourite onto _id, name, number and isFavourites in that order.
                            mCursor.addRow(new Object[]{mContactCursor.getString(mContactCursor.getColumnIndex("contact_id")),
                                    mContactCursor.getString(mContactCursor.getColumnIndex("display_name")),
                                    mContactCursor.getString(mContactCursor.getColumnIndex("phone_number")),
                                    mContactCursor.getString(mContactCursor.getColumnIndex("is_favourite"))});

                        } while (mContactCursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // After an exception this is whatever rows were added before it, or an empty cursor.
            return mCursor;
        }

        @Override
        protected void onPostExecute(MatrixCursor result) {
            if (pDialog != null) {
                pDialog.dismiss();

                Configuration.contactLoaderTask = false;
            }


            // The list adapter is set again because delete mode may have replaced it; the cursor
            // is then stored for later delete-mode and cancel use.
            if (result != null && isIridiumContactActivity) {
                getListView().setAdapter(mContactsAdapter);
                mContactsAdapter.swapCursor(result);
                mMatrixCursor = result;
            }

            mIridiumContactLoader = null;
        }


    }

    /**
     * Removes the given ids through the RemoveContact service one by one, then on success deletes
     * them from the local table and reloads the list.
     */
    private class IridiumContactDeleteLoader extends AsyncTask<Void, Void,
            Boolean> {
        ArrayList<String> iridiumIds;

        public IridiumContactDeleteLoader(ArrayList<String> ids) {
            this.iridiumIds = ids;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            // Unlike the load dialog, this one can be cancelled by the user; that only closes the
            // dialog, the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
            TextView text = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            text.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isSuccess = false;
            RemoveContactResponse response = new RemoveContactResponse(-1);
            try {
                // Calls run one after another and each assignment overwrites response, so the
                // outcome depends only on the last id's response.
                if (iridiumIds != null && iridiumIds.size() > 0) {
                    for (int i = 0; i < iridiumIds.size(); i++) {

                        response = new
                                RemoveContact(iridiumIds.get(i)).removeContact();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // An error code of 0 counts as success; an exception in any call returns false above.
            if (response.getError() == 0) {
                isSuccess = true;
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (pDialog != null) {

                    pDialog.dismiss();

                }

                // Local rows are deleted and a reload started only when no load is already
                // running; otherwise the local table keeps these rows.
                if (result) {
                    if (mIridiumContactLoader == null) {

                        //To delete contact from from table
                        new ContactModel(getActivity()).deleteIridium("contact_id", iridiumIds);
                        mIridiumContactLoader = new IridiumContactLoader();
                        mIridiumContactLoader.execute();

                        iridiumIds = null;
                        iridiumIds = new ArrayList<String>();
                    }

                }
                // Delete mode's bar is hidden after any outcome, and the field is nulled so
                // another delete can start.
                mDeleteLinearLayout.setVisibility(View.GONE);
                mDeleteLayout.setVisibility(View.GONE);

                mIridiumContactDeleteLoader = null;
            } catch (Exception e) {
                iridiumIds = null;
                iridiumIds = new ArrayList<String>();
                e.printStackTrace();
            }
        }


    }

    /**
     * Sends a newly saved phone contact to the AddNewContact service, then deletes that phone
     * contact through ContactManager; reloads the list on success.
     */
    private class AddIridiumContactLoader extends AsyncTask<Void, Void,
            AddNewContactResponse> {

        Long contactId;
        AddNewContactResponse lResponse;
        private ProgressDialog mAddDialog;

        public AddIridiumContactLoader(long contactId) {
            this.contactId = contactId;
        }

        @Override
        protected void onPreExecute() {

            mAddDialog = new ProgressDialog(getActivity());
            mAddDialog.setMessage(getString(R.string.dialog_add_contact));
            mAddDialog.setIndeterminate(false);
            mAddDialog.setCancelable(true);
            mAddDialog.show();
            TextView text = mAddDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            text.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15);
            super.onPreExecute();
        }

        @Override
        protected AddNewContactResponse doInBackground(Void... params) {
            try {

                lResponse = new AddNewContactResponse(-1);
                ArrayList<String> lArrayList = null;
                String number = "";
                String altEmail = "";
                String Email1 = "";
                // Without a context the detail list stays null and the contact is sent with empty
                // values.
                if (getContext() != null) {
                    lArrayList = mContactManager
                            .getPhoneContactDetail(getContext().getContentResolver(), getActivity(),
                                    contactId);
                }

                // The first non-empty entry among positions 1 to 4 becomes the number, with spaces
                // removed; e.g. ["a@x", "", "+1 (555) 123-4567", …] gives "+1(555)123-4567".
                if (lArrayList != null) {
                    if (!lArrayList.get(1).equals("")) {
                        number = lArrayList.get(1).replaceAll(" ", "");
                    } else if (!lArrayList.get(2).equals("")) {
                        number = lArrayList.get(2).replaceAll(" ", "");
                    } else if (!lArrayList.get(3).equals("")) {
                        number = lArrayList.get(3).replaceAll(" ", "");
                    } else if (!lArrayList.get(4).equals("")) {
                        number = lArrayList.get(4).replaceAll(" ", "");
                    }
                }

                if (lArrayList != null && !lArrayList.get(0).equals("")) {
                    Email1 = lArrayList.get(0);
                }

                if (lArrayList != null && !lArrayList.get(5).equals("")) {
                    altEmail = lArrayList.get(5);
                }

                // Parentheses and hyphens are also stripped, so the example becomes
                // "+15551234567".
                if (number != null) {
                    number = number.replace("(", "").replace(")", "").replace("-", "");
                }
                // With no number at all, the entry at position 5 is sent in the number field
                // instead.
                if (number == null || number.equals("")) {
                    number = altEmail;
                }

                // Position 0 goes in the first field; the final false is passed unchanged to the
                // service call.
                lResponse = new AddNewContact(Email1,
                        number, false).addNewContact();

                // Runs once the service call returns, even when its response reports an error; an
                // exception here makes the task return null.
                mContactManager.deleteContactById(getContext(), contactId);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return lResponse;
        }

        @Override
        protected void onPostExecute(AddNewContactResponse result) {
            try {
                if (mAddDialog != null) {
                    mAddDialog.dismiss();
                    mAddDialog = null;
                }

                // A null result, from an exception in doInBackground, shows nothing; a non-zero
                // error shows the server's message.
                if (result != null && result.getError() == 0) {
                    if (Configuration.isMaxwellConnected()) {
                        System.out.println("User Value" + Configuration.isUserLogIn);
                        if (Configuration.isUserLogIn) {
                            // A load that onResume started after this task runs after it and
                            // shows the new contact; a second one would take over its dialog.
                            if (mIridiumContactLoader == null) {
                                mIridiumContactLoader = new IridiumContactLoader();
                                mIridiumContactLoader.execute();
                            }
                        } else {
                            ToastAlert.showToastMessage(
                                    Toast.LENGTH_SHORT,
                                    getActivity(),
                                    getString(R.string.string_no_connection_maxwell));
                        }
                    } else {

                        ToastAlert.showToastMessage(
                                Toast.LENGTH_SHORT,
                                getActivity(),
                                getString(R.string.string_no_connection_maxwell));
                    }

                    System.out.println("Contact is added:");

                } else {
                    if (result != null) {
                        ToastAlert.showToastMessage(
                                Toast.LENGTH_SHORT, getActivity(),
                                result.getErrorMessage());
                    }

                }

                // Nulled only when no exception is thrown in this method.
                mAddIridiumContactLoader = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows popup for various options and also implements its click listeners
     *
     * @param view for the popup
     */

    private void showContactPopupOptions(View view) {
        // Builds the long-press menu: new contact, keypad and delete mode.
        if (getContext() != null) {
            PopupMenu popUp = new PopupMenu(getContext(), view);

            popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Opens the system insert-contact screen; the saved contact comes back to
                        // onActivityResult with ADD_NEW_IRIDIUM_CONTACT.
                        case R.id.menuContactsNewContacts:
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.putExtra("phone", "");
                            intent.putExtra("finishActivityOnSaveCompleted", true);
                            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            startActivityForResult(intent, ADD_NEW_IRIDIUM_CONTACT);
                            break;
                        case R.id.menuContactsKeypad:
                            startActivity(new Intent(getActivity(), VoiceCallTab.class));
                            break;
                        case R.id.menuContactsDelete:
                            try {
                                if (!isDeleteAdapter) {
                                    // moveToFirst() doubles as an emptiness check; an empty cursor
                                    // shows the nothing-to-delete toast instead of entering delete
                                    // mode.
                                    if (mMatrixCursor != null && mMatrixCursor.moveToFirst()) {
                                        // The delete adapter gets the same cursor object the
                                        // normal adapter is using.
                                        getListView().setAdapter(mDeleteContactsAdapter);
                                        mDeleteContactsAdapter.swapCursor(mMatrixCursor);
                                        mDeleteLinearLayout.setVisibility(View.VISIBLE);
                                        mDeleteLayout.setVisibility(View.VISIBLE);
                                        isDeleteAdapter = true;
                                    } else {
                                        ToastAlert.showToastMessage(
                                                Toast.LENGTH_SHORT,
                                                getActivity(),
                                                getString(R.string.toast_textmessage_nothing_to_delete));
                                    }
                                } else {
                                    ToastAlert.showToastMessage(
                                            Toast.LENGTH_SHORT,
                                            getActivity(),
                                            getString(R.string.toast_textmessage_delete_adapter));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            MenuInflater inflater = popUp.getMenuInflater();


            inflater.inflate(R.menu.activity_contacts_menu, popUp.getMenu());

            popUp.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only a saved contact is handled; a cancelled insert screen does nothing here.
            case ADD_NEW_IRIDIUM_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactUri = data.getData();
                    Cursor cursor = null;
                    // Stays 0 when the returned URI's query yields no row, and the add task still
                    // starts with that id.
                    long contactId = 0;

                    if (contactUri != null && getContext() != null) {
                        try {
                            // A null projection returns all columns, so "_id" is present when a
                            // row exists; getColumnIndexOrThrow fails if it is not.
                            cursor = getContext().getContentResolver().query(contactUri,
                                    null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                contactId = cursor
                                        .getLong(cursor.getColumnIndexOrThrow("_id"));
                            }


                            // The add task is started without checking for one already running; a
                            // new task replaces the field.
                            if (Configuration.isUserLogIn) {
                                mAddIridiumContactLoader = new AddIridiumContactLoader(contactId);
                                mAddIridiumContactLoader.execute();
                            } else {

                                ToastAlert.showToastMessage(
                                        Toast.LENGTH_SHORT,
                                        getActivity(),
                                        getString(R.string.string_no_connection_maxwell));
                            }


                        } finally {
                            // The cursor is closed on every path, including when starting the task
                            // throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    }
                }
                break;
        }
        // Called for every request code, including IRIDIUM_CONTACT_INFO_CHANGE, which has no case
        // of its own.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
