/*
 * Shows one chat message per row from a list of maps keyed "message_type", "time", "sent_flag" and
 * "message". Sent messages are pinned right with the time in the sent slot, and others are pinned
 * left with the time in the received slot. A sent row whose flag equals MessageModel.SENT_FAILED
 * also shows a failure button. Views are reused through a holder kept in each row's tag.
 */
package com.lanveza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.model.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;

//ArrayAdapter to display chat of a contact in ListView
public class ChatListAdapter extends ArrayAdapter<HashMap<String, Object>>{

	Context context;
	ArrayList<HashMap<String, Object>> messageList;
	/**
	 * Shared across calls: each getView call points it at the holder of the row being bound, so it
	 * only means something during that call.
	 */
	ViewHolder viewHolder;
	RelativeLayout.LayoutParams params;
	LayoutInflater inflater;


	public ChatListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, Object>> data, LayoutInflater inflater, String selectedFormatedNumber) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.messageList = data;
		this.inflater = inflater;
		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	}

	@Override
	public View getView(int position, View view, ViewGroup listView) {

		try{
			if(view==null){
				view = inflater.inflate(R.layout.chatmessage_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.txtReceiveTime = view.findViewById(R.id.txtReceivedTime);
				viewHolder.txtSentTime = view.findViewById(R.id.txtSentTime);
				viewHolder.txtMessage = view.findViewById(R.id.txtMessage);
				viewHolder.btnSentFailed = view.findViewById(R.id.btnSentFailed);
				view.setTag(viewHolder);

			}else{
				viewHolder = (ViewHolder) view.getTag();
			}

			// A fresh params object per row is needed because addRule accumulates: reusing one
			// would give a row both the right-parent and left-parent rules from earlier rows.
			params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.btnSentFailed.setVisibility(View.GONE);

			if(messageList.get(position).get("message_type").toString().equals("sent")){
				//Setting right align to text message if message send to contact
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				viewHolder.txtMessage.setLayoutParams(params);
				// A recycled row may still hold the other side's time, so the unused time view is
				// blanked; the received branch does the same for the sent time.
				viewHolder.txtReceiveTime.setText("");
				viewHolder.txtSentTime.setText(messageList.get(position).get("time").toString());
				// sent_flag must parse as an integer; 0 marks a failed send. The failure button is
				// hidden for every row above and only made visible here.
				if(Integer.parseInt(messageList.get(position).get("sent_flag").toString())==MessageModel.SENT_FAILED){
					viewHolder.btnSentFailed.setVisibility(View.VISIBLE);
				}

			}else{
				//Setting left align to text message if message receive from contact
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				viewHolder.txtMessage.setLayoutParams(params);
				viewHolder.txtSentTime.setText("");
				viewHolder.txtReceiveTime.setText(messageList.get(position).get("time").toString());
			}

			viewHolder.txtMessage.setText(messageList.get(position).get("message").toString());
			return view;

		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	private class ViewHolder{
		TextView txtSentTime;
		TextView txtReceiveTime, txtMessage;
		ImageButton btnSentFailed;
	}

}
