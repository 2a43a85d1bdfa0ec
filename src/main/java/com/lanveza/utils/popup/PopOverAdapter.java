/*
 * Backs the popup list of connected users, one row for each entry returned by
 * BannerValues.getConnectedUser, padded with blank rows up to five. The constructor builds every
 * title and icon once. getView reads mConnectedUsers at the same position to show call-status
 * text, so the first rows of mItems and the user array share indexes, and any rows past the user
 * count are padding.
 */
package com.lanveza.utils.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.data.BannerValues;
import com.lanveza.data.ConnectedUsers;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.utils.NgnUriUtils;

public class PopOverAdapter extends BaseAdapter{

	private List<ActionItemText> mItems;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
    private ConnectedUsers [] mConnectedUsers;

    public PopOverAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = new ArrayList<>();
		mConnectedUsers = BannerValues.getConnectedUser();
		int x;
		String displayName;
		for(x=0;x<mConnectedUsers.length;x++){

			ConnectedUsers cUser = mConnectedUsers[x];
			// An empty display name or "0" adds no suffix; any other value becomes " (name)".
			if (cUser.getDisplayName().equals("") || cUser.getDisplayName().equals("0")){
				displayName = "";
			}else{
				displayName = " ("+cUser.getDisplayName() + ")";
			}

			String number;
			// Names containing "guest+" in any case show as "guest" plus the suffix, for example
			// display name "7" gives "guest (7)". Other users show NgnUriUtils.getDisplayName of
			// the name, and their display name is dropped.
			if (cUser.getName().toLowerCase().contains("guest+"))
				number = "guest"+ displayName;
			else
				number = NgnUriUtils.getDisplayName(cUser.getName());

			if (number.length() < 20)
				number =number ;

			mItems.add( new ActionItemText(mContext, number, BannerValues.getCallStatusImageID(cUser.getCallStatus())));

		}
		// Pad the list with blank rows up to five entries
		int size = mItems.size();
		// For example, 2 users means x runs 5, 4, 3 and adds 3 blank rows for a total of 5; 5 or
		// more users add none.
		for(x=5;x>size;x--){
			// Padding rows have an all-space title and icon id 0, so they show no icon.
			mItems.add( new ActionItemText(mContext, "                                                              ", 0));
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every call; convertView is ignored.
		View row = mLayoutInflater.inflate(R.layout.action_item, parent, false);

		ActionItemText item = (ActionItemText) getItem(position);

		ImageView imageView = row.findViewById(R.id.image);
		TextView titleView = row.findViewById(R.id.txtTitle);
		TextView callStatusView = row.findViewById(R.id.txtCallStatus);

        TextView dividerView = row.findViewById(R.id.divider);

        try {
            // Padding rows have no user, so their status is hidden. Status chars other than I, R
            // and A leave the layout's default text.
            if (mConnectedUsers.length > position){
                if (mConnectedUsers[position].getCallStatus() == 'I' ){
                    callStatusView.setText(mContext.getString(R.string.user_call_status_idle));
                }else if (mConnectedUsers[position].getCallStatus() == 'R' ){
                    callStatusView.setText(mContext.getString(R.string.call_status_ringing));
                }else if (mConnectedUsers[position].getCallStatus() == 'A' ){
                    callStatusView.setText(mContext.getString(R.string.user_call_status_busy));
                }

            }else{
                callStatusView.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e){
            // Any failure while reading the status hides the status field instead of breaking the
            // row.
            callStatusView.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
        // Only the fifth row (index 4) hides its divider; later rows keep theirs.
        if ((position+1) == 5)
            dividerView.setVisibility(View.INVISIBLE);

        if (item.getIcon() != null) {
			imageView.setImageDrawable(item.getIcon());
		}

		titleView.setText(item.getTitle());
		return row;
	}
}
