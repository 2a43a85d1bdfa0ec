/*
 * Backs a list where the user ticks message rows for deletion; each row is a map of fields.
 * getView fills each row from messageList and shows each checkbox from a boolean array indexed by
 * list position. Each row's click listener writes back into that same array. getAllCheckedItems
 * later reads the array and returns the ticked positions, so it reflects whatever the user ticked
 * up to that call. The clear, getItem, getItemId, getPosition, remove and notifyDataSetChanged
 * overrides only pass through to ArrayAdapter.
 */
package com.lanveza.storage.message;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.model.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageDeleteAdapter extends ArrayAdapter<HashMap<String, Object>> {
	Context mContext;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> messageList;
	/**
	 * One flag per row position, sized once from the list when the adapter is built; it lives
	 * outside the recycled row views so ticks survive scrolling.
	 */
	boolean[] checkBoxState ;
	/**
	 * Holds the row most recently bound; getView reassigns it on every call rather than keeping
	 * one per row.
	 */
	ViewHolder viewHolder;
	
	public void clear() {
		super.clear();
	}
	
	public HashMap<String, Object> getItem(int position) {
		return  super.getItem(position);
	}	
	
	public long getItemId(int position) {
		return  super.getItemId(position);
	}

	public int getPosition(HashMap<String, Object> item) {
		return super.getPosition(item);
	}

	
	public void remove(HashMap<String, Object> object) {
		super.remove(object);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public MessageDeleteAdapter(Context context, int resourceId, ArrayList<HashMap<String, Object>> messageList, LayoutInflater inflater) {
		super(context, resourceId, messageList);
		this.mContext = context;
		this.messageList = messageList;
		this.inflater = inflater;
		// All rows start unticked, since a new boolean array holds false in every slot.
		checkBoxState = new boolean[messageList.size()];
	}

	/**
	 * Cached on the row view with setTag, so a recycled row skips repeated findViewById lookups.
	 */
	private class ViewHolder {
		TextView txtName;
		TextView txtDateTime;
		TextView txtMessage;
		CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.deletemessage_listitem, null);


				viewHolder = new ViewHolder();
				viewHolder.txtName = convertView.findViewById(R.id.txtName);
				viewHolder.txtDateTime = convertView.findViewById(R.id.txtDateTime);
				viewHolder.txtMessage = convertView.findViewById(R.id.txtMessage);
				viewHolder.checkBox = convertView.findViewById(R.id.chkDeleteMessage);


				viewHolder.checkBox.setChecked(checkBoxState[position]);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
	
			viewHolder.txtName.setText(messageList.get(position).get("recipient_name").toString());
			viewHolder.txtDateTime.setText(messageList.get(position).get("time").toString());
			viewHolder.txtMessage.setText(messageList.get(position).get("message").toString());
		
			// read_flag is parsed from its string form; -1 only gets the grey background, leaving
			// text colours and content description untouched, and any other value that is not
			// UNREAD is styled as read.
			if (Integer.parseInt(messageList.get(position).get("read_flag").toString()) != -1) {
				if (Integer.parseInt(messageList.get(position).get("read_flag").toString()) == MessageModel.UNREAD) {
					convertView.setBackgroundColor(Color.rgb(194, 194, 194));
					viewHolder.txtMessage.setTextColor(Color.BLACK);
					viewHolder.txtDateTime.setTextColor(Color.BLACK);//Talk-Back

					// Screen readers hear the time followed by the unread-message string, while
					// read rows get the bare time.
					viewHolder.txtDateTime.setContentDescription(messageList.get(position).get("time").toString()+" "+ mContext.getString(R.string.desc_unread_message));
				} else {
					convertView.setBackgroundColor(Color.WHITE);
					viewHolder.txtMessage.setTextColor(Color.GRAY);
					viewHolder.txtDateTime.setTextColor(Color.GRAY); //Talk-Back

					viewHolder.txtDateTime.setContentDescription(messageList.get(position).get("time").toString());
				}
			} else {
				convertView.setBackgroundColor(Color.rgb(194, 194, 194));
			}


			// Set again on every bind, including recycled rows, so a reused view shows the state
			// of the position it now displays.
			viewHolder.checkBox.setChecked(checkBoxState[position]);

			// A new listener replaces the old one on each bind and captures this call's final
			// position, so a recycled checkbox writes into the slot of the row it now shows.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CheckBox cb = (CheckBox) v;
					boolean isChecked = cb.isChecked();

					checkBoxState[position] = isChecked;
				}
			});
		} catch (Exception e) {
			// A missing map key or a non-numeric read_flag lands here; the row is still returned,
			// filled only up to the failing step.
			System.out.println("MessageDeleteAdapter.getView() "+e);
		}
		
		return convertView;
	}
	
	/**
	 * Packs ticked positions densely: the key counts ticks from 0 and the value is the list
	 * position, so states {false, true, false, true} give 0→1 and 1→3. No ticks give an empty
	 * array, and any exception gives null.
	 */
	public SparseIntArray getAllCheckedItems() {
		try {	
			SparseIntArray positionArray = new SparseIntArray();
			int j = -1;
			for (int i = 0; i < checkBoxState.length; i++) {
				if (checkBoxState[i] == true) {
					j = j + 1;
					positionArray.put(j, i);
				}
			}
			return positionArray;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
