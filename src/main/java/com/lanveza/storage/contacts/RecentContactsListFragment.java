/*
 * Lists recent call records from RecentModel, shows a contact photo for each row through Glide,
 * opens a detail screen on tap and offers a multi-select delete mode from a long-press menu.
 * onResume starts RecentContactLoader, which queries the recent table off the main thread, stores
 * the cursor in currentData and binds it to ContactsAdapter. Choosing delete in the popup menu
 * puts DeleteContactsAdapter over the same currentData, and its checkboxes collect phone numbers
 * in recentNumbers. The confirm button and showAlert then start DeleteLoader, which deletes by
 * KEY_PHONE_NUM, queries again and returns to a fresh ContactsAdapter. The fields currentData,
 * recentNumbers, isDeleteAdapter and the two loader fields are shared by these steps, and the
 * loader fields keep a second task of the same kind from starting while one is pending.
 */
package com.lanveza.storage.contacts;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.model.RecentModel;
import com.lanveza.sips.SipManager;
import com.lanveza.ui.RecentLogDetailActivity;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.ImageLoader;
import com.lanveza.utils.Utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.doubango.ngn.model.NgnContact;

/**
 * A ListFragment that is its own item-click and button-click listener: onItemClick handles taps on
 * list rows, and onClick handles the cancel and confirm buttons of the delete bar.
 */
