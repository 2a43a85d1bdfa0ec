/*
 * Shows a contacts list layout and, acting as ContactsListFragment's listener, opens
 * ContactInfoActivity for the picked contact.
 */
package com.lanveza.storage.contacts;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lanveza.R;

/**
 * Activity which displays a list of contacts.
 */
public class ContactsMainListActivity extends FragmentActivity
        implements ContactsListFragment.OnContactsInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        getResources().getBoolean(R.bool.has_two_panes);
    }

    @Override
    public void onContactSelected(Uri contactUri) {
        // The contact's id from contactUri is passed on as ContactInfoActivity reads it.
        Intent intent = new Intent(this, ContactInfoActivity.class);
        intent.putExtra("contactType", "Phone");
        // parseId reads the numeric last path segment, so a Uri ending in 7 sends contactId 7.
        intent.putExtra("contactId", ContentUris.parseId(contactUri));
        startActivity(intent);
    }

    @Override
    public void onSelectionCleared() {
    }

}
