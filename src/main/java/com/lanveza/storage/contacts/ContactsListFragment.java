package com.lanveza.storage.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.ImageLoader;
import com.lanveza.utils.L;
import com.lanveza.utils.Utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A Fragment that displays a list of Contacts, optionally filtered by a search term.
 */
public class ContactsListFragment extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    public static final String TAG = ContactsListFragment.class.getCanonicalName();

    private ListView contactListView;
    private RelativeLayout deleteLayout;
    private LinearLayout mDeleteLinearLayout;
    private PhoneContactLoader mPhoneContactLoader;
    /**
     * True while DeleteContactsAdapter is the list adapter.
     */
    private boolean isDeleteAdapter;
    public interface OnContactsInteractionListener {
        /**
         * Called when a contact is selected from the list.
         * @param contactUri The contact Uri
         */
        void onContactSelected(Uri contactUri);

        /**
         * Called when the selection in the contacts list is cleared.
         */
        void onSelectionCleared();
    }

    //contains the previously selected item position in single-selection mode
    private static final String STATE_PREVIOUSLY_SELECTED_KEY =
            "com.example.android.contactslist.ui.SELECTED_ITEM";
    /**
     * Whether or not this Fragment is in a two-panel layout
     */
    private boolean mIsTwoPaneLayout;

    /**
     * A custom Adapter used to display the contents of the ListView.
     */
    private ContactsAdapter mContactAdapter; // Adapter for the Cursor query results.
    private DeleteContactsAdapter mDeleteAdapter;
    /**
     * The current search term
     */
    private String mSearchTerm;

    /**
     * The cursor currently shown. The list adapter, the delete adapter and the text filter all
     * share it.
     */
    private Cursor mCurrentData;
    /**
     * The cursor most recently delivered by the loader. The loader owns it.
     */
    private Cursor mLoaderCursor;
    /**
     * Used to temporarily store the index of the selected contact list item. This is required
     * because when the Activity is searching the Fragment's ListView, the backing data changes
     * and any previously selected item index becomes irrelevant.
     */
    private int mPreviouslySelectedSearchItem = 0;

    private Intent mIntent;
    private SearchView searchView;

    /**
     * Row ids, stored as strings, of the contacts ticked in delete mode.
     */
    private List<String> mContactsIds;
    /**
     * Maps an upper-cased first letter to the id of the first contact row bound with that letter.
     * This drives the letter headers.
     */
    private HashMap<String, Integer> mContactIDList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks whether the current Activity has a two-pane layout
        mIsTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);

        //to make onCreateOptionsMenu available to Fragment
        setHasOptionsMenu(true);

        // Both adapters start without a cursor. The loader or the filter supplies one later.
        mContactAdapter = new ContactsAdapter(getActivity());
        mDeleteAdapter = new DeleteContactsAdapter(getActivity());

        if (savedInstanceState != null) {
            mSearchTerm = savedInstanceState.getString("query");
            mPreviouslySelectedSearchItem =
                    savedInstanceState.getInt(STATE_PREVIOUSLY_SELECTED_KEY, 0);
        }

        mContactsIds = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView =  inflater.inflate(R.layout.delete_contact_list_fragment, container, false);

        Button bntCancel = rootView.findViewById(R.id.btnConDeleteCancel);
        bntCancel.setOnClickListener(this);

        Button bntConfirm = rootView.findViewById(R.id.btnConDeleteConfirm);
        bntConfirm.setOnClickListener(this);

        mDeleteLinearLayout = rootView.findViewById(R.id.contactsLinearLayout);
        deleteLayout = rootView.findViewById(R.id.contactsLayout);
        // Both parts of the delete bar start hidden and become visible only in delete mode.
        deleteLayout.setVisibility(View.GONE);
        mDeleteLinearLayout.setVisibility(View.GONE);

        searchView = rootView.findViewById(R.id.searchView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gets the ListView from the View list of the parent activity
        setListAdapter(mContactAdapter);
        contactListView = getListView();

        // Filters the contacts by display name as the user types
        mContactAdapter.setFilterQueryProvider(constraint -> {
            // This runs on the filter's worker thread. Its returned cursor becomes mCurrentData,
            // so delete mode and the cancel button then use the filtered rows. Example: typing
            // "an" queries with "%an%", which matches both "Anna" and "Dan".
            L.print(1, TAG, "runQuery constraint:" + String.valueOf(constraint));
            L.print(2, TAG,"runQuery 1 -> mCurrentData closed: " + mCurrentData.isClosed());
            Object selection = constraint;
            if (constraint != null) {
                selection = "%" + constraint + "%";
            }
            // This repeats ContactsQuery.SELECTION with literal column names and adds a LIKE on
            // the display name. Sort order and projection stay the same, so the column index
            // constants still apply.
            mCurrentData = getContext().getContentResolver().query(ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
                    "display_name<>'' AND in_visible_group=1 AND display_name like ?", new String[]{(String) selection}, ContactsQuery.SORT_ORDER);
            L.print(2, TAG,"runQuery 2 -> mCurrentData closed: " + mCurrentData.isClosed());
            return mCurrentData;
        });

        contactListView.setOnItemClickListener(this);

        // Returning true consumes the long press, so onItemClick does not fire as well.
        contactListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            showContactPopupOptions(view);
            return true;
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentFirstVisibleItem;
            private int oldFirstVisibleItem;
            private int oldTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrollCompleted(view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
            }

            private void isScrollCompleted(AbsListView view) {
                // Scroll direction is worked out only when the scroll state changes. If the same
                // item is still first, the change in its top offset decides the direction.
                // Example: first item stays 5 and top goes from -40 to -10, so content moved down,
                // the user scrolled up, and the search view is shown.
                int top = (view.getChildAt(0) == null) ? 0 : view.getChildAt(0).getTop();
                if (this.currentFirstVisibleItem == this.oldFirstVisibleItem) {
                    if (top > this.oldTop) {
                        showSearchView(true);
                    } else if (top < this.oldTop) {
                        showSearchView(false);
                    }
                } else {
                    // Otherwise the direction comes from the first visible index. A smaller index
                    // means scrolling up, which shows the search view. A larger index hides it.
                    if (this.currentFirstVisibleItem < this.oldFirstVisibleItem) {
                        showSearchView(true);
                    } else {
                        showSearchView(false);
                    }
                }
                this.oldTop = top;
                this.oldFirstVisibleItem = this.currentFirstVisibleItem;
            }
        });

        // Single choice keeps the selected contact highlighted in the two-pane layout.
        if (mIsTwoPaneLayout) {
            // Sets the choice mode to single, because the Activity has a two-pane layout
            contactListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        searchView.setOnQueryTextListener(this);
    }

    private void showSearchView(boolean show) {
        // While the delete bar is visible, scrolling never shows or hides the search view.
        if (mDeleteLinearLayout.getVisibility() != View.VISIBLE) {
            if (show) {
                if (searchView.getVisibility() == View.GONE) {
                    searchView.setVisibility(View.VISIBLE);
                }
            } else {
                if (searchView.getVisibility() == View.VISIBLE) {
                    searchView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        L.print(1, TAG, "onPause");
        // Selections made in delete mode never survive a pause.
        mContactsIds = null;
        mContactsIds = new ArrayList<>();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.print(1, TAG, "onResume");
        // Each resume leaves delete mode, brings back the normal adapter and starts a new
        // letter-to-id map, so headers are worked out again.
        isDeleteAdapter = false;
        mContactIDList = new HashMap<>();
        setListAdapter(mContactAdapter);
        deleteLayout.setVisibility(View.GONE);
        mDeleteLinearLayout.setVisibility(View.GONE);

        // The loader starts only when no selected position was restored and WRITE_CONTACTS is
        // granted. Otherwise the adapter keeps a null cursor and getCount reports 0. initLoader
        // reuses an existing loader and delivers its data again.
        if (mPreviouslySelectedSearchItem == 0) {
            // Initialize the loader, and create a loader identified by ContactsQuery.QUERY_ID
            if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // mCurrentData is closed only if it is still open. Every error here is caught, so
            // super.onDestroy always runs.
            if (mCurrentData != null && !mCurrentData.isClosed()) {
                L.print(1, "ContactListFragment.onDestroy", "Closing Cursor");
                mCurrentData.close();
            }
            mContactIDList = null;
            mContactsIds = null;
            mDeleteLinearLayout = null;
            mIntent = null;
            mCurrentData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup runs before the superclass is destroyed, while the cursor is still reachable.
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mIntent = new Intent(getActivity(), ContactInfoActivity.class);
        mIntent.putExtra("contactType", "Phone");
        // CursorAdapter takes the row id from the _id column, which is why _ID comes first in
        // PROJECTION. That id is passed on as the contact id.
        mIntent.putExtra("contactId", id);
        startActivity(mIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass method first
        super.onSaveInstanceState(outState);
        // State is saved only while a search term is set. Otherwise a restore leaves
        // mPreviouslySelectedSearchItem at 0, and onResume then starts the loader.
        if (!TextUtils.isEmpty(mSearchTerm)) {
            // Saves the current search string
            outState.putString("query", mSearchTerm);

            // Saves the currently selected contact
            outState.putInt(STATE_PREVIOUSLY_SELECTED_KEY, contactListView.getCheckedItemPosition());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == ContactsQuery.QUERY_ID) {
            Uri baseUri;

            // When a search term is set, it is URI-encoded into the filter URI, not into the
            // selection. The selection arguments stay null.
            if (mSearchTerm != null) {
                // If a search query is available, builds a query based on it.
                baseUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI, Uri.encode(mSearchTerm));
            } else {
                // If there's no search query, constructs a query on the contents of the Contacts table.
                baseUri = ContactsQuery.CONTENT_URI;
            }

            // Returns a new CursorLoader for querying the Contacts table. No arguments are used
            // for the selection clause. The search string is either encoded onto the content URI,
            // or no contacts search string is used. The other search criteria are constant.
            if (getActivity() != null) {
                return new CursorLoader(getActivity(), baseUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
            }
        }
        L.print(2, TAG, "onCreateLoader - incorrect ID provided (" + id + ")");
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mLoaderCursor = data;
        mPhoneContactLoader = new PhoneContactLoader(data);
        mPhoneContactLoader.execute();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == ContactsQuery.QUERY_ID) {
            // When reset, sets the Adapter's backing data to null
            mContactAdapter.swapCursor(null);
        }
    }

    /**
     * Gets the preferred height for each item in the ListView, in pixels, after accounting for
     * screen density.
     */
    private int getListPreferredItemHeight() {
        // Example: a theme value of 64dp on a screen with density 2.0 returns 128 pixels.
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        if (getActivity() != null)
            getActivity().getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, typedValue, true);

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();

        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return the pixel size using the actual metrics for pixel calculations
        return (int) typedValue.getDimension(metrics);
    }


    /**
     * Loads a contact photo and returns it as a thumbnail.
     *
     * @param photoData The photo URI, or on older platforms the contact ID
     * @param imageSize The desired size of the photo
     * @return A scaled bitmap for display
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        // Ensures the Fragment is still added to an activity.
        if (!isAdded() || getActivity() == null) {
            // Returns null when the fragment is detached, the file is not found, or no descriptor
            // is available.
            return null;
        }

        AssetFileDescriptor afd = null;

        // Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
        // ContentResolver can return an AssetFileDescriptor for the file.
        try {
            Uri thumbUri;
            // On platform versions 3.0 and later, the photo data is a URI
            if (Utils.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            // Retrieves a file descriptor from the AssetFileDescriptor. This file descriptor can
            // then be decoded into a Bitmap.
            FileDescriptor fileDescriptor = null;
            if (afd != null) {
                fileDescriptor = afd.getFileDescriptor();
            }

            // The bitmap is decoded before the finally block closes afd, because the return value
            // is computed before finally runs.
            if (fileDescriptor != null) {
                // Decodes a Bitmap from the file descriptor, scaled to the requested size.
                return ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
            // If the file can't be found, this method returns null
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    // Nothing to do if closing fails
                }
            }
        }
        return null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        L.print(2, TAG, "Contact filter query: " + query);
        // Returning false lets SearchView carry out its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        L.print(2, TAG, "Contact filter query text changed: " + newText);
        L.print(2, TAG,"Searchview 1 -> mCurrentData closed: " + (mCurrentData != null ? mCurrentData.isClosed() : "null"));

        if (TextUtils.isEmpty(newText)) {
            // An empty query filters with "", which becomes "%%" and matches every named, visible
            // contact. The filter runs asynchronously, and its result reaches the adapter later.
            mContactAdapter.getFilter().filter("");
            mContactAdapter.notifyDataSetChanged();
        } else {
            mContactAdapter.getFilter().filter(newText);
            mContactAdapter.notifyDataSetChanged();
        }
        L.print(2, TAG,"Searchview 2 -> mCurrentData closed: " + (mCurrentData != null ? mCurrentData.isClosed() : "null"));
        return false;
    }

    public AlertDialog showAlert(String title, String message, final String[] contactIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog can only be closed with its two buttons, not with back or an outside touch.
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getContext() != null) {
                    // For each id the contact is deleted and a fresh list adapter is installed.
                    // The new adapter has no cursor, so the list is empty until the loader
                    // delivers new data.
                    for (String contactId : contactIds) {
                        deleteContactById(getContext(), Integer.parseInt(contactId));
                        FilterQueryProvider provider = mContactAdapter.getFilterQueryProvider();
                        mContactAdapter = new ContactsAdapter(getContext());
                        mContactAdapter.setFilterQueryProvider(provider);
                        contactListView.setAdapter(mContactAdapter);
                        mDeleteLinearLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        isDeleteAdapter = false;
                    }
                }
            }
        });
        return builder.create();
    }

    /**
     *
     * @param contactId The contact ID to delete.
     */
    private void deleteContactById(Context context, long contactId) {
        // The id is a number joined straight into the selection, so no quoting is needed. The
        // lookup key is read from the matching row, and the delete goes through the lookup URI,
        // still limited to the same _ID.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=" + contactId, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    try {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        // A failure on one row is caught here, so the loop goes on and the cursor
                        // is still closed in the finally block.
                        context.getContentResolver().delete(uri, ContactsContract.Contacts._ID + "=" + contactId, null);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } finally {
                L.print(1, "ContactsListFragment.deleteContactById()", "Closing Cursor");
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConDeleteCancel :
                FilterQueryProvider provider = mContactAdapter.getFilterQueryProvider();
                mContactAdapter = new ContactsAdapter(getActivity());
                mContactAdapter.setFilterQueryProvider(provider);
                contactListView.setAdapter(mContactAdapter);
                // The new adapter is given mCurrentData, the same cursor the delete adapter was
                // showing, so the list comes back without a reload. Clearing mContactsIds discards
                // every selection.
                mContactAdapter.changeCursor(mCurrentData);
                mDeleteLinearLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                mContactsIds = new ArrayList<>();
                isDeleteAdapter = false;
                break;
            case R.id.btnConDeleteConfirm :
                // The selected ids are copied to an array, so the dialog works on a snapshot of
                // the selection. With nothing selected, a toast is shown and no dialog opens.
                if (mContactsIds != null && mContactsIds.size() > 0) {
                    String[] items = new String[mContactsIds.size()];
                    items = mContactsIds.toArray(items);
                    showAlert(getString(R.string.delete), getString(R.string.alert_message_delete), items).show();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.toast_contact_empty_delete));
                }
                break;
            default:
                break;
        }
    }

    private void showContactPopupOptions(View view) {
        if (getContext() != null) {
            final PopupMenu mPopupMenu = new PopupMenu(getContext(), view);
            mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menuContactsKeypad:
                            startActivity(new Intent(getActivity(), VoiceCallTab.class));
                            break;
                        case R.id.menuContactsNewContacts:
                            Intent i = new Intent(Intent.ACTION_INSERT);
                            i.putExtra(ContactsContract.Intents.Insert.PHONE, "");
                            i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            // ACTION_INSERT with the raw contact content type opens the platform
                            // contact editor.
                            startActivityForResult(i, 5);
                            break;
                        case R.id.menuContactsDelete:
                            try {
                                // Delete mode can only be entered once at a time, and only when a
                                // cursor is loaded. The delete adapter shares mCurrentData through
                                // swapCursor, so switching adapters never closes it.
                                if (!isDeleteAdapter) {
                                    if (mCurrentData != null) {
                                        mDeleteAdapter = new DeleteContactsAdapter(getActivity());
                                        contactListView.setAdapter(mDeleteAdapter);
                                        mDeleteAdapter.swapCursor(mCurrentData);
                                        mDeleteLinearLayout.setVisibility(View.VISIBLE);
                                        deleteLayout.setVisibility(View.VISIBLE);
                                        isDeleteAdapter = true;
                                    } else {
                                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.toast_contact_empty_delete));
                                    }
                                } else {
                                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.toast_textmessage_delete_adapter));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    return true;
                }
            });
            mPopupMenu.inflate(R.menu.activity_contacts_menu);
            mPopupMenu.show();
        }
    }

    /**
     * This interface defines constants for the Cursor and CursorLoader, based on constants defined
     * in the {@link android.provider.ContactsContract.Contacts} class.
     */
    public interface ContactsQuery {

        // An identifier for the loader
        int QUERY_ID = 1;

        // A content URI for the Contacts table
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        // The search/filter query Uri
        Uri FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;

        // The selection clause for the CursorLoader query. The search criteria defined here
        // restrict results to contacts that have a display name and are linked to visible groups.
        // Notice that the search on the string provided by the user is implemented by appending
        // the search string to CONTENT_FILTER_URI.

        // On SDK 11 and above, use ContactsContract.Contacts.DISPLAY_NAME_PRIMARY.
        @SuppressLint("InlinedApi")
        String SELECTION = (Utils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME) + "<>'' AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

        // The desired sort order for the returned Cursor. In Android 3.0 and later, the primary
        // sort key allows for localization. In earlier versions. use the display name as the sort
        // key.
        @SuppressLint("InlinedApi")
        String SORT_ORDER = (Utils.hasHoneycomb()) ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;

        // The projection for the CursorLoader query. This is a list of columns that the Contacts
        // Provider should return in the Cursor.
        @SuppressLint("InlinedApi")
        String[] PROJECTION = {

                // The contact's row id
                ContactsContract.Contacts._ID,

                // A pointer to the contact that is guaranteed to be more permanent than _ID. Given
                // a contact's current _ID value and LOOKUP_KEY, the Contacts Provider can generate
                // a "permanent" contact URI.
                ContactsContract.Contacts.LOOKUP_KEY,

                // On platform v3.0 and above, the matching data.
                (Utils.hasHoneycomb()) ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME,

                // On platform v3.0 and above, the query returns a photo URI for the photo data.
                // Otherwise, the query returns the ID of the photo asset.
                Utils.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID,

                // Sort key
                SORT_ORDER,

        };

        // The query column numbers which map to each value in the projection
        int ID = 0;
        /**
         * These indices must follow the order of PROJECTION. Example: DISPLAY_NAME = 2 is the
         * third entry, the display name column. Reordering PROJECTION without updating these would
         * bind the wrong columns.
         */
        int LOOKUP_KEY = 1;
        int DISPLAY_NAME = 2;
        int PHOTO_THUMBNAIL_DATA = 3;
        int SORT_KEY = 4;
    }

    /**
     * Shows contacts with a letter header on the first row of each letter. It also backs
     * fast-scroll sections through AlphabetIndexer.
     */
    private class ContactsAdapter extends CursorAdapter implements SectionIndexer {
        private LayoutInflater mInflater;
        private AlphabetIndexer mAlphabetIndexer;
        private String indexChar; // Used for Set & HashMap

        public ContactsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            String mAlphabet = context.getString(R.string.alphabet);
            // The indexer starts without a cursor and only gets one through swapCursor. It reads
            // column SORT_KEY (index 4), so the letters in R.string.alphabet are matched against
            // the sort key, not the display name.
            mAlphabetIndexer = new AlphabetIndexer(null, ContactsQuery.SORT_KEY, mAlphabet);
        }

        private int indexOfSearchQuery(String displayName) {
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return displayName.toLowerCase(Locale.getDefault()).indexOf(mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                final View itemLayout = mInflater.inflate(R.layout.contact_list_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.text1 = itemLayout.findViewById(android.R.id.text1);
                holder.text2 = itemLayout.findViewById(android.R.id.text2);
                holder.index = itemLayout.findViewById(R.id.index);
                holder.icon = itemLayout.findViewById(android.R.id.icon);

                itemLayout.setTag(holder);
                return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final ViewHolder holder = (ViewHolder) view.getTag();
            final String photoThumbnailUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
            final String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);

            final int startIndex = indexOfSearchQuery(displayName);

            if (startIndex == -1) {
                // If the user didn't do a search, or the search string didn't match a display
                // name, show the display name without highlighting
                holder.text1.setText(displayName);
                // The first row bound for a letter claims that letter in mContactIDList, and later
                // rows never replace it. Entries are only dropped when the whole map is replaced
                // in onResume or when a different cursor arrives. substring(0, 1) needs a
                // non-empty name, which the queries ensure with display_name<>''.
                if (indexChar == null && displayName != null || (indexChar != null && displayName != null && !indexChar.equals(displayName.substring(0, 1).toUpperCase()))) {
                    indexChar = displayName.substring(0, 1).toUpperCase(Locale.US);
                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                    }
                } else {
                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                    }
                }

                if (displayName != null) {
                    indexChar = displayName.substring(0, 1).toUpperCase(Locale.US);
                    // A letter header is shown only on the row whose contact id is the one stored
                    // for that letter, so each letter gets at most one header. Both sides are
                    // unboxed to int, so this compares id values rather than Integer identities.
                    // Example: if "Alex" (id 3) was bound first under "A", then the map holds A→3;
                    // Alex's row shows "A" and Anna's row (id 7) hides its header.
                    if (mContactIDList.get(displayName.substring(0, 1).toUpperCase(Locale.US)) != null && mContactIDList.containsKey(indexChar) && mContactIDList.get((displayName.substring(0, 1).toUpperCase(Locale.US))) == cursor.getInt(ContactsQuery.ID)) {
                        indexChar = displayName.substring(0, 1).toUpperCase(Locale.US);
                        holder.index.setText(indexChar);
                        holder.index.setVisibility(View.VISIBLE);
                    } else {
                        holder.index.setVisibility(View.GONE);
                    }
                }

                if (TextUtils.isEmpty(mSearchTerm)) {
                    // Hides the second line of text
                    holder.text2.setVisibility(View.GONE);
                } else {
                    // Shows the second line of text while searching
                    holder.text2.setVisibility(View.VISIBLE);
                }
            }

            // This is called on every bind, so a recycled row's image is always replaced. A
            // contact without a thumbnail has a null URI, and the placeholder drawable covers that
            // case.
            Glide.with(context).load(photoThumbnailUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_contact_picture_holo_light)).into(holder.icon);
        }

        private class ViewHolder {
            TextView text1;
            TextView text2;
            TextView index;
            AppCompatImageView icon;
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // The indexer must point at the same cursor as the adapter, or section positions would
            // not line up with rows. A null cursor is passed on too, and getPositionForSection and
            // getSectionForPosition then return 0.
            mAlphabetIndexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // The filter's rows are swapped in, so the loader's cursor stays open and keeps its change notices.
            Cursor old = swapCursor(cursor);
            // An earlier filter cursor is closed once replaced, unless the delete adapter still shows it.
            if (old != null && old != mLoaderCursor && old != mDeleteAdapter.getCursor()) {
                old.close();
            }
        }

        @Override
        public int getCount() {
            try {
                // A null or closed cursor counts as an empty list, so the ListView never reads
                // rows from a closed cursor.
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
            // Same guard as getCount, so the fast-scroll index never reads a closed cursor.
            if (getCursor() == null || getCursor().isClosed() || mAlphabetIndexer == null) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }
    }

    /**
     * Same as ContactsAdapter, with a checkbox on each row that adds or removes its id in
     * mContactsIds.
     */
    private class DeleteContactsAdapter extends CursorAdapter implements SectionIndexer {
        private String indexChar; // Used for Set & HashMap
        private LayoutInflater mInflater;
        private AlphabetIndexer mAlphabetIndexer;

        public DeleteContactsAdapter(Context context) {
            super(context, null, 0);
            mInflater = LayoutInflater.from(context);
            String mAlphabet = context.getString(R.string.alphabet);
            mAlphabetIndexer = new AlphabetIndexer(null, ContactsQuery.SORT_KEY, mAlphabet);
        }

        private int indexOfSearchQuery(String displayName) {
            if (!TextUtils.isEmpty(mSearchTerm)) {
                return displayName.toLowerCase(Locale.getDefault()).indexOf(mSearchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View itemLayout = mInflater.inflate(R.layout.delete_contact_list_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.text1 = itemLayout.findViewById(android.R.id.text1);
            holder.text2 = itemLayout.findViewById(android.R.id.text2);
            holder.index = itemLayout.findViewById(R.id.index);
            holder.icon = itemLayout.findViewById(android.R.id.icon);
            holder.contactDelete = itemLayout.findViewById(android.R.id.checkbox);
            itemLayout.setTag(holder);
            return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final int rowId = cursor.getInt(ContactsQuery.ID);
            final String photoThumbnailUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
            // Sets the text that the item view displays in its TextView
            final String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
            final int startIndex = indexOfSearchQuery(displayName);

            // Row views are recycled, so the checkbox state is always rebuilt from mContactsIds
            // and never kept from the previous row. The listener is also replaced on every bind,
            // so it refers to this row's id.
            if (mContactsIds.contains(String.valueOf(rowId))) {
                holder.contactDelete.setChecked(true);
            } else {
                holder.contactDelete.setChecked(false);
            }

            holder.contactDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.contactDelete.isChecked()) {
                        // Ids are kept as String.valueOf(int). showAlert turns them back with
                        // Integer.parseInt, and contains and remove compare them by string
                        // equality.
                        mContactsIds.add(String.valueOf(rowId));
                    } else {
                        if (mContactsIds.indexOf(String.valueOf(rowId)) != -1){
                            mContactsIds.remove(String.valueOf(rowId));
                        }
                    }
                }
            });

            if (startIndex == -1) {
                // If the user didn't do a search, or the search string didn't match a display
                // name, show the display name without highlighting
                holder.text1.setText(displayName);
                if (indexChar == null && displayName != null || (indexChar != null && displayName != null && !indexChar.equals(displayName.substring(0, 1).toUpperCase(Locale.getDefault())))) {
                    indexChar = displayName.substring(0, 1).toUpperCase(Locale.getDefault());
                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                        L.print(2, TAG, "Index " + indexChar + " ID" + cursor.getInt(ContactsQuery.ID));
                    }
                } else {
                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(ContactsQuery.ID));
                    }
                }

                if (displayName != null) {
                    indexChar = displayName.substring(0, 1).toUpperCase(Locale.getDefault());
                    if (mContactIDList.get(displayName.substring(0, 1).toUpperCase(Locale.getDefault())) != null && mContactIDList.containsKey(indexChar) && mContactIDList.get((displayName.substring(0, 1).toUpperCase(Locale.getDefault()))) == cursor.getInt(ContactsQuery.ID)) {
                        indexChar = displayName.substring(0, 1).toUpperCase(Locale.getDefault());
                        holder.index.setText(indexChar);
                        holder.index.setVisibility(View.VISIBLE);
                    } else {
                        holder.index.setVisibility(View.GONE);
                    }
                }

                if (TextUtils.isEmpty(mSearchTerm)) {
                    // Hides the second line of text
                    holder.text2.setVisibility(View.GONE);
                } else {
                    // Shows the second line of text while searching
                    holder.text2.setVisibility(View.VISIBLE);
                }
            } else {
                SpannableString highlightedName = new SpannableString(displayName);
                // The match index comes from lower-cased strings, and the bold span covers the
                // search term's length from that index. Example: for "Daniel" and search term
                // "an", startIndex is 1 and characters 1 to 3 ("an") are bold.
                highlightedName.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + mSearchTerm.length(), 0);
                // Binds the SpannableString to the display name View object
                holder.text1.setText(highlightedName);
                // Since the search string matched the name, this hides the
                // secondary message
                holder.text2.setVisibility(View.GONE);
            }

            ContactsContract.Contacts.getLookupUri(cursor.getLong(ContactsQuery.ID), cursor.getString(ContactsQuery.LOOKUP_KEY));

            Glide.with(context).load(photoThumbnailUri).apply(new RequestOptions().circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_contact_picture_holo_light)).into(holder.icon);
        }

        private class ViewHolder {
            TextView text1;
            TextView text2;
            TextView index;
            AppCompatImageView icon;
            CheckBox contactDelete;
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            mAlphabetIndexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount() {
            return (getCursor() == null || getCursor().isClosed()) ? 0 : super.getCount();
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return mAlphabetIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() == null || getCursor().isClosed()) {
                return 0;
            }
            return mAlphabetIndexer.getSectionForPosition(position);
        }
    }


    /**
     * Receives each cursor the loader delivers, makes it the current data and swaps it into the
     * list adapter. A progress dialog stays up for the whole time.
     */
    private class PhoneContactLoader extends AsyncTask<Void, Void, Cursor> {

        Cursor mCursor;
        private ProgressDialog pDialog;

        public PhoneContactLoader(Cursor cursor) {
            mCursor = cursor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.dialog_please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

            if (getContext() != null) {
                // Looks up the platform's "message" TextView inside the dialog. Its text size is
                // 22 when R.string.screen_type is "7-inch-tablet", otherwise 15.
                TextView tv = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                tv.setTextSize((getString(R.string.screen_type).equals("7-inch-tablet") ? 22f : 15f));
            }
        }

        @Override
        protected Cursor doInBackground(Void... voids) {

            // This runs off the UI thread. It only records the delivered cursor. The adapter is
            // changed later in onPostExecute.
            if (mCurrentData != null && !mCurrentData.isClosed()){
                if (mCurrentData != mCursor){
                    // The check has to run before mCurrentData is overwritten below. Otherwise the
                    // two cursors would always match and letter headers from the previous data set
                    // would carry over onto the new rows.
                    mContactIDList = new HashMap<>();
                }
            }

            mCurrentData = mCursor;

            return mCurrentData;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {

            // The dialog shown in onPreExecute is dismissed whether or not a usable cursor
            // arrived.
            if (pDialog != null){
                pDialog.dismiss();
            }

            // Swaps the loaded cursor into the adapter
            if (cursor != null && !cursor.isClosed()) {
                // swapCursor hands back the previous cursor without closing it. The loader owns
                // the cursors it delivers, and mCurrentData may still be shared with the delete
                // adapter.
                mContactAdapter.swapCursor(cursor);
            }

            // The reference is dropped once the task has finished, and onLoadFinished creates a
            // new task for each load.
            mPhoneContactLoader = null;

            // The title is set only while the activity is still alive and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()){
                getActivity().setTitle(getString(R.string.phone) + " " + getString(R.string.string_menu_contacts));
            }
        }

    }
}
