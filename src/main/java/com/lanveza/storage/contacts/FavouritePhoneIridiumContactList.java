/*
 * Shows the user's favourite contacts as one list that joins favourite phone contacts, loaded off
 * the main thread, with favourite Iridium contacts read from ContactModel, and lets the user tick
 * some and remove them from favourites. onResume starts FavouritesContactLoader, whose phone
 * cursor is kept in mCurrenetData and merged with the Iridium cursor by mergeCursorSubset before
 * it reaches ContactsAdapter. A long press opens a popup menu whose remove option swaps in
 * DeleteContactsAdapter, whose checkboxes fill mContactName and mIridiumContactids. The confirm
 * button asks for approval, then runs RemoveFromFavouritesLoader, which clears the favourites and
 * starts a fresh load. Both adapters share mContactIDList to decide which row shows a section
 * header.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.Contact;
import com.lanveza.model.ContactModel;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.ImageLoader;
import com.lanveza.utils.L;
import com.lanveza.utils.Utils;
import com.lanveza.webservices.ModifyContact;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on list rows and on the cancel and confirm buttons of the delete bar; the
 * long-click listener set in onActivityCreated opens the popup menu.
 */
public class FavouritePhoneIridiumContactList extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final String TAG = FavouritePhoneIridiumContactList.class.getName();
    /**
     * Replaced on every load by a manager wrapping an empty MatrixCursor;
     * RemoveFromFavouritesLoader uses whichever instance is held here, so a removal before any
     * load has finished uses the one built in onCreate.
     */
    public ContactManager mContactManager;
    /**
     * Shared by both background tasks: each creates and shows a new dialog in onPreExecute, and
     * each onPostExecute dismisses whatever dialog is held here at that moment.
     */
    public ProgressDialog pDialog;
    /**
     * Non-null only while a load is running; onResume and RemoveFromFavouritesLoader start a new
     * load only when it is null, and the task's onPostExecute clears it.
     */
    protected FavouritesContactLoader mFavouritesContactLoader;
    /**
     * Non-null while a removal runs, so pressing OK again in the confirm dialog starts no second
     * task.
     */
    protected RemoveFromFavouritesLoader mRemoveFromFavouritesLoader;
    /**
     * True while DeleteContactsAdapter is on the list; the popup menu refuses to enter delete mode
     * again while it is set.
     */
    private boolean isDeleteAdapter;
    /**
     * Maps a section key, an upper-case first letter or "Iridium", to the id of the row that shows
     * that header. Both adapters fill it lazily while binding rows, and onResume replaces it with
     * a new map before each load it starts.
     */
    private HashMap<String, Integer> mContactIDList;
    /**
     * Display names ticked in delete mode; Iridium entries carry the suffix "Iridium", so "Bob"
     * from the phone and "BobIridium" from the terminal stay apart. Binding reads it to restore
     * checkbox state on recycled rows.
     */
    private ArrayList<String> mContactName;
    /**
     * Contact objects for the ticked Iridium rows, handed to RemoveFromFavouritesLoader through
     * the confirm dialog.
     */
    private ArrayList<Contact> mIridiumContactids;
    /**
     * Bar holding the cancel and confirm buttons; it is visible only in delete mode.
     */
    private LinearLayout mDeleteLinearLayout;
    private boolean mIsTwoPaneLayout;
    /**
     * Latest unmerged phone-favourites cursor from FavouritesContactLoader; kept so the list can
     * be rebuilt with a fresh Iridium cursor on cancel or when delete mode opens.
     */
    private Cursor mCurrenetData;
    private ContactModel contactModel;
    private ContactsAdapter mContactAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whether or not there are two panes to show
        mIsTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);
        setHasOptionsMenu(true);
        mContactIDList = new HashMap<String, Integer>();

        // The adapter starts with no cursor; rows appear only once FavouritesContactLoader swaps
        // one in.
        mContactAdapter = new ContactsAdapter(getActivity());

        mContactName = new ArrayList<String>();
        mIridiumContactids = new ArrayList<Contact>();
        mContactManager = new ContactManager();
        contactModel = new ContactModel(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            isDeleteAdapter = false;

            if (getContext() != null) {
                String permissionStatus = Manifest.permission.WRITE_CONTACTS;
                // Loading needs WRITE_CONTACTS; without it, or while a load is already running,
                // the list keeps its current cursor. The map is renewed so header positions are
                // worked out again for the new data.
                if (mFavouritesContactLoader == null && ContextCompat.checkSelfPermission(getContext(), permissionStatus) == PackageManager.PERMISSION_GRANTED) {
                    mContactIDList = new HashMap<String, Integer>();
                    mFavouritesContactLoader = new FavouritesContactLoader();
                    mFavouritesContactLoader.execute();

                }
            }
            // Puts the normal adapter back when DeleteContactsAdapter was left on the list.
            if (getListView().getAdapter() != mContactAdapter) {
                getListView().setAdapter(mContactAdapter);
            }
            // Delete mode is always left on resume, so the bar is hidden and the flag cleared.
            mDeleteLinearLayout.setVisibility(View.GONE);
            isDeleteAdapter = false;
        } catch (Exception e) {
            // Any failure is only printed, and the remaining steps of this method are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Joins the phone cursor and the Iridium cursor into one MergeCursor, phone rows first. Only
     * non-empty, open cursors are added; unused array slots stay null, which MergeCursor skips.
     * Example: 5 phone rows and 2 Iridium rows give slot 0 = phone, slot 1 = Iridium, 7 rows in
     * all; with 0 phone rows the Iridium cursor takes slot 0. The Iridium cursor is considered
     * only when the phone cursor is non-null and open; otherwise the result has no rows.
     */
    private Cursor mergeCursorSubset(Cursor fromContacts, Cursor fromIridium) {
        Cursor[] cursor = new Cursor[3];
        int cursorIndex = 0;

        if (fromContacts != null && !fromContacts.isClosed()) {
            if (fromContacts.moveToFirst()) {
                for (int i = 0; i < 3; i++) {
                    if (fromContacts.moveToFirst()) {
                        cursor[0] = fromContacts;
                        cursorIndex = 1;
                    } else {
                        cursorIndex = 0;
                    }
                }
            }
            if (fromIridium != null && !fromIridium.isClosed()) {
                if (fromIridium.moveToFirst()) {
                    cursor[cursorIndex] = fromIridium;
                }
            }
        }
        return new MergeCursor(cursor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the delete list layout: the confirm button is relabelled as remove, and both the
        // delete bar and the search view start hidden.
        View rootView = inflater.inflate(R.layout.delete_contact_list_fragment, container, false);

        Button btnCancel = rootView.findViewById(R.id.btnConDeleteCancel);
        btnCancel.setOnClickListener(this);

        Button btnConfirm = rootView.findViewById(R.id.btnConDeleteConfirm);
        btnConfirm.setText(getString(R.string.remove));
        btnConfirm.setOnClickListener(this);
        mDeleteLinearLayout = rootView.findViewById(R.id.contactsLinearLayout);
        mDeleteLinearLayout.setVisibility(View.GONE);
        SearchView searchView = rootView.findViewById(R.id.searchView);
        searchView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(mContactAdapter);

        getListView().setOnItemClickListener(this);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        getListView().setOnItemLongClickListener((adapterView, view, position, id) -> { showContactPopupOptions(view);
            return true;
        });


        // If this is a two-pane layout, set the choice mode to single
        if (mIsTwoPaneLayout) {
            // In two panes a single row stays selected.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> l, final View v, int position, final long id) {
        try {
            // The row's hidden text views, filled in bindView, carry the type, contact id, number
            // and favourite text that ContactInfoActivity receives.
            TextView textContactType = v.findViewById(R.id.textContactType);
            TextView contactName = v.findViewById(android.R.id.text1);
            TextView contactFav = v.findViewById(android.R.id.text2);
            TextView phoneNumber = v.findViewById(R.id.textPhoneNumber);
            TextView contactId = v.findViewById(R.id.textContactId);
            Intent contactInfo = new Intent(getActivity(), ContactInfoActivity.class);
            System.out.println("ContactId" + contactId.getText().toString());
            // Iridium rows pass their contact_id as a long, or an empty string when it is 0
            // (bindView writes "0" for a null id); a non-numeric id throws and is only logged.
            if (textContactType != null && textContactType.getText().toString().equals("Iridium")) {
                contactInfo.putExtra("contactId", (Long.parseLong(contactId.getText().toString()) != 0) ? Long.parseLong(contactId.getText().toString()) : "");
                contactInfo.putExtra("contactFirstName", contactName.getText().toString());
                contactInfo.putExtra("contactMobNumber", phoneNumber.getText().toString());
                contactInfo.putExtra("contactFav", contactFav.getText().toString());
                contactInfo.putExtra("contactType", "Iridium");
            } else {
                // Phone rows pass the adapter's row id, which CursorAdapter takes from the _id
                // column.
                contactInfo.putExtra("contactId", id);
                contactInfo.putExtra("contactType", "Phone");
            }
            startActivity(contactInfo);
        } catch (Exception e) {
            L.print(0, TAG, "onItemClick "  + e.getMessage());
        }

    }

    /**
     * Get the preferred item height in the ListView based on current theme and display metrics.
     *
     * @return A height value to be used to resize contact photo thumbnails.
     */
    private int getListPreferredItemHeight() {
        // We'll use the TypedValue Android APIs to get the size of a preferred list item
        final TypedValue typedValue = new TypedValue();

        // Retrieve the preferred item height from our theme
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);

        // getDimension converts the theme value to pixels with these metrics and the cast drops
        // any fraction, e.g. 64dp at density 1.5 gives 96.
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Finally, extract the height value and return it as our result
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Load a contact photo thumbnail from the CP2 database and decode it into a Bitmap.
     *
     * @param photoData   The photo data contained in the CP2 table - see {@link ContactsQuery#PHOTO_THUMBNAIL_DATA}.
     * @param imageSize   The desired target width and height of the output image in pixels.
     * @return The decoded bitmap, or null if there is no photo.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {

        // A detached fragment has no activity to resolve content through, so no photo is loaded.
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        AssetFileDescriptor afd = null;
        Bitmap contactPhoto = null;

        try {
            Uri photoUri;
            // On Honeycomb and later photoData is used as a full URI; earlier it is treated as a
            // path segment under the contacts URI, followed by the photo sub-directory.
            if (Utils.hasHoneycomb()) {
                photoUri = Uri.parse(photoData);
            } else {
                photoUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            // Opening throws FileNotFoundException when nothing exists at the URI, which makes the
            // method return null.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(photoUri, "r");
            FileDescriptor fileDescriptor = null;
            if (afd != null) fileDescriptor = afd.getFileDescriptor();

            if (fileDescriptor != null) {
                // Width and height targets are both imageSize.
                contactPhoto = ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            // The descriptor is closed on every path, including the early return; a failure to
            // close is ignored.
            if (afd != null) try {
                afd.close();
            } catch (IOException e) {}
        }

        // Finally, return the decoded bitmap
        return contactPhoto;
    }

    /**
     * Builds, but does not show, a non-cancelable confirmation dialog; the caller shows it. Cancel
     * only dismisses it and leaves delete mode and the selections as they are.
     */
    public AlertDialog showAlert(String aTitle, String aMessage, String[] aPhoneContactsDisplayName, ArrayList<Contact> aIridiumContactids) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final String[] displayName = aPhoneContactsDisplayName;
        final ArrayList<Contact> iridiumContacts = aIridiumContactids;
        dialogBuilder.setTitle(aTitle);
        dialogBuilder.setMessage(aMessage);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A removal already in flight is not restarted, and the delete flag is cleared
                // either way so the popup menu can enter delete mode again.
                if (mRemoveFromFavouritesLoader == null) {
                    mRemoveFromFavouritesLoader = new RemoveFromFavouritesLoader(displayName, iridiumContacts);
                    mRemoveFromFavouritesLoader.execute();
                }
                isDeleteAdapter = false;
            }

        });
        return dialogBuilder.create();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btnConDeleteCancel:

            // Cancel leaves delete mode: a new ContactsAdapter gets a cursor merged from the saved
            // phone cursor and a new Iridium query, and the selections are dropped.
            isDeleteAdapter = false;
            mContactAdapter = new ContactsAdapter(getActivity());
            getListView().setAdapter(mContactAdapter);
            mContactAdapter.changeCursor(mergeCursorSubset(mCurrenetData, contactModel.getFavIridiumContactList()));
            mDeleteLinearLayout.setVisibility(View.GONE);

            mContactName = new ArrayList<String>();
            mIridiumContactids = new ArrayList<Contact>();

            break;
            case R.id.btnConDeleteConfirm:
            // The ticked names become an array, or null when none are ticked; it includes the
            // Iridium entries with their "Iridium" suffix.
            String[] displayName;
            if (mContactName != null && mContactName.size() > 0) {
                displayName = new String[mContactName.size()];
                displayName = mContactName.toArray(displayName);
            } else {
                displayName = null;
            }
            // The dialog appears when at least one phone or Iridium row is ticked; otherwise a
            // toast says there is nothing to delete.
            if (displayName != null || (mIridiumContactids != null && mIridiumContactids.size() > 0)) {
                showAlert(getString(R.string.alert_title_remove_favourites), getString(R.string.alert_message_remove_favourites), displayName, mIridiumContactids).show();
            } else {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.toast_contact_empty_delete));
            }

            break;

            default: break;
        }
    }

    private void showContactPopupOptions(View v) {

        if (getContext() != null) {
            // Nothing is shown when the fragment has no context.
            PopupMenu popup = new PopupMenu(getContext(), v);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menuContactsKeypad:
                        Intent intentCallTab = new Intent(getActivity(), VoiceCallTab.class);
                        startActivity(intentCallTab);
                        break;
                        case R.id.menuContactsNewContacts:
                        // Opens the system insert-contact screen with an empty phone number, under
                        // request code 5.
                        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        startActivityForResult(contactIntent, 5);
                        break;

                        case R.id.menuContactsRemoveFavourite:
                        try {
                            // Delete mode opens only when it is not already on and at least one
                            // cursor has a row; the Iridium cursor is queried afresh for both the
                            // check and the merge.
                            if (!isDeleteAdapter) {
                                Cursor iridiumCursor = contactModel.getFavIridiumContactList();
                                if ((mCurrenetData != null && mCurrenetData.moveToFirst()) || (iridiumCursor != null && iridiumCursor.moveToFirst())) {
                                    // The delete adapter reads mContactIDList as the normal
                                    // adapter left it, and keys are only added when missing, so
                                    // section headers stay on the rows that already had them.
                                    DeleteContactsAdapter contactAdapter = new DeleteContactsAdapter(getActivity());
                                    getListView().setAdapter(contactAdapter);
                                    contactAdapter.swapCursor(mergeCursorSubset(mCurrenetData, iridiumCursor));

                                    // Selections start empty on every entry to delete mode.
                                    mContactName = new ArrayList<String>();
                                    mIridiumContactids = new ArrayList<Contact>();
                                    mDeleteLinearLayout.setVisibility(View.VISIBLE);
                                    isDeleteAdapter = true;

                                } else {
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(),
                                            getString(R.string.toast_textmessage_nothing_to_delete));
                                }
                            } else {
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(),
                                        getString(R.string.toast_textmessage_delete_adapter));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    return true;
                }

            });
            popup.inflate(R.menu.activity_favourite_contact_menu);
            popup.show();
        }
    }


    /**
     * Loads the favourite phone contacts off the main thread behind a progress dialog, then merges
     * in the Iridium favourites and hands the result to the normal adapter.
     */
    private class FavouritesContactLoader extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... arg0) {
            // This column order fixes the indexes in ContactsQuery, e.g. display_name at 2 and the
            // photo URI at 3.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "lookup", "display_name", "photo_thumb_uri", "sort_key", "is_favourite", "phone_number"});
            mContactManager = new ContactManager(cursor);
            // If the fragment is detached, the empty cursor is returned so onPostExecute still
            // gets a cursor with no rows.
            if (getContext() != null) {
                return mContactManager.getFavNoPhoneContacList(getContext().getContentResolver(), getActivity());
            }
            return cursor;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

            // Looks up the platform's own message TextView inside the dialog to set its text size:
            // 22 when the screen_type resource reads "7-inch-tablet", otherwise 15.
            TextView messageText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
            if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                messageText.setTextSize(22);
            } else {
                messageText.setTextSize(15);
            }

        }

        @Override
        protected void onPostExecute(final Cursor result) {
            if (pDialog != null) {
                pDialog.dismiss();
                // The global loader flag is cleared only when a dialog was shown.
                Configuration.contactLoaderTask = false;
            }
            System.out.println("Fav List" + contactModel.getFavIridiumContactList());
            Cursor phoneCursor = null;
            // With no Iridium favourites the phone cursor goes straight to the adapter; otherwise
            // both are merged, phone rows first.
            if (contactModel.getFavIridiumContactList().getCount() != 0) {
                phoneCursor = mergeCursorSubset(result, contactModel.getFavIridiumContactList());
                mContactAdapter.swapCursor(phoneCursor);
            } else {
                mContactAdapter.swapCursor(result);
            }

            try {
                // The unmerged phone cursor is kept, not the merged one, so later rebuilds can
                // merge it with a fresh Iridium cursor.
                mCurrenetData = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the reference lets the next onResume or a finished removal start a new
            // load.
            mFavouritesContactLoader = null;
        }
    }

    /**
     * Removes the chosen contacts from favourites off the main thread and, on success, reloads the
     * list. Phone entries are removed by display name through ContactManager; each Iridium contact
     * is sent through ModifyContact and then updated in the local table by its contact_id.
     */
    private class RemoveFromFavouritesLoader extends AsyncTask<Void, Void, Boolean> {
        String[] contactsDisplayName;
        ArrayList<Contact> iridiumContactsIds;

        public RemoveFromFavouritesLoader(String[] aContactsDisplayName, ArrayList<Contact> aIridiumContactsIds) {
            contactsDisplayName = aContactsDisplayName;
            iridiumContactsIds = aIridiumContactsIds;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                if (contactsDisplayName != null && getContext() != null) {
                    // Every ticked name is passed on as it is, including Iridium entries with
                    // their "Iridium" suffix.
                    for (String mContactsDisplayName : contactsDisplayName) {
                        mContactManager.removeContactFromFavouritesByName(getContext(), mContactsDisplayName);
                    }
                }
                if (iridiumContactsIds != null && iridiumContactsIds.size() > 0) {

                    // The model is rebuilt on the application context and replaces the fragment's
                    // field, so later reads in the fragment use this instance.
                    contactModel = new ContactModel(TheAppApplication.getContext());
                    for (int i = 0; i < iridiumContactsIds.size(); i++) {
                        // For each contact the web call runs before the local update, in list
                        // order.
                        ModifyContact modifyContact = new ModifyContact(iridiumContactsIds.get(i));
                        modifyContact.modifyContact();

                        contactModel.updateIridiumContent(iridiumContactsIds.get(i), "contact_id = ? ",
                                new String[]{iridiumContactsIds.get(i).getId()});

                    }
                }
                return true;
            } catch (Exception e) {
                // Any exception ends the work, leaving later items untouched, and reports failure.
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pDialog != null) {
                pDialog.dismiss();

            }
            // The list is rebuilt only on success and while the fragment still has a view; on
            // failure the delete bar and the delete adapter stay on screen.
            if (result && isAdded() && getView() != null) {
                mContactAdapter = new ContactsAdapter(getActivity());
                mDeleteLinearLayout.setVisibility(View.GONE);

                // A load already in flight is not restarted; its onPostExecute reads
                // mContactAdapter when it finishes, so its rows still reach this new adapter.
                if (mFavouritesContactLoader == null) {
                    mFavouritesContactLoader = new FavouritesContactLoader();
                    mFavouritesContactLoader.execute();
                }
                getListView().setAdapter(mContactAdapter);

            }
            // Cleared on success and failure alike, so another removal can start.
            mRemoveFromFavouritesLoader = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same dialog set-up as the load task, but a failure here is only printed so the
            // removal still runs.
            try {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();

                TextView messageText = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                if (getString(R.string.screen_type).equals("7-inch-tablet")) {
                    messageText.setTextSize(22);
                } else {
                    messageText.setTextSize(15);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Column positions in the cursors the adapters read, matching the column order of the
     * MatrixCursor built in FavouritesContactLoader. For Iridium rows the LOOKUP_KEY column holds
     * the text "Iridium", which is how both adapters tell the two kinds of row apart.
     */
    public interface ContactsQuery {
        int ID = 0;
        int LOOKUP_KEY = 1;
        int DISPLAY_NAME = 2;
        int PHOTO_THUMBNAIL_DATA = 3;
        int SORT_KEY = 4;
    }



    /**
     * Normal list adapter: binds each merged row, shows a letter header on the first bound row of
     * each letter and one "Iridium" header, and loads the contact photo through Glide.
     */
    private class ContactsAdapter extends CursorAdapter implements SectionIndexer {
        private LayoutInflater mInflater;
        private AlphabetIndexer mAlphabetIndexer;
        /**
         * Section key of the previously bound row; it carries over between bindView calls.
         */
        private String indexChar;

        @SuppressWarnings("deprecation")
        public ContactsAdapter(Context context) {
            // Starts without a cursor; the indexer, also cursor-less, receives one through
            // swapCursor.
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            String alphabet = context.getString(R.string.alphabet);
            // Sections come from the alphabet string resource and are matched against the
            // display_name column.
            mAlphabetIndexer = new AlphabetIndexer(null, ContactsQuery.DISPLAY_NAME, alphabet);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

            final View itemLayout = mInflater.inflate(R.layout.contact_list_item, viewGroup, false);
            final ViewHolder holder = new ViewHolder();
            holder.text1 = itemLayout.findViewById(android.R.id.text1);
            holder.text2 = itemLayout.findViewById(android.R.id.text2);
            holder.index = itemLayout.findViewById(R.id.index);
            holder.textPhoneNumber = itemLayout.findViewById(R.id.textPhoneNumber);
            holder.textContactType = itemLayout.findViewById(R.id.textContactType);
            holder.textContactId = itemLayout.findViewById(R.id.textContactId);
            holder.icon = itemLayout.findViewById(android.R.id.icon);

            itemLayout.setTag(holder);
            return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            String photoUri;
            // The photo URI is built from the _id column under the contacts URI, for Iridium rows
            // as well.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(ContactsQuery.ID));
            if (uri != null) {
                photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
            } else {
                photoUri = null;
            }

            final String text = cursor.getString(ContactsQuery.DISPLAY_NAME);
            final int startIndex = indexOfSearchQuery(text);
            String isIridiumContact = cursor.getString(ContactsQuery.LOOKUP_KEY);
            System.out.println("Iridium Contact" + isIridiumContact);
            L.print(0, "isIridiumContact", isIridiumContact);

            // indexOfSearchQuery returns -1 for every name, so rows are bound here.
            if (startIndex == -1) {

                holder.text1.setText(text);
                // Iridium rows share one header keyed "Iridium", shown only on the row whose
                // contact_id was stored first.
                if (isIridiumContact.equals("Iridium")) {
                    indexChar = "Iridium";
                    if (!mContactIDList.containsKey(indexChar)) {
                        // A null or non-numeric contact_id is skipped, so no header position is
                        // recorded for that row.
                        try {
                            mContactIDList.put(indexChar, Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))));
                        } catch (NumberFormatException e) {
                            L.print(0, TAG, "contact_id " + e.getMessage());
                        }
                    }
                    if (mContactIDList.containsKey(indexChar)) {
                        // The stored Integer is compared with the row's contact_id as text, so a
                        // stored 7 matches only a row whose id reads exactly "7".
                        if (mContactIDList.get(indexChar).toString().equals(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)))) {
                            holder.index.setText(indexChar);
                            holder.index.setVisibility(View.VISIBLE);
                        } else {
                            holder.index.setText(indexChar);
                            holder.index.setVisibility(View.GONE);
                        }
                    }
                    // These hidden fields, and the is_favourite text in text2, are what
                    // onItemClick reads back for Iridium rows.
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                    String isFavourite = cursor.getString(cursor.getColumnIndex("is_favourite"));
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    holder.textPhoneNumber.setText(phoneNumber);

                    holder.textContactType.setText(isIridiumContact);

                    // A null contact_id is written as "0", which onItemClick turns into an empty
                    // contactId extra.
                    if (contactId == null) {
                        holder.textContactId.setText("0");
                    } else {
                        holder.textContactId.setText(contactId);
                    }

                    holder.text2.setText(isFavourite);

                } else {
                    holder.textContactType.setText(isIridiumContact);

                    // When this row starts a new letter compared with the last bound row, or
                    // nothing has been bound yet, its _id is recorded for that letter unless one
                    // is already stored. Example: binding Alice (_id 4), Adam (_id 9) and Bob (_id
                    // 2) in that order stores A→4 and B→2.
                    if (indexChar == null && text != null || (indexChar != null && text != null
                            && !indexChar.equals(text.substring(0, 1).toUpperCase()))) {
                        indexChar = text.substring(0, 1).toUpperCase();
                        if (!mContactIDList.containsKey(indexChar)) {
                            mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                        }
                    }

                    if (text != null) {
                        indexChar = text.substring(0, 1).toUpperCase();

                        if (mContactIDList.get(text.substring(0, 1).toUpperCase()) != null) {
                            if (mContactIDList.containsKey(indexChar)) {
                                // The Integer is unboxed, so ids compare by value: Adam's 9
                                // differs from A→4 and hides its header, while Alice and Bob show
                                // theirs.
                                if (mContactIDList.get(text.substring(0, 1).toUpperCase()) == cursor.getInt(ContactsQuery.ID)) {
                                    indexChar = text.substring(0, 1).toUpperCase();
                                    holder.index.setText(indexChar);
                                    holder.index.setVisibility(View.VISIBLE);
                                } else {
                                    holder.index.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            holder.index.setVisibility(View.GONE);
                        }
                    }

                }
            } else {
                // Search-match branch: the name is set without highlighting and text2 is hidden.
                SpannableString name = new SpannableString(text);
                holder.text1.setText(name);
                holder.text2.setVisibility(View.GONE);
            }
            L.print(android.util.Log.VERBOSE, TAG, "photoUri: " + photoUri);

            // Glide crops the photo to a circle and caches it on disk, showing the default picture
            // while it loads.
            Glide.with(context)
                    .load(photoUri)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_contact_picture_holo_light))
                    .into(holder.icon);
        }

        /**
         * Keeps the fast-scroll indexer on the same cursor as the adapter; like the base method,
         * it returns the old cursor without closing it.
         */
        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Update the AlphabetIndexer
            mAlphabetIndexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount() {
            try {
                // A missing or closed cursor counts as an empty list rather than failing.
                if (getCursor() == null || getCursor().isClosed()) {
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

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Both section lookups answer 0 while no open cursor is set.
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getPositionForSection(sectionIndex);
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() != null && !getCursor().isClosed()) {
                try {
                    // A NullPointerException from the indexer is logged and maps to section 0.
                    return mAlphabetIndexer.getSectionForPosition(position);
                } catch (NullPointerException e) {
                    L.print(0, TAG, e.getMessage());
                    e.printStackTrace();
                    return 0;
                }
            }
            return 0;
        }

        /**
         * Returns -1 for every name, which bindView treats as no search match.
         */
        private int indexOfSearchQuery(String displayName) {
            return -1;
        }

        /**
         * Cached row views, stored as the row's tag in newView so bindView skips the lookups.
         */
        private class ViewHolder {
            TextView index;
            TextView text1;
            TextView text2;
            TextView textPhoneNumber;
            TextView textContactType;
            TextView textContactId;
            AppCompatImageView icon;

        }
    }


    /**
     * Adapter for delete mode: the same rows and headers as ContactsAdapter plus a checkbox per
     * row, whose state lives in mContactName and mIridiumContactids so it survives view recycling.
     */
    private class DeleteContactsAdapter extends CursorAdapter implements SectionIndexer {
        private LayoutInflater mInflater;
        private AlphabetIndexer mAlphabetIndexer;
        private String indexChar;

        @SuppressWarnings("deprecation")
        public DeleteContactsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            String alphabet = context.getString(R.string.alphabet);
            mAlphabetIndexer = new AlphabetIndexer(null, ContactsQuery.DISPLAY_NAME, alphabet);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // The delete row layout also holds the android.R.id.checkbox view used for ticking.
            final View itemLayout = mInflater.inflate(R.layout.delete_contact_list_item, viewGroup, false);

            final ViewHolder holder = new ViewHolder();
            holder.textContactType = itemLayout.findViewById(R.id.textContactType);
            holder.text1 = itemLayout.findViewById(android.R.id.text1);
            holder.text2 = itemLayout.findViewById(android.R.id.text2);
            holder.textPhoneNumber = itemLayout.findViewById(R.id.textPhoneNumber);
            holder.textContactId = itemLayout.findViewById(R.id.textContactId);
            holder.index = itemLayout.findViewById(R.id.index);
            holder.icon = itemLayout.findViewById(android.R.id.icon);
            holder.contactDelete = itemLayout.findViewById(android.R.id.checkbox);

            itemLayout.setTag(holder);
            return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();

            // Unlike ContactsAdapter, the photo URI is read from the photo_thumb_uri column.
            final String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
            final String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
            final String isIridiumContact = cursor.getString(ContactsQuery.LOOKUP_KEY);
            // An Iridium row's id is the terminal's contact_id; the checkbox listener uses it only there.
            final String id = "Iridium".equals(isIridiumContact) ? cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) : cursor.getString(ContactsQuery.ID);
            // phone_number is read for every row, so both merged cursors need that column.
            final String number = cursor.getString(cursor.getColumnIndex("phone_number"));

            // A new listener is attached on each bind, replacing the one a recycled view carried,
            // so it acts on this row's values.
            holder.contactDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = holder.contactDelete.isChecked();
                    if (isIridiumContact != null && isIridiumContact.equals("Iridium")) {
                        // Ticking an Iridium row writes its id into text2, over the is_favourite
                        // text set at bind.
                        holder.text2.setText(id);
                        // Null fields become "0" or "" so the Contact handed to the removal task
                        // has no null id, name or number.
                        Contact iridiumContact = new Contact(id == null ? "0" : id,
                                displayName == null ? "" : displayName,
                                number == null ? "" : number,
                                "false");
                        if (isChecked) {
                            mContactName.add(displayName + "Iridium");
                            mIridiumContactids.add(iridiumContact);
                        } else {
                            // Unticking removes one matching suffixed name and drops listed
                            // contacts whose id matches.
                            if (mContactName.indexOf(displayName + "Iridium") != -1) {
                                mContactName.remove(displayName + "Iridium");
                            }
                            for (int i = 0; i < mIridiumContactids.size(); i++) {
                                if (id != null && id.equals(mIridiumContactids.get(i).getId())) {
                                    mIridiumContactids.remove(i);
                                }
                            }
                        }
                    } else {
                        // Phone rows are tracked by display name only, so on bind two phone rows
                        // with the same name both show ticked if either was ticked.
                        if (isChecked) {
                            mContactName.add(displayName);
                        } else {
                            if (mContactName.indexOf(displayName) != -1) {
                                mContactName.remove(displayName);
                            }

                        }
                    }
                }
            });

            // A null type falls to the Iridium branch below, as only non-null values other than
            // "Iridium" count as phone rows.
            if (isIridiumContact != null && !isIridiumContact.equals("Iridium")) {
                holder.text1.setText(displayName);

                // Header bookkeeping matches ContactsAdapter: the first bound row of each letter
                // records its _id.
                if (indexChar == null && displayName != null || (indexChar != null && displayName != null && !indexChar.equals(displayName.substring(0, 1).toUpperCase()))) {
                    indexChar = displayName.substring(0, 1).toUpperCase();
                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                        L.print(android.util.Log.VERBOSE, TAG, "Index " + indexChar + " ID" + cursor.getInt(ContactsQuery.ID));
                    }
                } else {
                    // Otherwise the current key is stored if missing; with a null name and no
                    // earlier key this stores a null key, which HashMap accepts.
                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                    }
                }
                if (displayName != null) {
                    indexChar = displayName.substring(0, 1).toUpperCase();

                    if (mContactIDList.get(displayName.substring(0, 1).toUpperCase()) != null) {
                        if (mContactIDList.containsKey(indexChar)) {
                            if (mContactIDList.get(displayName.substring(0, 1).toUpperCase()) == cursor.getInt(ContactsQuery.ID)) {
                                indexChar = displayName.substring(0, 1).toUpperCase();
                                holder.index.setText(indexChar);
                                holder.index.setVisibility(View.VISIBLE);
                            } else {
                                holder.index.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.index.setVisibility(View.GONE);
                    }
                }
                // Checkbox state is restored from the selection list, so recycled views show the
                // right tick.
                if (mContactName.contains(displayName)) {
                    holder.contactDelete.setChecked(true);
                } else {
                    holder.contactDelete.setChecked(false);
                }
            } else {
                // Iridium rows fill the same hidden fields as in ContactsAdapter and share the
                // single "Iridium" header.
                indexChar = "Iridium";
                holder.text1.setText(displayName);
                holder.textPhoneNumber.setText(number);
                holder.textContactType.setText(isIridiumContact);
                holder.textContactId.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                holder.text2.setText(cursor.getString(cursor.getColumnIndex("is_favourite")));
                if (!mContactIDList.containsKey(indexChar)) {
                    // Like the normal adapter, the first bound Iridium row's contact_id decides
                    // where the header appears. A null or non-numeric id is skipped.
                    try {
                        mContactIDList.put(indexChar, Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))));
                    } catch (NumberFormatException e) {
                        L.print(0, TAG, "contact_id " + e.getMessage());
                    }
                }
                if (mContactIDList.containsKey(indexChar)) {
                    if (mContactIDList.get(indexChar).toString().equals(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)))) {
                        holder.index.setText(indexChar);
                        holder.index.setVisibility(View.VISIBLE);
                    } else {
                        holder.index.setText(indexChar);
                        holder.index.setVisibility(View.GONE);
                    }
                }
                // Iridium ticks are looked up with the "Iridium" suffix that the checkbox listener
                // adds.
                if (mContactName.contains(displayName + "Iridium")) {
                    holder.contactDelete.setChecked(true);
                } else {
                    holder.contactDelete.setChecked(false);
                }
            }
            Glide.with(context)
                    .load(photoUri)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_contact_picture_holo_light))
                    .into(holder.icon);
        }

        /**
         * Same indexer hand-off as in ContactsAdapter; the old cursor is returned unclosed.
         */
        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // Update the AlphabetIndexer
            mAlphabetIndexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount() {
            // No cursor or a closed one counts as zero rows.
            if (getCursor() != null && !getCursor().isClosed()) {
                return super.getCount();
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getPositionForSection(sectionIndex);
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getSectionForPosition(position);
            }
            return 0;
        }

        /**
         * Cached row views for delete mode, including the checkbox the listener reads.
         */
        private class ViewHolder {
            TextView index;
            TextView text1;
            TextView text2;
            TextView textPhoneNumber;
            TextView textContactId;
            TextView textContactType;
            CheckBox contactDelete;
            AppCompatImageView icon;
        }

    }
}
