/*
 * Renders read-only message rows from a list of field maps into the message_listitem layout.
 * getView reuses row views through a tagged holder and fills the name and time. It then styles the
 * row by read_flag and picks the body text by sent_flag. The two try blocks are separate, so a bad
 * name or time field does not stop the styling and body from being set.
 */
package com.lanveza.storage.message;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.model.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListAdapter extends ArrayAdapter<HashMap<String, Object>> {

	Context mContext;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> messageList;
	/**
	 * Holds the most recently bound row and is reassigned on each getView call, not kept per row.
	 */
	ViewHolder viewHolder;
	
	public MessageListAdapter(Context context, int resourceId, ArrayList<HashMap<String, Object>> messageList, LayoutInflater inflater) {
		super(context, resourceId, messageList);
		this.mContext = context;
		this.messageList = messageList;
		this.inflater = inflater;
	}

	private class ViewHolder {
		TextView txtMsgName;
		TextView txtMsgDateTime;
		TextView txtMsgMessage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.txtMsgName = convertView.findViewById(R.id.txtMsgName);
			viewHolder.txtMsgDateTime = convertView.findViewById(R.id.txtMsgDateTime);
			viewHolder.txtMsgMessage = convertView.findViewById(R.id.txtMsgMessage);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			viewHolder.txtMsgName.setText(messageList.get(position).get("recipient_name").toString());
			viewHolder.txtMsgDateTime.setText(messageList.get(position).get("time").toString());
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An unparsable read_flag throws here, which also skips the body text below because
			// both sit in the same try. A value of -1 gets the grey background and the unread
			// description without changing text colours. Any other value not equal to UNREAD is
			// styled as read.
			if (Integer.parseInt(messageList.get(position).get("read_flag").toString()) != -1) {
				if (Integer.parseInt(messageList.get(position).get("read_flag").toString()) == MessageModel.UNREAD) {
					convertView.setBackgroundColor(Color.rgb(194, 194, 194));
					viewHolder.txtMsgMessage.setTextColor(Color.BLACK);
					viewHolder.txtMsgDateTime.setTextColor(Color.BLACK); //Talk-Back

					// Screen readers hear the time followed by the unread-message string; read
					// rows get the bare time.
					viewHolder.txtMsgDateTime.setContentDescription(messageList.get(position).get("time").toString()+" "+ mContext.getString(R.string.desc_unread_message));

				} else {
					convertView.setBackgroundColor(Color.WHITE);
					viewHolder.txtMsgMessage.setTextColor(Color.GRAY);
					viewHolder.txtMsgDateTime.setTextColor(Color.GRAY); //Talk-Back

					viewHolder.txtMsgDateTime.setContentDescription(messageList.get(position).get("time").toString());
				}
			} else {
				convertView.setBackgroundColor(Color.rgb(194, 194, 194));
				viewHolder.txtMsgDateTime.setContentDescription(messageList.get(position).get("time").toString()+" "+ mContext.getString(R.string.desc_unread_message));

			} 
			// A failed send shows a fixed failure string in place of the message body, so the
			// stored text is hidden for those rows.
			if (Integer.parseInt(messageList.get(position).get("sent_flag").toString()) == MessageModel.SENT_FAILED) {
				viewHolder.txtMsgMessage.setText(mContext.getString(R.string.string_message_failed));
			} else {
				viewHolder.txtMsgMessage.setText(messageList.get(position).get("message").toString());
			}
		}
		catch (Exception e2) {
			// The row is still returned with whatever was set before the failure.
			e2.printStackTrace();
		}

		return convertView;
	}

}
