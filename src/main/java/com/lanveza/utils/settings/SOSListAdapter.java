/*
 * Adapts two parallel string lists into rows that each hold a title, a summary and a radio button,
 * and checks only the row at selectedIndex. getView reuses recycled rows through a ViewHolder kept
 * in the view tag. On every call it re-sets each row's check state and texts.
 */
package com.lanveza.utils.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanveza.R;

import java.util.ArrayList;

public class SOSListAdapter extends ArrayAdapter<String> {

	ViewHolder viewHolder;
	LayoutInflater inflater;
	ArrayList<String> textTitle;
	ArrayList<String> textSummary;
	Context mContext;
	/**
	 * -1 means no row is checked. setSelectedIndex only stores the value, so rows already drawn
	 * change once the list redraws them.
	 */
	int selectedIndex = -1;

	public SOSListAdapter(Context context, int resource, ArrayList<String> objects,
			ArrayList<String> objects1, LayoutInflater inflate) {

		super(context, resource, objects);

		this.mContext = context;
		this.textTitle = objects;
		this.textSummary = objects1;
		this.inflater = inflate;

	}

	public void setSelectedIndex(int ind) {
		selectedIndex = ind;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sos_spoken_language,
					null);
			viewHolder = new ViewHolder();
			viewHolder.txtTitle = (TextView) convertView
					.findViewById(R.id.custom_list_view_row_text_view_1);
			viewHolder.txtSummary = (TextView) convertView
					.findViewById(R.id.custom_list_view_row_text_view_2);
			viewHolder.rButton = (RadioButton) convertView
					.findViewById(R.id.custom_list_view_row_radio_button);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// Both branches set the check state because a recycled row may still carry another
		// position's check.
		if (selectedIndex == position) {

			viewHolder.rButton.setChecked(true);
		} else {
			viewHolder.rButton.setChecked(false);
		}

		// If the lists differ in length, get throws here. The exception is printed and the row
		// keeps whatever text it already had.
		try{
			viewHolder.txtTitle.setText(textTitle.get(position));
	        viewHolder.txtSummary.setText(textSummary.get(position));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}

	private class ViewHolder {

		TextView txtTitle;
		TextView txtSummary;
		RadioButton rButton;
	}
}
