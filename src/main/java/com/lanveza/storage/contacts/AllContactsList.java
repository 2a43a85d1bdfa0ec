/*
 * Shows the ContactsQuery contacts and a second contact set read through ContactModel in one list
 * fragment, with live search, a long-press popup and a checkbox mode for deleting contacts. A
 * CursorLoader with id 1 delivers the ContactsQuery rows into mCurrentData, and
 * loadIridiumContacts then appends the ContactModel rows through a MergeCursor and swaps the
 * result into ContactsAdapter. IridiumContactLoader runs on each resume with WRITE_CONTACTS
 * granted and after each confirmed delete. It first fetches the remote list through
 * GetIridiumContactList and then repeats that merge. Typing in the SearchView re-queries with a
 * LIKE pattern that replaces mCurrentData, and a long press switches the list to
 * DeleteContactsAdapter over that same cursor. Both adapters share mContactIDList, which records,
 * for each index letter, the id of the row that shows the letter header.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.model.ContactModel;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.ImageLoader;
import com.lanveza.utils.L;
import com.lanveza.utils.Utils;
import com.lanveza.webservices.GetIridiumContactList;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This class handles contact tab which shows user contact,
 * here loading both iridium and phone contacts,
 * and user to delete and search through contact list
 */
public class AllContactsList extends ListFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
    @SuppressWarnings("unused")
    private final static String TAG = AllContactsList.class.getName();

    /**
     * User contact search bar
     */
    private SearchView searchView;

    /**
     * Display both iridium and phone contact list
     */
    private ContactsAdapter contactAdapter;

    /**
     * Display  delete option to select contacts for delete
     */
    private DeleteContactsAdapter deleteAdapter;

    /**
     * User contact listview
     */
    private ListView contactListView;

    /**
     * mContactManager object to delete the contacts
     */
    private ContactManager mContactManager;

    /**
     * Contact delete contact list ids
     */
    private List<String> mContactsIdsToDelete;

    /**
     * Contact alphabetical character index and contact id, for seperatorb alphabet for same character
     */
    private HashMap<String, Integer> mContactIDList;

    /**
     * Contact delete layout
     */
    private LinearLayout deleteLinearLayout;

    /**
     * Progressbar dialog
     */
    private ProgressDialog pDialog;

    /**
     * Read from the has_two_panes boolean resource in onCreate; when true the list uses single
     * choice mode and its selection is cleared after each load.
     */
    private boolean mIsTwoPaneLayout;

    /**
     * Cursor last handed over by the loader or by the filter query in runQuery; it is the first
     * half of every merge and the cursor that delete mode lists, so after a search it holds only
     * the matching rows.
     */
    private Cursor mCurrentData;
    /**
     * ContactModel cursor currently inside the merged cursor, kept so it can be closed when a
     * newer merge replaces it.
     */
    private Cursor mIridiumCursor;

    /**
     * Builds both adapters before any view exists, because onActivityCreated installs
     * contactAdapter and the popup later swaps into deleteAdapter; the delete id list is only
     * created here when WRITE_CONTACTS is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.print(0, "AllContactsList", "onCreate()");

        /**
         * Contact loader adapter, holds iridium and phone contacts
         */
        contactAdapter = new ContactsAdapter(getActivity());

        /**
         * Contact delete option adapter
         */
        deleteAdapter = new DeleteContactsAdapter(getActivity());

        /**
         * Two pane layout
         */
        mIsTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);

        /**
         * Creating hashmap to store list of iridium contact id to access from contact adapter class
         */
        mContactIDList = new HashMap<>();

        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);

        /*
         * Code for runtime permission if TRUE read contact data else not
         */
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContactsAndImages();
        }
    }

    /**
     * Initialize ArrayList for contact delete option activity
     */
    private void loadContactsAndImages() {
        // The list is created only while a context is attached; onPause, the cancel button and a
        // confirmed delete each replace it with a fresh empty list.
        if (getContext() != null) {
            mContactsIdsToDelete = new ArrayList<>();
        }
    }


    /**
     * Each return to the screen refreshes the remote contacts and merges them again, but only with
     * WRITE_CONTACTS granted, the same permission that guards the loader.
     */
    @Override
    public void onResume() {
        super.onResume();
        L.print(0, "AllContactsList", "onResume()");

        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            new IridiumContactLoader().execute();
        }

    }

    /**
     * Inflates the layout holding the list, the delete bar with its cancel and confirm buttons,
     * and the search view; this fragment receives both button clicks in onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.print(0, "AllContactsList", "onCreateView");

        View mView = inflater.inflate(R.layout.delete_contact_list_fragment, container, false);

        // Cancel button for delete contact option
        Button btnDeleteCancel = mView.findViewById(R.id.btnConDeleteCancel);
        btnDeleteCancel.setOnClickListener(this);

        // Confirm button for delete contact option
        Button btnDeleteConfirm = mView.findViewById(R.id.btnConDeleteConfirm);
        btnDeleteConfirm.setOnClickListener(this);

        // Delete contact layout
        deleteLinearLayout = mView.findViewById(R.id.contactsLinearLayout);

        // Search view for contacts
        searchView = mView.findViewById(R.id.searchView);

        return mView;
    }


    /**
     * Wires the list once its view exists: the filter provider used by searches, the adapter,
     * click, long-click and scroll listeners, and, with permission, the contacts loader.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.print(0, "AllContactsList", "onActivityCreated");

        /**
         * Contact list view
         */
        contactListView = getListView();

        // The provider runs on the filter's worker thread; its cursor comes back to the adapter
        // through changeCursor, which keeps the previous loader cursor open.
        contactAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                L.print(1, TAG, "runQuery constraint:" + String.valueOf(constraint));
                L.print(2, TAG, "runQuery 1 -> mCurrentData closed: " + mCurrentData.isClosed());

                if (constraint != null) {
                    // The text is wrapped in percent signs so LIKE matches it anywhere in the
                    // name, e.g. "an" becomes "%an%" and matches both Anna and Joan; an empty
                    // search becomes "%%" and matches every name the other conditions let through.
                    constraint = "%" + String.valueOf(constraint) + "%";
                }

                // Reuses ContactsQuery's uri, columns and sort order with its own selection of
                // non-empty names in visible groups that match the pattern; the result replaces
                // mCurrentData, so later merges and delete mode see only the filtered rows.
                mCurrentData = getContext().getContentResolver().query(ContactsQuery.CONTENT_URI,
                        ContactsQuery.PROJECTION, "display_name<>'' AND in_visible_group=1 AND display_name like ?",
                        new String[]{(String) constraint}, ContactsQuery.SORT_ORDER);

                L.print(2, TAG, "runQuery 2 -> mCurrentData closed: " + mCurrentData.isClosed());
                return mCurrentData;
            }
        });

        setListAdapter(contactAdapter);

        // Row taps open ContactInfoActivity; long presses open the popup, and returning true from
        // the long-press handler keeps the tap from also firing.
        contactListView.setOnItemClickListener(this);

        // Long click handler for delete option
        contactListView.setOnItemLongClickListener((parent, view, position, id) -> {
            showContactPopupOptions(view);
            return true;
        });

        // contact list view scroll listener
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Scroll position seen at the last scroll-state change, compared with the current one
            // to tell the scroll direction.
            private int oldTop;
            private int oldFirstVisibleItem;
            // Updated on every scroll callback and only read when the scroll state changes.
            private int currentFirstVisibleItem;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Direction is judged at each state change, such as start, fling or stop, rather
                // than on every scroll frame.
                isScrollCompleted(view);
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
            }

            /**
             * Handle search view visibility based on scroll up and down listener
             */
            private void isScrollCompleted(AbsListView view) {
                // Top of the first visible child in pixels; it stays 0 when the list has no
                // children.
                int newTop = 0;
                View c = view.getChildAt(0);
                if (c != null) {
                    newTop = c.getTop();
                }
                // Same first row: compare its pixel offset. E.g. with row 5 still first and its
                // top going from -40 to -10, the content moved down, so the user scrolled up and
                // the search view is shown; equal tops change nothing.
                if (this.currentFirstVisibleItem == this.oldFirstVisibleItem) {
                    if (newTop > this.oldTop) {
                        showSearchView(true);
                    } else if (newTop < this.oldTop) {
                        showSearchView(false);
                    }
                } else {
                    // A different first row: a smaller index means scrolling up and shows search,
                    // a larger one means scrolling down and hides it.
                    if (this.currentFirstVisibleItem < this.oldFirstVisibleItem) {
                        showSearchView(true);
                    } else {
                        showSearchView(false);
                    }
                }
                // Stores the current position as the baseline for the next state change.
                this.oldTop = newTop;
                this.oldFirstVisibleItem = this.currentFirstVisibleItem;
            }
        });

        if (mIsTwoPaneLayout) {
            // Single choice lets one row stay highlighted in the two-pane layout.
            contactListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // The loader is started only with WRITE_CONTACTS granted; id 1 is the only id that
        // onCreateLoader, onLoadFinished and onLoaderReset handle.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            // Initialize the contacts loader
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }

        // Listener for search contact from list
        searchView.setOnQueryTextListener(this);

    }

    /**
     * Show and hide contact search view
     *
     * @param show true to show the search view, false to hide it
     */
    private void showSearchView(boolean show) {
        // While the delete bar is visible the search view is left as it is, so scrolling cannot
        // bring it back during delete mode; otherwise only VISIBLE and GONE are switched, and an
        // INVISIBLE view is not touched.
        if (deleteLinearLayout.getVisibility() != View.VISIBLE) {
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

    /**
     * Showing delete contact features
     */
    private void showContactPopupOptions(View view) {
        // The popup is anchored to the long-pressed row and inflated from activity_contacts_menu.
        if (getContext() != null) {
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.menuContactsDelete:
                        try {
                            L.print(2, TAG, "Delete popup -> mCurrentData closed: " + mCurrentData.isClosed());
                            // Delete mode lists mCurrentData alone, the loader or filter cursor,
                            // so the ContactModel rows merged into the normal list do not appear
                            // here.
                            deleteAdapter.swapCursor(mCurrentData);
                            setListAdapter(deleteAdapter);
                            // Showing the delete bar also stops showSearchView from reopening
                            // search while contacts are being selected.
                            deleteLinearLayout.setVisibility(View.VISIBLE);
                            searchView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.menuContactsKeypad:

                        // Opens VoiceCallTab for the keypad item.
                        Intent dialerIntent = new Intent(getActivity(), VoiceCallTab.class);
                        startActivity(dialerIntent);
                        break;

                    case R.id.menuContactsNewContacts:

                        // Opens the system insert-contact screen with an empty phone extra;
                        // request code 5 returns to onActivityResult, whose only branch is on
                        // RESULT_OK.
                        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                        startActivityForResult(contactIntent, 5);
                        break;

                    default:
                        break;
                }

                // Returning true marks every menu item as handled, including ids the switch does
                // not list.
                return true;
            });

            popup.inflate(R.menu.activity_contacts_menu);
            popup.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            L.print(0, "AllContactsList", "onActivityResult");
        }
    }

    /**
     * Leaving the screen drops any delete selection, so the boxes show unchecked when the delete
     * list is next bound.
     */
    @Override
    public void onPause() {
        super.onPause();
        mContactsIdsToDelete = null;
        mContactsIdsToDelete = new ArrayList<>();
    }


    /**
     * Builds the ContactInfoActivity intent from the clicked row's own views: ContactModel rows
     * pass their fields as extras, while other rows pass only the adapter row id and the type
     * "Phone".
     */
    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        try {
            TextView type = v.findViewById(R.id.textContactType);
            TextView firstName = v.findViewById(android.R.id.text1);
            TextView fav = v.findViewById(android.R.id.text2);
            TextView mobNumber = v.findViewById(R.id.textPhoneNumber);
            TextView contactId = v.findViewById(R.id.textContactId);

            Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
            L.print(1, TAG, "ContactId" + contactId.getText().toString());

            // The hidden type text set in bindView decides the branch; a row without a type view
            // falls to the phone branch.
            if (type != null && type.getText().toString().equals("Iridium")) {

                // A nonzero parsed id is sent as a long and a zero id as an empty string; a
                // non-numeric id throws NumberFormatException, which is caught below, so no
                // activity starts.
                intent.putExtra("contactId", Long.parseLong(contactId.getText().toString()) != 0
                        ? Long.parseLong(contactId.getText().toString()) : "");
                intent.putExtra("contactFirstName", firstName.getText().toString());
                intent.putExtra("contactMobNumber", mobNumber.getText().toString());
                intent.putExtra("contactFav", fav.getText().toString());
                intent.putExtra("contactType", "Iridium");

            } else {
                // For phone rows the id is the adapter's row id, which CursorAdapter reads from
                // the cursor's _id column.
                intent.putExtra("contactId", id);
                intent.putExtra("contactType", "Phone");

            }

            startActivity(intent);

        } catch (Exception e) {
            L.print(0, TAG, "onItemClick " + e.getMessage());
        }
    }

    /**
     * A multi-select list view interface must notify the user when a contact is
     * deselected. The callback invoked by the list when the first contact is
     * selected after a previous one has been de-selected so that a different
     * details fragment can be shown.
     */
    private void onSelectionCleared() {
        // Removes any highlighted row; onLoadFinished calls it after each load in the two-pane
        // layout.
        contactListView.clearChoices();
    }


    /**
     * Only id 1 yields a loader, querying ContactsQuery's uri with its projection, selection and
     * sort order; without an attached activity, or for any other id, null is returned.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        L.print(0, "AllContactsList", "Loader.onCreateLoader");

        if (id == 1) {
            FragmentActivity fa = getActivity();
            Uri contentUri = ContactsQuery.CONTENT_URI;

            if (fa != null) {
                return new CursorLoader(fa, contentUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null,
                        ContactsQuery.SORT_ORDER);
            }
        }
        return null;
    }

    /**
     * Each new loader cursor is swapped into contactAdapter and stored in mCurrentData, and
     * afterwards the ContactModel rows are merged in again.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        L.print(0, "AllContactsList", "Loader.onLoadFinished");

        try {
            if (loader.getId() == 1) {
                // Without the Configuration connection the loader rows are shown as they are.
                if (!Configuration.isMaxwellConnected()) {
                    contactAdapter.swapCursor(data);

                    // Resetting cursor and HashMap on each time of loading
                    try {
                        // The header map is rebuilt only when a different cursor that is still
                        // open was held before, so the first load, a closed previous cursor or the
                        // same cursor delivered again keep the existing entries.
                        if (mCurrentData != null && !mCurrentData.isClosed() && mCurrentData != data) {
                            mContactIDList = new HashMap<>();
                        }
                        mCurrentData = data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Connected but not logged in: the loader rows are still shown, and a
                    // no-connection toast is added.
                    if (!Configuration.isUserLogIn) {
                        contactAdapter.swapCursor(data);
                        // Resetting cursor and HashMap on each time of loading
                        try {
                            if (mCurrentData != null && !mCurrentData.isClosed() && mCurrentData != data) {
                                mContactIDList = new HashMap<>();
                            }
                            mCurrentData = data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.string_no_connection_maxwell));
                    } else if (Configuration.isMaxwellConnected()) {

                        // Connected and logged in: the same swap and map reset, without a toast.
                        try {
                            // Swapping new cursor
                            contactAdapter.swapCursor(data);

                            if (mCurrentData != null && !mCurrentData.isClosed() && mCurrentData != data) {
                                mContactIDList = new HashMap<>();
                            }

                            mCurrentData = data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.string_no_connection_maxwell));
                    }
                }
                // The terminal's rows are merged again under the new phone rows.
                loadIridiumContacts();

                /*
                 * If the list fragment is shown in two panes, clear the current selection.
				 */
                if (mIsTwoPaneLayout) {
                    onSelectionCleared();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * When the loader's data goes away both adapters let go of it, since either one may be showing
     * it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        L.print(0, "AllContactsList", "Loader.onLoaderReset");

        if (loader.getId() == 1) {

            if (contactAdapter != null) {
                contactAdapter.swapCursor(null);
            }

            if (deleteAdapter != null) {
                deleteAdapter.swapCursor(null);
            }

        }
    }

    /**
     * Converts the theme's listPreferredItemHeight into pixels with the display's metrics, e.g. a
     * 64dp value at density 2 gives 128.
     */
    @SuppressWarnings("unused")
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        if (getActivity() != null) {
            // Resolve list item preferred height theme attribute into typedValue
            getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        }

        // Create a new DisplayMetrics object
        final DisplayMetrics metrics = new DisplayMetrics();
        // Populate the DisplayMetrics
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Return theme value based on DisplayMetrics
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * Decodes a contact photo scaled toward imageSize by imageSize pixels; returns null when the
     * fragment is detached, the photo file is missing or no descriptor opens.
     */
    private Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
        if (!isAdded() || getActivity() == null) {
            return null;
        }

        AssetFileDescriptor afd = null;

        try {
            Uri thumbUri;
            // When Utils.hasHoneycomb() is true photoData is parsed as a full uri; otherwise it is
            // taken as a contact id and the contact's photo directory path is appended.
            if (Utils.hasHoneycomb()) {
                thumbUri = Uri.parse(photoData);
            } else {
                final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                thumbUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            // Opened read-only; the finally block closes it whether decoding returns a bitmap,
            // returns null or throws.
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");

            FileDescriptor fd = null;
            if (afd != null) {
                fd = afd.getFileDescriptor();
            }

            if (fd != null) {
                return ImageLoader.decodeSampledBitmapFromDescriptor(fd, imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {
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
     * Returning false leaves submit handling to the SearchView; filtering already happens as the
     * text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        L.print(2, TAG, "Contact filter query: " + query);
        return false;
    }

    /**
     * Each change starts an asynchronous filter whose result arrives later through runQuery and
     * changeCursor, so notifyDataSetChanged here only redraws the cursor already shown.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        L.print(2, TAG, "Contact filter query text changed: " + newText);

        if (mCurrentData != null) {
            L.print(2, TAG, "Searchview 1 -> mCurrentData closed: " + mCurrentData.isClosed());
        } else {
            L.print(2, TAG, "Searchview 1 -> mCurrentData is null");
        }

        // Null or empty text filters with "", which runQuery turns into "%%", so the full list
        // comes back.
        if (TextUtils.isEmpty(newText)) {
            contactAdapter.getFilter().filter("");
            contactAdapter.notifyDataSetChanged();
        } else {

            contactAdapter.getFilter().filter(newText);
            contactAdapter.notifyDataSetChanged();
        }

        if (mCurrentData != null) {
            L.print(2, TAG, "Searchview 2 -> mCurrentData closed: " + mCurrentData.isClosed());
        }

        return false;
    }

    /**
     * Alert to delete user contact
     */
    public AlertDialog showAlert(String title, String message, final String[] contactIds) {

        // Builds a non-cancelable confirm dialog; contactIds must hold numeric strings that fit an
        // int, because OK parses each one with Integer.parseInt and a bad id throws.
        AlertDialog.Builder obj_alert = new AlertDialog.Builder(getActivity());
        obj_alert.setTitle(title);
        obj_alert.setMessage(message);
        obj_alert.setCancelable(false);
        // Cancel keeps delete mode and the current selection, and only brings the search view
        // back.
        obj_alert.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
            searchView.setVisibility(View.VISIBLE);

        });
        obj_alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            L.print(0, "AllContactsList", "mContactManager.deleteContactById");
            // Delete selected contacts
            if (getActivity() != null) {
                // Contacts are deleted one at a time in array order through a new ContactManager,
                // only while an activity is attached.
                mContactManager = new ContactManager();

                for (String contactId : contactIds) {
                    mContactManager.deleteContactById(getActivity(), Integer.parseInt(contactId));
                }
            }

            /*
             * Hide the delete layout, reset the selection and reload iridium contacts
             */
            setListAdapter(contactAdapter);
            deleteLinearLayout.setVisibility(View.GONE);
            mContactsIdsToDelete = new ArrayList<>();
            searchView.setVisibility(View.VISIBLE);
            // After the same reset the cancel button does, IridiumContactLoader fetches and merges
            // the list again.
            new IridiumContactLoader().execute();
        });
        return obj_alert.create();
    }


    /**
     * Handles the two delete bar buttons; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnConDeleteCancel:

                // Cancel returns to the normal adapter and discards the selection.
                setListAdapter(contactAdapter);
                deleteLinearLayout.setVisibility(View.GONE);
                mContactsIdsToDelete = new ArrayList<>();
                searchView.setVisibility(View.VISIBLE);

                L.print(1, TAG, "Delete cursor size: " + deleteAdapter.getCount());
                break;

            case R.id.btnConDeleteConfirm:
                // Confirm asks only when at least one id is checked; otherwise a toast says
                // nothing is selected.
                if (mContactsIdsToDelete != null && mContactsIdsToDelete.size() > 0) {
                    // Converting Arraylist to String[]
                    String[] contactIds = new String[mContactsIdsToDelete.size()];
                    // toArray fills the presized array, so the dialog gets one string per checked
                    // contact, in the order they were checked.
                    AlertDialog alertDialog = showAlert("Delete", "Do you want to delete?", mContactsIdsToDelete.toArray(contactIds));
                    alertDialog.show();
                } else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getActivity(), getString(R.string.toast_contact_empty_delete));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Merges both cursors, skipping any cursor that is null or closed
     */
    private Cursor mergeCursors(Cursor cur1, Cursor cur2) {

        L.print(0, "AllContactsList", "mergeCursors()");

        // Either cursor is returned alone when the other is null or closed, and both null gives
        // null. With both open, MergeCursor lists all of cur1's rows before cur2's, e.g. 40 loader
        // rows, then 3 ContactModel rows at positions 40 to 42.
        Cursor[] cursors = new Cursor[2];

        if (cur1 == null || cur1.isClosed()) {
            return cur2;
        } else {
            cursors[0] = cur1;
        }

        if (cur2 == null || cur2.isClosed()) {
            return cur1;
        } else {
            cursors[1] = cur2;
        }
        return new MergeCursor(cursors);
    }

    /**
     * Get iridium phone contacts, by setting custom cursor for custom adapter, merging both cursor
     * to populate both iridium and phone contacts
     */
    private void loadIridiumContacts() {
        L.print(0, "AllContactsList", "loadIridiumContacts()");

        if (getContext() != null) {

            // Reads the locally stored list through ContactModel; this runs after every loader
            // delivery and after each IridiumContactLoader run.
            ContactModel contactModel = new ContactModel(getActivity());
            Cursor cursor = contactModel.getIridiumContactList();

            if (cursor != null && !cursor.isClosed()) {

                // A non-empty ContactModel cursor is merged after mCurrentData; with mCurrentData
                // null or closed, the ContactModel rows are shown alone.
                if (cursor.getCount() > 0) {

                    // Merging iridium and phone contacts
                    if (mCurrentData != null) {
                        L.print(2, TAG, "loadIridiumContacts -> mCurrentData closed: " + mCurrentData.isClosed());
                    }
                    Cursor contactCursor = mergeCursors(mCurrentData, cursor);

                    // Populating merged cursor
                    contactAdapter.swapCursor(contactCursor);
                    // The Iridium rows merged before are no longer shown, so their cursor is closed.
                    if (mIridiumCursor != null) {
                        mIridiumCursor.close();
                    }
                    mIridiumCursor = cursor;

                    // Run on ui thread used to update listview
                    Activity activity = getActivity();

                    if (activity != null) {
                        // Installs contactAdapter as the list adapter again on the UI thread,
                        // replacing deleteAdapter if that was set.
                        activity.runOnUiThread(() ->
                                // Listview adapter
                                setListAdapter(contactAdapter));

                    }

                } else if (contactAdapter != null && contactAdapter.getCount() == 0) {

                    // Run on ui thread used to update listview
                    Activity activity = getActivity();

                    // With no ContactModel rows and an empty list, the current search text is
                    // applied again, so the loader rows are queried once more through runQuery.
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            // Listview contacts filter
                            contactAdapter.getFilter().filter(searchView.getQuery());
                            contactAdapter.notifyDataSetChanged();
                        });

                    }
                }
                // An empty Iridium cursor is not merged, so it is closed at once.
                if (cursor != mIridiumCursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * IridiumContactLoader class to load iridium contacts
     */
    private class IridiumContactLoader extends AsyncTask<Void, Void, MatrixCursor> {

        private IridiumContactLoader() {
        }

        /**
         * Shows a non-cancelable wait dialog before the network call, stored in pDialog so
         * onPostExecute can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FragmentActivity activity = getActivity();

            if (activity != null) {
                // Progress dialog while calling iridium contact webservice
                pDialog = new ProgressDialog(activity);
                pDialog.setMessage(getString(R.string.dialog_please_wait));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                // Progress dialog font size for 7inch tablet focus
                TextView pDialogmessageView = pDialog.findViewById(Resources.getSystem()
                        .getIdentifier("message", "id", "android"));
                // The message text size is 22 when the screen_type resource names the seven-inch
                // tablet layout and 15 otherwise; the view is found through the platform's own
                // message id.
                float fontSize = getString(R.string.screen_type).equals("7-inch-tablet") ? 22 : 15;
                pDialogmessageView.setTextSize(fontSize);
            }
        }

        /**
         * Runs off the UI thread and fetches the remote list only while Configuration reports the
         * connection; failures are caught so onPostExecute still runs. The result is always null,
         * and onPostExecute does not use it.
         */
        @Override
        protected MatrixCursor doInBackground(Void... params) {

            L.print(0, "AllContactsList", "IridiumContactLoader.doInBackground()");

            // Iridium contact webservice request only for maxwell device connection
            if (Configuration.isMaxwellConnected()) {
                GetIridiumContactList iridiumContactWebService = new GetIridiumContactList(getActivity());

                try {
                    // Iridium contact in background using network request
                    iridiumContactWebService.getContactList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Back on the UI thread: closes the dialog, then reads ContactModel again and merges it,
         * whether or not the fetch succeeded.
         */
        @Override
        protected void onPostExecute(final MatrixCursor matrixCursor) {
            L.print(0, "AllContactsList", "IridiumContactLoader.onPostExecute()");

            if (pDialog != null) {
                pDialog.dismiss();
            }

            // Display iridium contacts by merging iridium and phone
            // contacts
            loadIridiumContacts();
        }
    }

    /**
     * Handles contact adapter with custom listview design to show phone and iridium contact,
     * it includes AlphbetIndexer inheridted class to show section letter of alphabet
     */
    private class ContactsAdapter extends CursorAdapter implements SectionIndexer {

        /**
         * Maps sections to list positions using the cursor column at index 4 and the alphabet
         * string; it follows whatever cursor swapCursor receives.
         */
        private AlphabetIndexer mAlphabetIndexer;

        private LayoutInflater mInflater; // Stores the layout inflater

        /**
         * Letter of the most recently bound row, or "Iridium" after a ContactModel row; bindView
         * compares each new row with it.
         */
        private String indexChar;

        /**
         * Contact list item constructor
         */
        public ContactsAdapter(Context context) {
            // Starts with no cursor and flags 0, so the adapter neither requeries on its own nor
            // registers a content observer; new rows arrive only through swapCursor and
            // changeCursor.
            super(context, null, 0);
            L.print(0, "AllContactsList", "ContactsAdapter.ContactsAdapter");

            // Instantiates a layout inflater
            mInflater = LayoutInflater.from(context);
            mAlphabetIndexer = new AlphabetIndexer(null, 4, getString(R.string.alphabet));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflate contact list item layout
            final View view = mInflater.inflate(R.layout.contact_list_item, parent, false);

            // The holder keeps the looked-up views, so bindView, which runs for every recycled
            // row, does not search the layout again.
            final ViewHolder holder = new ViewHolder();

            // Main contact name, phone & fav
            holder.text1 = view.findViewById(android.R.id.text1);
            holder.text2 = view.findViewById(android.R.id.text2);

            // Contact index letter heading
            holder.index = view.findViewById(R.id.index);

            // Iridium contact phone number
            holder.textPhoneNumber = view.findViewById(R.id.textPhoneNumber);
            holder.textContactType = view.findViewById(R.id.textContactType);
            holder.textContactId = view.findViewById(R.id.textContactId);

            // Contact photo image
            holder.icon = view.findViewById(android.R.id.icon);

            // Stores to tag values for OnItemClickListener & Contacts Loader callbacks
            view.setTag(holder);
            return view;
        }

        /**
         * Fills a row by column index: 0 is the id, 1 the type, 2 the display name and 3 the photo
         * uri. An index header shows only on the row whose id mContactIDList stores for its
         * letter.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {


            final ViewHolder holder = (ViewHolder) view.getTag();
            // contact photo
            String uri = cursor.getString(3);
            // column displayname
            String displayName = cursor.getString(2);
            // column contact type
            String contactType = cursor.getString(1);

            holder.text1.setText(displayName);

            // For ContactModel rows the first contact_id bound is stored under the key "Iridium",
            // and only the row with that id shows the "Iridium" header; contactType must be
            // non-null here.
            if (contactType.equals("Iridium")) {
                indexChar = "Iridium";

                if (!mContactIDList.containsKey(indexChar)) {
                    mContactIDList.put(indexChar,
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("contact_id"))));
                }
                boolean isIridium;
                isIridium = mContactIDList.containsKey(indexChar) && mContactIDList.get(indexChar)
                        .toString().equals(cursor.getString(cursor.getColumnIndex("contact_id")));

                if (isIridium) {
                    holder.index.setText(indexChar);
                    holder.index.setVisibility(View.VISIBLE);
                } else {
                    holder.index.setText(indexChar);
                    holder.index.setVisibility(View.GONE);
                }
                // The phone number, type and id go into views that onItemClick reads back.
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                // iridium fav value cursor only
                String fav = cursor.getString(cursor.getColumnIndex("is_favourite"));

                holder.textPhoneNumber.setText(phoneNumber);
                holder.textContactType.setText(contactType);
                holder.textContactId.setText(cursor.getString(cursor.getColumnIndex("contact_id")));
                holder.text2.setText(fav);

            } else {
                holder.text1.setText(displayName);
                holder.textContactType.setText(contactType);

                // dont set indexChar as null as null is loaded after first item
                if ((indexChar == null && displayName != null)
                        || (indexChar != null && displayName != null && !indexChar.equals(
                        displayName.substring(0, 1).toUpperCase(Locale.US)))) {
                    // Binding top-down over Alice (id 7), Andy (id 9) and Bob (id 3): Alice sets A
                    // to 7; Andy keeps the letter A, so nothing is stored; Bob changes the letter
                    // and stores B to 3. Existing keys are never overwritten.
                    indexChar = displayName.substring(0, 1).toUpperCase(Locale.US);

                    if (!mContactIDList.containsKey(indexChar)) {
                        mContactIDList.put(indexChar, cursor.getInt(0));
                    }
                }

                // The letter is recomputed for every row; a null name gives an empty key, and the
                // check below then hides the header.
                indexChar = displayName != null ? displayName.substring(0, 1).toUpperCase(Locale.US) : "";

                // The stored Integer is unboxed and compared with the row id by value; in the
                // example Alice (7) and Bob (3) show their headers and Andy (9) hides his.
                if (displayName != null && mContactIDList.get(
                        displayName.substring(0, 1).toUpperCase(Locale.US)) != null
                        && mContactIDList.containsKey(indexChar) && mContactIDList.get(
                        displayName.substring(0, 1).toUpperCase(Locale.US)) == cursor.getInt(0)) {
                    indexChar = displayName.substring(0, 1).toUpperCase(Locale.US);
                    holder.index.setText(indexChar);
                    holder.index.setVisibility(View.VISIBLE);
                } else {
                    holder.index.setVisibility(View.GONE);
                }
            }

            // Glide loads the photo uri into the icon, showing the placeholder until it arrives
            // and caching both the source and the resized image on disk.
            Glide.with(context)
                    .load(uri)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_contact_picture_holo_light))
                    .into(holder.icon);
        }

        /**
         * The indexer is pointed at the new cursor first; any exception from the swap in
         * CursorAdapter yields null in place of the previous cursor.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            L.print(0, "AllContactsList", "ContactsAdapter.swapCursor======================================");
            mAlphabetIndexer.setCursor(cursor);

            try {
                return super.swapCursor(cursor);
            } catch (final Exception e) {
                return null;
            }
        }

        /**
         * Result of the latest filter query, closed when the next filter result replaces it.
         */
        private Cursor mFilterCursor;

        @Override
        public void changeCursor(Cursor cursor) {
            // The filter's rows are swapped in, so the loader's cursor stays open and keeps its change notices.
            // The previous filter result is closed once it is replaced.
            swapCursor(cursor);
            // E.g. typing "a" then "an": the "%an%" cursor is swapped in and the "%a%" one is
            // closed; the same cursor delivered twice is not closed.
            if (mFilterCursor != null && mFilterCursor != cursor) {
                mFilterCursor.close();
            }
            mFilterCursor = cursor;
        }

        /**
         * Reports 0 while the cursor is null or closed, so the ListView never reads a closed
         * cursor; exceptions also give 0.
         */
        @Override
        public int getCount() {
            try {
                if (getCursor() != null && !getCursor().isClosed()) {
                    return super.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public Object[] getSections() {
            L.print(0, TAG, "ALPHABETINDEXER getSections() = " + mAlphabetIndexer.getSections().length);
            return mAlphabetIndexer.getSections();
        }

        /**
         * Section lookups return 0 without an open cursor instead of asking the indexer.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getPositionForSection(sectionIndex);
            }
            L.print(0, TAG, "getPositionForSection, ALPHABETINDEXER NULL");
            return 0;
        }

        /**
         * Maps a row position back to its section, or 0 without an open cursor.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mAlphabetIndexer.getSectionForPosition(position);
            }
            L.print(0, TAG, "getPositionForSection, ALPHABETINDEXER NULL");
            return 0;
        }

        /**
         * View Holder object to load items for contact list item
         */
        private class ViewHolder {
            TextView text1;
            TextView text2;
            TextView index;
            TextView textPhoneNumber;
            TextView textContactType;
            TextView textContactId;
            AppCompatImageView icon;
        }
    }

    /**
     * Handles contact delete option adapter, it includes custom contact hidden list item delete options
     */
    private class DeleteContactsAdapter extends CursorAdapter implements SectionIndexer {
        /**
         * Built like ContactsAdapter's indexer, with column 4 and the alphabet resource, for the
         * delete list.
         */
        private AlphabetIndexer mDeleteAlphabetIndexer;

        private LayoutInflater mInflater; // Stores the layout inflater

        /**
         * Letter of the last bound row in delete mode, kept apart from ContactsAdapter's.
         */
        private String indexChar;

        /**
         * Contact list item delete option constructor
         */
        public DeleteContactsAdapter(Context context) {
            // No cursor and no observer flags; rows arrive only when the popup's delete item swaps
            // in mCurrentData.
            super(context, null, 0);
            L.print(0, "AllContactsList", "DeleteContactsAdapter.DeleteContactsAdapter");

            // Instantiates a layout inflater
            mInflater = LayoutInflater.from(context);

            String alphabet = context.getString(R.string.alphabet);
            mDeleteAlphabetIndexer = new AlphabetIndexer(null, 4, alphabet);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            L.print(0, "AllContactsList", "DeleteContactsAdapter.newView");

            // Inflate the list item layout
            final View itemLayout = mInflater.inflate(R.layout.delete_contact_list_item, parent, false);

            // Creates a new ViewHolder in which to store handles to each view resource
            final ViewHolder holder = new ViewHolder();

            // Main contact name, phone & fav
            holder.text1 = itemLayout.findViewById(android.R.id.text1);
            holder.text2 = itemLayout.findViewById(android.R.id.text2);

            // Contact phone number
            holder.textPhoneNumber = itemLayout.findViewById(R.id.textPhoneNumber);
            holder.textContactType = itemLayout.findViewById(R.id.textContactType);

            // Contact index letter heading
            holder.index = itemLayout.findViewById(R.id.index);

            // Contact photo image
            holder.icon = itemLayout.findViewById(android.R.id.icon);

            // Checkbox whose clicks add or remove this row's id in mContactsIdsToDelete.
            holder.contactDelete = itemLayout.findViewById(android.R.id.checkbox);

            // Stores tag values for OnClickListener/Contacts Loader callbacks
            itemLayout.setTag(holder);
            return itemLayout;
        }

        /**
         * Sets the checkbox from mContactsIdsToDelete on every bind, because recycled row views
         * keep the previous row's checked state.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            L.print(0, "AllContactsList", "DeleteContactsAdapter.bindView");

            final ViewHolder holder = (ViewHolder) view.getTag();

            // Captured as final so the click listener below records this row's id; rebinding the
            // view to another row installs a new listener.
            final int contactId = cursor.getInt(0);
            final String uri = cursor.getString(3); // contact photo
            String displayName = cursor.getString(2); // column displayname

            if (mContactsIdsToDelete.contains(String.valueOf(contactId))) {
                holder.contactDelete.setChecked(true);
            } else {
                holder.contactDelete.setChecked(false);
            }

            // A click listener rather than a change listener is used, so the setChecked calls
            // above do not alter the selection list.
            holder.contactDelete.setOnClickListener(v -> {
                if (holder.contactDelete.isChecked()) {
                    mContactsIdsToDelete.add(String.valueOf(contactId));
                } else {
                    // Unchecking removes one stored string for this id; the indexOf check skips
                    // ids that are not in the list.
                    int contactListIndex = mContactsIdsToDelete.indexOf(String.valueOf(contactId));

                    if (contactListIndex != -1) {
                        mContactsIdsToDelete.remove(String.valueOf(contactId));
                    }
                }
            });

            holder.text1.setText(displayName);

            // Contact alphabet index letter
            if ((indexChar == null && displayName != null)
                    || (indexChar != null && displayName != null && !indexChar.equals(
                    displayName.substring(0, 1).toUpperCase()))) {
                // Headers use the shared mContactIDList with the same first-row-per-letter rule as
                // ContactsAdapter, but uppercase in the default locale.
                indexChar = displayName.substring(0, 1).toUpperCase();

                if (!mContactIDList.containsKey(indexChar)) {
                    mContactIDList.put(indexChar, cursor.getInt(0));
                }
            }

            // A null name leaves indexChar and the header view as they were.
            if (displayName != null) {
                indexChar = displayName.substring(0, 1).toUpperCase();

                if ((mContactIDList.get(displayName.substring(0, 1).toUpperCase())
                        != null) && mContactIDList.containsKey(indexChar) && mContactIDList
                        .get(displayName.substring(0, 1).toUpperCase()) == cursor.getInt(0)) {
                    indexChar = displayName.substring(0, 1).toUpperCase();
                    holder.index.setText(indexChar);
                    holder.index.setVisibility(View.VISIBLE);
                } else {
                    holder.index.setVisibility(View.GONE);
                }
            }

            holder.text2.setVisibility(View.VISIBLE);

            ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));

            Glide.with(context)
                    .load(uri)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_contact_picture_holo_light))
                    .into(holder.icon);
        }

        /**
         * Points the indexer at the new cursor; unlike ContactsAdapter, an exception from the swap
         * is not caught here.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            L.print(0, "AllContactsList", "DeleteContactsAdapter.swapCursor===============================");
            mDeleteAlphabetIndexer.setCursor(cursor);
            return super.swapCursor(cursor);
        }

        /**
         * Same guard as ContactsAdapter.getCount: 0 while the cursor is null or closed.
         */
        @Override
        public int getCount() {
            try {
                if (getCursor() != null && !getCursor().isClosed()) {
                    return super.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public Object[] getSections() {
            return mDeleteAlphabetIndexer.getSections();
        }

        /**
         * Returns 0 without an open cursor instead of asking the indexer.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mDeleteAlphabetIndexer.getPositionForSection(sectionIndex);
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (getCursor() != null && !getCursor().isClosed()) {
                return mDeleteAlphabetIndexer.getSectionForPosition(position);
            }
            return 0;
        }

        /**
         * View holder object to show delete contact list item
         */
        private class ViewHolder {
            TextView text1;
            TextView text2;
            TextView index;
            TextView textPhoneNumber;
            TextView textContactType;
            AppCompatImageView icon;
            CheckBox contactDelete;
        }
    }
}
