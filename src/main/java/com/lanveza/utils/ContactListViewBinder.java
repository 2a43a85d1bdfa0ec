package com.lanveza.utils;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**This class used to set textview value for given listview and text value to ListView on ContactsActivity screen
 *
 */
public class ContactListViewBinder implements SimpleCursorAdapter.ViewBinder {

	Context context;
	int txtContactNameId;
	/**
	 * Constructor to set ContactName TextView ID and context object
	 */
	public ContactListViewBinder(Context context,int txtContactNameId) {
		this.context = context;
		this.txtContactNameId = txtContactNameId;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		if(view.getId() == txtContactNameId){
			String contact_name = cursor.getString(columnIndex);
			
			//To set contact name on textview 
			TextView txtContactName = (TextView)view;
			txtContactName.setText(contact_name);
			return true;
		}
		return false;
	}

}
