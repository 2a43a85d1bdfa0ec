/*
 * Supplies rows for a list of Contact objects by inflating the layout given to the constructor,
 * reusing a recycled view when the list offers one. The row is returned as inflated, with no
 * contact data written into it.
 */
package com.lanveza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanveza.data.Contact;

import java.util.ArrayList;

/**
 *ContactsActivity List View Adapter
 */
public class ContactListViewAdapter extends ArrayAdapter<Contact> {
    int resLayout;
    Context context;
    View row;
    ArrayList<Contact> selectedContact;

    public ContactListViewAdapter(Context context, int textViewResourceId,
                                  ArrayList<Contact> objects) {
        super(context, textViewResourceId, objects);
        this.selectedContact = objects;
        resLayout = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false lets the layout take the parent's layout parameters
            // without adding the row to it; the list adds the row itself.
            row = inflater.inflate(resLayout, parent, false);
        }

        Contact conSelected = selectedContact.get(position);

        return row;
    }
}