public class RecentContactsListFragment extends ListFragment
        implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * Bundle key under which onSaveInstanceState stores the checked list position, next to the
     * search term.
     */
    private static final String STATE_PREVIOUSLY_SELECTED_KEY =
            "com.example.android.contactslist.ui.SELECTED_ITEM";

    /**
     * Adapter for normal mode. Leaving delete mode replaces it with a new instance, so code that
     * needs the current adapter must read this field and not keep an older reference.
     */
    private ContactsAdapter contactAdapter;

    /**
     * Non-null while a load task is pending. onResume starts a task only when this is null, and
     * the task clears it in onPostExecute, so repeated resumes never run two loads at once.
     */
    private RecentContactLoader mRecentContactLoader;
    /**
     * Taken from the has_two_panes boolean resource; when true, onActivityCreated puts the list in
     * single-choice mode.
     */
    private boolean mIsTwoPaneLayout;

    /**
     * Text that rows are matched against without regard to case, with the match shown in bold.
     * onCreate restores it from the SearchManager.QUERY key, and while it is empty, rows show
     * plain text.
     */
    private String mSearchTerm;
    /**
     * Fetched once when the fragment is constructed. Both adapters use its engine's contact
     * service to map a phone number to an address-book contact whose photo is loaded.
     */
    private SipManager sipManager;
    /**
     * Cursor from the latest query of the recent table. The load task, the delete task, the cancel
     * button and the delete menu item all read or replace it, and it is handed to whichever
     * adapter is showing.
     */
    private Cursor currentData;
    /**
     * Delete bar views. onCreateView hides them, as do each load, each cancel and each successful
     * delete, and only the delete menu item makes them visible.
     */
    private RelativeLayout mDeleteLayout;
    private LinearLayout mDeleteLinearLayout;
    /**
     * Access to the recent-call table, created in onCreate; both background tasks and both
     * adapters read its column keys, so none of them may run before onCreate.
     */
    private RecentModel rModel;
    /**
     * Phone numbers ticked in delete mode. Checkbox clicks add and remove entries, bindView reads
     * it to restore ticks on recycled rows, and the confirm button turns it into the array to
     * delete. onPause, cancel and a successful delete reset it to an empty list.
     */
    private List<String> recentNumbers;
    /**
     * True while the delete adapter is meant to be showing, so the menu refuses to enter delete
     * mode twice. The load task, the cancel button and the OK button of the confirm dialog clear
     * it.
     */
    private boolean isDeleteAdapter;
    /**
     * Non-null once a delete task has been started. The OK button of the confirm dialog starts a
     * new task only while this is null, and a successful delete sets it back to null.
     */
    private DeleteLoader mDeleteLoader;

    /**
     * Column positions read straight from the cursor. ID and LOOKUP_KEY are passed to
     * Contacts.getLookupUri in bindView.
     */
    static final int ID = 0;
    static final int LOOKUP_KEY = 1;
    /**
     * Column position that each AlphabetIndexer reads first letters from when it works out section
     * boundaries.
     */
    static final int SORT_KEY = 4;
    /**
     * Fetches the SipManager singleton once for each fragment instance; the adapters later read
     * its engine for every row they bind.
     */
    public RecentContactsListFragment() {
        sipManager = SipManager.getInstance(getActivity());
    }
    /**
     * Creates the shared objects before any view exists: the list adapter, the RecentModel the
     * loaders query and an empty selection list. When the fragment is recreated, the previous
     * search term is also restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);
        setHasOptionsMenu(true);
        contactAdapter = new ContactsAdapter(getActivity());
        if (savedInstanceState != null) {
            mSearchTerm = savedInstanceState.getString(SearchManager.QUERY);
        }
        rModel = new RecentModel(getActivity());
        recentNumbers = new ArrayList<>();
    }

    /**
     * Starts a new query each time the fragment comes to the foreground, unless one is still
     * pending, so the list shows current records after the user returns from the detail screen or
     * the contact editor.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Create Recent Contact Loader */
        if(mRecentContactLoader == null){
            mRecentContactLoader = new RecentContactLoader();
            mRecentContactLoader.execute();
        }
    }
    /**
     * Inflates the layout that holds the list and the delete bar, wires both delete bar buttons to
     * onClick and starts with the delete bar and the search view hidden. The list rows arrive
     * later, from the loader.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.delete_contact_list_fragment, container, false);

        /* Delete Contact */
        view.findViewById(R.id.btnConDeleteCancel).setOnClickListener(this);
        view.findViewById(R.id.btnConDeleteConfirm).setOnClickListener(this);
        mDeleteLinearLayout = view.findViewById(R.id.contactsLinearLayout);
        mDeleteLayout = view.findViewById(R.id.contactsLayout);

        // Both delete bar containers stay hidden until delete mode is chosen from the long-press
        // menu.
        mDeleteLayout.setVisibility(View.GONE);
        mDeleteLinearLayout.setVisibility(View.GONE);

        /* Search View*/
        SearchView searchView = view.findViewById(R.id.searchView);
        searchView.setVisibility(View.GONE);

        return view;
    }
    /**
     * Attaches the adapter and listeners once the list view exists. The long-press handler opens
     * the options menu and returns true to consume the event, so the press is not also treated as
     * a normal item click.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(contactAdapter);
        getListView().setOnItemClickListener(this);
        /* Long Press Event with AbsListView */
        getListView().setOnItemLongClickListener((adapterView, view, position, id) -> {
            showContactPopupOptions(view);
            return true;
        });
        // On a two-pane layout the list uses single selection.
        if (mIsTwoPaneLayout) {
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
    }

    /**
     * Drops any delete selection when the fragment leaves the foreground. Rows bound afterwards
     * show unticked checkboxes, because bindView checks this list.
     */
    @Override
    public void onPause() {
        super.onPause();
        recentNumbers = null;
        recentNumbers =  new ArrayList<>();
    }

    /**
     * When a item in ListView is clicked, this fragment will pass to the RecentLogDetailActivity
     * */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        // Takes the name and number from the text shown in the tapped row, not from the cursor.
        String recentName = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
        String recentNumber =  ((TextView) view.findViewById(android.R.id.text2)).getText().toString();

        // Opens the detail screen with category 0 and the row's name and number as extras under
        // the keys shown.
        Intent intent = new Intent(getActivity(), RecentLogDetailActivity.class);
        intent.putExtra("category",0);
        intent.putExtra("recentName",recentName);
        intent.putExtra("recentNumber",recentNumber);
        startActivity(intent);
    }
    /**
     * Saves state only when a search term is set: the term, which onCreate restores, and the
     * list's checked position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mSearchTerm)) {
            // Saves the current search string
            outState.putString(SearchManager.QUERY, mSearchTerm);

            // Saves the currently selected contact
            outState.putInt(STATE_PREVIOUSLY_SELECTED_KEY, getListView().getCheckedItemPosition());
        }
    }
    /**
     * Resolves the theme's listPreferredItemHeight attribute to pixels using the default display's
     * metrics; for example, 64dp at a density of 2.0 gives 128.
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();
        if(getActivity()!=null){
            getActivity().getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, typedValue, true);
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Opens a contact photo through the content resolver and decodes it to about imageSize pixels
     * on each side. It returns null when the fragment is not attached, when the photo file is not
     * found or when no descriptor comes back.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        if(!isAdded() || getActivity() == null) {
            return null;
        }
        Uri uri;
        AssetFileDescriptor afd = null;
        // On Honeycomb and later, photoData is used as a complete photo URI. On earlier versions
        // it is appended to Contacts.CONTENT_URI and then followed by the photo directory, giving
        // a URI of the form content URI, contact part, photo.
        if (Utils.hasHoneycomb()) {
            uri = Uri.parse(photoData);
        } else {
            Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, photoData);
            uri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
        }
        // A FileNotFoundException is logged and the method falls through to return null. The
        // finally block closes the descriptor whether decoding succeeded or not, and an error
        // while closing is ignored because the result is already decided.
        try {
            afd = getActivity().getContentResolver().
                    openAssetFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = afd != null ? afd.getFileDescriptor() : null;

            if (fileDescriptor != null) {
                return ImageLoader.decodeSampledBitmapFromDescriptor(
                        fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }


    /**
     * Queries the recent table on a background thread while a modal progress dialog is shown, then
     * binds the resulting cursor to the normal adapter on the main thread.
     */
    private class RecentContactLoader extends AsyncTask<Void, Void,Cursor> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the list cannot be used until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            // Looks up the platform's id for the dialog's message TextView so its text can be
            // resized: 22 when the screen_type string is 7-inch-tablet, 15 for any other value.
            TextView myText = pDialog.findViewById(Resources.getSystem().
                    getIdentifier("message", "id", "android"));
            myText.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")?22:15);
        }

        protected Cursor doInBackground(Void... nothing) {
            try{
                // Marks normal mode before querying, because onPostExecute installs
                // ContactsAdapter whenever the query yields a cursor.
                isDeleteAdapter = false;
                String[] messageSelect = { rModel.KEY_ID, rModel.KEY_FIRST_NAME, rModel.KEY_PHONE_NUM,
                        rModel.KEY_CATEGORY, rModel.KEY_TIME, rModel.KEY_DATE };
                // Requests the id, name, number, category, time and date columns, passing
                // KEY_PHONE_NUM and a descending KEY_ID order as the last two arguments.
                currentData = rModel.getAllRecent(messageSelect, null, null, rModel.KEY_PHONE_NUM,
                        rModel.KEY_ID + " DESC");

                // If the query throws, currentData keeps its previous cursor and that cursor is
                // returned, so the list keeps showing the last successful result.
                return currentData;
            }catch(Exception e){
                e.printStackTrace();
            }

            return currentData;
        }


        /**
         * Runs on the main thread. It checks the field currentData and not result, and the two
         * hold the same cursor because doInBackground returns the field.
         */
        protected void onPostExecute(final Cursor result) {
            if(pDialog != null ){
                pDialog.dismiss();
            }

            if(currentData != null ){
                getListView().setAdapter(contactAdapter);
                // changeCursor swaps in the new cursor and closes the one the adapter held before,
                // and through the swapCursor override it also updates the indexer.
                contactAdapter.changeCursor(currentData);
            }
            mDeleteLayout.setVisibility(View.GONE);
            mDeleteLinearLayout.setVisibility(View.GONE);
            // Clearing the field allows the next onResume to start a new load.
            mRecentContactLoader = null;
        }
    }

    /**
     * Binds each recent record to a contact_list_item row showing the name, the number and a
     * contact photo found by phone number, and gives the list alphabet sections through an
     * AlphabetIndexer.
     */
    private class ContactsAdapter extends CursorAdapter implements SectionIndexer {
        private LayoutInflater mInflater; // Stores the layout inflater
        private AlphabetIndexer mAlphabetIndexer; // Stores the AlphabetIndexer instance
        /**
         * First letter of the most recently bound name, kept across bindView calls and compared
         * with each new row to detect a change of initial.
         */
        private String indexChar;
        public ContactsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);

            String alphabet = context.getString(R.string.alphabet);
            // The indexer starts with no cursor and receives one each time swapCursor runs.
            mAlphabetIndexer = new AlphabetIndexer(null, SORT_KEY, alphabet);
        }

        /**
         * Searches the contact name string for an occurrence of the search term.
         *
         * @param name The contact display name.
         * @return The starting position of the search term. If the search term
         * wasn't found then -1 is returned.
         */
        private int indexOfSearchQuery(String name) {
            // Both strings are lower-cased in the default locale before the search; for example,
            // the name Alice with the term LI gives 1, and an empty or unset term gives -1 without
            // looking at the name.
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return name.toLowerCase(Locale.getDefault()).indexOf(
                        mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

            // Inflates the list item layout.
            final View itemLayout = mInflater.inflate(R.layout.contact_list_item, viewGroup, false);

            // Creates a new ViewHolder in which to store handles to each view resource. This
            // allows bindView() to retrieve stored references instead of calling findViewById for
            // each instance of the layout.
            final ViewHolder holder = new ViewHolder();
            holder.text1 = itemLayout.findViewById(android.R.id.text1);
            holder.text2 = itemLayout.findViewById(android.R.id.text2);
            holder.index = itemLayout.findViewById(R.id.index);
            holder.icon = itemLayout.findViewById(android.R.id.icon);
            // Stores the resourceHolder instance in itemLayout. This makes resourceHolder
            // available to bindView and other methods that receive a handle to the item view.
            itemLayout.setTag(holder);

            // Returns the item layout view
            return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            try {
                final ViewHolder holder = (ViewHolder) view.getTag();
                /* Get cursor from database */
                final int startIndex = indexOfSearchQuery(cursor.getString(cursor.getColumnIndex(rModel.KEY_FIRST_NAME)));
                String name = cursor.getString(cursor.getColumnIndex(rModel.KEY_FIRST_NAME));
                String id = cursor.getString(cursor.getColumnIndex(rModel.KEY_PHONE_NUM));
                // A null number is looked up as an empty string. When a contact matches, uriId is
                // that contact's photo URI; otherwise it stays null, and Glide then shows the
                // placeholder drawable.
                final NgnContact contactDetails = sipManager.getEngine().getContactService().getContactByPhoneNumber(id==null?"":id);
                final Uri contactLookupUri = contactDetails != null ?
                        ContentUris.withAppendedId(Contacts.CONTENT_URI, contactDetails.getId()) : null;
                final String uriId =  contactLookupUri != null ? Uri.withAppendedPath(contactLookupUri, Contacts.Photo.CONTENT_DIRECTORY).toString() : null;

                if (startIndex == -1) {
                    // If the user didn't do a search, or the search string didn't match a display
                    // name, show the display name without highlighting
                    holder.text1.setText(name);
                    holder.text2.setText(id);
                    // Tracks the initial in indexChar. For rows Anna, Adam and Ben it becomes A,
                    // stays A and then changes to B. Every branch leaves the index view hidden,
                    // and a null name leaves indexChar unchanged.
                    if(indexChar==null && name!=null){
                        indexChar = name.substring(0,1).toUpperCase();
                        holder.index.setText(indexChar);
                        holder.index.setVisibility(View.GONE);
                    }else if(indexChar!=null && name!=null){
                        if(indexChar.equalsIgnoreCase(name.substring(0,1).toUpperCase())){
                            holder.index.setVisibility(View.GONE);
                        }else{
                            indexChar = name.substring(0,1).toUpperCase();
                            holder.index.setText(indexChar);
                            holder.index.setVisibility(View.GONE);
                        }
                    }else {
                        holder.index.setVisibility(View.GONE);
                    }
                } else {
                    // For a match, the bold span runs from startIndex to startIndex plus the
                    // term's length; with Alice and li, characters 1 to 3 become bold. The number
                    // line is hidden for matched rows.
                    final SpannableString highlightedName = new SpannableString(name);
                    highlightedName.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
                            startIndex + mSearchTerm.length(), 0);
                    holder.text1.setText(highlightedName);
                    holder.text2.setVisibility(View.GONE);
                }

                Contacts.getLookupUri(cursor.getLong(ID), cursor.getString(LOOKUP_KEY));

                /* Glide*/
                Glide.with(context)
                        .load(uriId)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_contact_picture_holo_light))
                        .into(holder.icon);
            } catch (Exception e) {
                // Any exception while binding is logged, and the row keeps whatever it showed
                // before.
                e.printStackTrace();
            }
        }

        /**
         * Overrides swapCursor to move the new Cursor into the AlphabetIndex as well as the
         * CursorAdapter.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Update the AlphabetIndexer with new cursor as well
            mAlphabetIndexer.setCursor(cursor);
            // Returns the previous cursor from the base class without closing it.
            return super.swapCursor(cursor);
        }

        /**
         * An override of getCount that simplifies accessing the Cursor. If the Cursor is null,
         * getCount returns zero. As a result, no test for Cursor == null is needed.
         */
        @Override
        public int getCount() {
            // A null or closed cursor counts as zero rows, so the list never reads a cursor that
            // changeCursor has already closed. If the check itself throws, the method falls
            // through to the base count.
            try {
                if (getCursor() == null || getCursor().isClosed()) {
                    return 0;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return super.getCount();
        }

        /**
         * Section labels come from the alphabet string resource that was passed to the indexer.
         */
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        /**
         * With no open cursor there is nothing to index, so section 0 maps to position 0.
         */
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        /**
         * With no open cursor, every position reports section 0.
         */
        public int getSectionForPosition(int position) {
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }

        /**
         * Cached child views of one row, stored as the row's tag by newView and read back by
         * bindView.
         */
        private class ViewHolder {
            TextView text1;
            TextView text2;
            AppCompatImageView icon;
            TextView index;
        }
    }

    /* Delete Contact */
    private class DeleteLoader extends AsyncTask<Void, Void,Boolean> {
        private ProgressDialog pDialog;
        String [] number;
        String pDialogMessage;
        /**
         * Takes the message for the progress dialog and the phone numbers to remove; deleteRecent
         * receives them together with the KEY_PHONE_NUM column.
         */
        DeleteLoader(String pDialogMessage,String []number){
            this.number = number;
            this.pDialogMessage = pDialogMessage;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same modal, non-cancelable dialog and text sizing as RecentContactLoader, but with
            // the message supplied by the caller.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(pDialogMessage);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            TextView myText = pDialog.findViewById(Resources.getSystem().
                    getIdentifier("message", "id", "android"));
            myText.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")?22:15);
        }

        /**
         * Returns false instead of throwing when the delete fails, so onPostExecute can skip the
         * refresh.
         */
        protected Boolean doInBackground(Void... nothing) {

            try{
                rModel.deleteRecent(rModel.KEY_PHONE_NUM,number);
                return true;
            }catch(Exception e){
                return false;
            }
        }


        /**
         * On success it queries again, returns to a new ContactsAdapter, hides the delete bar,
         * clears the selection and the task field and shows a toast. On failure it only dismisses
         * the dialog, and delete mode stays on screen.
         */
        protected void onPostExecute(final Boolean result) {
            if(pDialog != null){
                pDialog.dismiss();
            }

            if(result){

                /* get Recent Table Cursor data */
                String [] messageSelect = { rModel.KEY_ID, rModel.KEY_FIRST_NAME, rModel.KEY_PHONE_NUM,
                        rModel.KEY_CATEGORY, rModel.KEY_TIME, rModel.KEY_DATE };
                currentData = rModel.getAllRecent(messageSelect, null, null, rModel.KEY_PHONE_NUM,
                        rModel.KEY_ID + " DESC");

                /* Implement Normal Contacts Adapter */
                contactAdapter = new ContactsAdapter(getActivity());
                getListView().setAdapter(contactAdapter);
                contactAdapter.changeCursor(currentData);
                mDeleteLinearLayout.setVisibility(View.GONE);
                mDeleteLayout.setVisibility(View.GONE);
                recentNumbers = new ArrayList<>();
                mDeleteLoader = null;
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getActivity(),getString(R.string.deleted));

            }
        }
    }

    /**
     * Builds, but does not show, a confirmation dialog that cannot be dismissed by tapping
     * outside. OK starts a DeleteLoader for the given numbers unless one is already pending, and
     * Cancel only closes the dialog.
     */
    public AlertDialog showAlert(String title, String message,final String [] number) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {

            if(mDeleteLoader == null){
                mDeleteLoader = new DeleteLoader("Please wait ",number);
                mDeleteLoader.execute();
            }

            // Delete mode is marked as left as soon as OK is pressed, before the background delete
            // finishes.
            isDeleteAdapter = false;
        });
        return alertDialogBuilder.create();
    }

    /**
     * Handles the two delete bar buttons, whose ids are wired up in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // Leaves delete mode without deleting anything: a new ContactsAdapter over the same
            // currentData, the delete bar hidden and all ticks discarded.
            case R.id.btnConDeleteCancel:
                /* Implement Normal Contacts Adapter */
                contactAdapter = new ContactsAdapter(getActivity());
                getListView().setAdapter(contactAdapter);
                contactAdapter.changeCursor(currentData);
                mDeleteLinearLayout.setVisibility(View.GONE);
                mDeleteLayout.setVisibility(View.GONE);
                isDeleteAdapter = false;
                recentNumbers = new ArrayList<>();


                break;
            case R.id.btnConDeleteConfirm:
                // toArray fills the array sized to the list, so two ticked numbers give a
                // two-element array. With nothing ticked, a toast is shown instead of the dialog.
                if(recentNumbers != null && recentNumbers.size()>0){
                    String [] number = new String[recentNumbers.size()];
                    AlertDialog dialog = showAlert("Delete","Do you want to delete?",recentNumbers.toArray(number));
                    dialog.show();
                }else{
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getActivity(),getString(R.string.toast_contact_empty_delete));
                }
                break;

        }
    }

    /**
     * Shows the same records as ContactsAdapter, but each delete_contact_list_item row has a
     * checkbox. Ticks are stored by phone number in recentNumbers, so they survive view recycling.
     */
    private class DeleteContactsAdapter extends CursorAdapter implements SectionIndexer {
        private LayoutInflater mInflater; // Stores the layout inflater
        private AlphabetIndexer mAlphabetIndexer; // Stores the AlphabetIndexer instance
        private String indexChar;
        public DeleteContactsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);

            String alphabet = context.getString(R.string.alphabet);
            mAlphabetIndexer = new AlphabetIndexer(null, SORT_KEY, alphabet);
        }

        /**
         * Searches the contact name string for an occurrence of the search term.
         *
         * @param name The contact display name.
         * @return The starting position of the search term. If the search term
         * wasn't found then -1 is returned.
         */
        private int indexOfSearchQuery(String name) {
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return name.toLowerCase(Locale.getDefault()).indexOf(
                        mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

            // Inflates the list item layout.
            final View itemLayout = mInflater.inflate(R.layout.delete_contact_list_item, viewGroup, false);

            // Creates a new ViewHolder in which to store handles to each view resource. This
            // allows bindView() to retrieve stored references instead of calling findViewById for
            // each instance of the layout.
            final ViewHolder holder = new ViewHolder();
            holder.text1 = itemLayout.findViewById(android.R.id.text1);
            holder.text2 = itemLayout.findViewById(android.R.id.text2);
            holder.index = itemLayout.findViewById(R.id.index);
            holder.icon = itemLayout.findViewById(android.R.id.icon);
            // The checkbox uses the platform id android.R.id.checkbox inside the row layout.
            holder.contactDelete = itemLayout.findViewById(android.R.id.checkbox);
            // Stores the resourceHolder instance in itemLayout. This makes resourceHolder
            // available to bindView and other methods that receive a handle to the item view.
            itemLayout.setTag(holder);

            // Returns the item layout view
            return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            /* Get cursor from database */
            String name = cursor.getString(cursor.getColumnIndex(rModel.KEY_FIRST_NAME));
            String id = cursor.getString(cursor.getColumnIndex(rModel.KEY_PHONE_NUM));
            // A null number is looked up as an empty string; when no contact matches, uriId stays
            // null and Glide shows the placeholder.
            final NgnContact contactDetails = sipManager.getEngine().getContactService().getContactByPhoneNumber(id==null?"":id);
            final Uri contactLookupUri = contactDetails != null ?
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, contactDetails.getId()) : null;
            final String uriId =  contactLookupUri != null ? Uri.withAppendedPath(contactLookupUri, Contacts.Photo.CONTENT_DIRECTORY).toString() : null;
            // Here the search term is matched against the phone number, and a match places the
            // bold span on the name at that offset.
            final int startIndex = indexOfSearchQuery(id);
            // Restores the tick from recentNumbers, because a recycled view may still show the
            // state of a different row.
            if(recentNumbers.indexOf(id) != -1){
                holder.contactDelete.setChecked(true);
            }else{
                holder.contactDelete.setChecked(false);
            }
            // Each bind registers a new listener that captures this row's number. Ticking appends
            // the number, and unticking removes its first occurrence if it is present.
            holder.contactDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(holder.contactDelete.isChecked()){
                        recentNumbers.add(id);
                    }else{
                        if (recentNumbers.indexOf(id) != -1) {
                            recentNumbers.remove(id);
                        }
                    }
                }
            });

            if (startIndex == -1) {
                // If the user didn't do a search, or the search string didn't match a display
                // name, show the display name without highlighting
                holder.text1.setText(name);

                // Same initial tracking as in ContactsAdapter, but empty names also go straight to
                // the branch that only hides the index view.
                if(indexChar==null && !TextUtils.isEmpty(name)){
                    indexChar = name.substring(0,1).toUpperCase();
                    holder.index.setText(indexChar);
                    holder.index.setVisibility(View.GONE);
                } else if(indexChar!=null && !TextUtils.isEmpty(name)){
                    if(!indexChar.equals(name.substring(0,1).toUpperCase())){
                        indexChar = name.substring(0,1).toUpperCase();
                        holder.index.setText(indexChar);
                        holder.index.setVisibility(View.GONE);
                    }else{
                        holder.index.setVisibility(View.GONE);
                    }
                }else {
                    holder.index.setVisibility(View.GONE);
                }

                // The number line is hidden whether or not a search term is set.
                if (TextUtils.isEmpty(mSearchTerm)) {
                    holder.text2.setVisibility(View.GONE);
                } else {
                    holder.text2.setVisibility(View.GONE);
                }

            } else {
                final SpannableString highlightedName = new SpannableString(name);
                highlightedName.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
                        startIndex + mSearchTerm.length(), 0);
                holder.text1.setText(highlightedName);
                holder.text2.setVisibility(View.GONE);
            }

            Contacts.getLookupUri(cursor.getLong(ID), cursor.getString(LOOKUP_KEY));

            /* Glide*/
            Glide.with(context)
                    .load(uriId)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_contact_picture_holo_light))
                    .into(holder.icon);
        }

        /**
         * Overrides swapCursor to move the new Cursor into the AlphabetIndex as well as the
         * CursorAdapter.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Update the AlphabetIndexer with new cursor as well
            mAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        /**
         * An override of getCount that simplifies accessing the Cursor. If the Cursor is null,
         * getCount returns zero. As a result, no test for Cursor == null is needed.
         */
        @Override
        public int getCount() {

            // A null or closed cursor counts as zero rows, so no row is bound from a cursor that
            // has been closed.
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return super.getCount();
        }

        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        /**
         * With no open cursor, section lookups go to position 0.
         */
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        public int getSectionForPosition(int position) {
            if (getCursor() == null) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }


        /**
         * Cached child views of a delete row, including the checkbox whose state mirrors
         * recentNumbers.
         */
        private class ViewHolder {
            TextView text1;
            TextView text2;
            AppCompatImageView icon;
            TextView index;
            CheckBox contactDelete;
        }
    }

    /**
     * Shows the long-press menu anchored to the pressed row; when the fragment has no context,
     * nothing is shown.
     */
    private void showContactPopupOptions(View v){
        if(getContext() != null){
            PopupMenu popup = new PopupMenu(getContext(),v);
            /* registering popup with OnMenuItemClickListener */
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {

                    case R.id.menuContactsKeypad:
                        /* Open keypad */
                        Intent dial = new Intent(getActivity(), VoiceCallTab.class);
                        startActivity(dial);
                        break;
                    case R.id.menuContactsNewContacts:
                        /* Add new contact */
                        Intent i = new Intent(Intent.ACTION_INSERT);
                        // Opens the system contact editor for a new raw contact with an empty
                        // phone field, using request code 5.
                        i.putExtra(ContactsContract.Intents.Insert.PHONE,"");
                        i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        startActivityForResult(i, 5);
                        break;
                    case R.id.menuContactsDelete:
                        /* Delete Contact */
                        try{
                            // Enters delete mode only when it is not already active and
                            // moveToFirst finds at least one row. The delete adapter is given the
                            // same currentData cursor, and the delete bar is shown.
                            if(!isDeleteAdapter){
                                /* Switch to the delete adapter */
                                if(currentData != null &&  currentData.moveToFirst()){
                                    DeleteContactsAdapter deleteAdapter = new DeleteContactsAdapter(getActivity());
                                    getListView().setAdapter(deleteAdapter);
                                    deleteAdapter.swapCursor(currentData);
                                    mDeleteLinearLayout.setVisibility(View.VISIBLE);
                                    mDeleteLayout.setVisibility(View.VISIBLE);
                                    isDeleteAdapter = true;

                                }else{
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getActivity(),getString(R.string.toast_textmessage_nothing_to_delete));
                                }
                            }else{
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getActivity(),getString(R.string.toast_textmessage_delete_adapter));
                            }
                            break;
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                }
                // Returning true marks the menu click as handled.
                return true;
            });
            popup.inflate(R.menu.activity_contacts_menu); /* Inflating the Popup using xml file */
            popup.show();
        }

    }
}
