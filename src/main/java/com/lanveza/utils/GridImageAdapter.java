/*
 * Supplies the nine cells of a home-screen icon grid to an AdapterView. The constructor fixes the
 * icon edge at one sixth of the screen width and picks a badge margin from the screen_type
 * resource. getView inflates or reuses the cell layout, applies those sizes, and switches on
 * position to set icon, label, badge visibility and content description. The counter list drives
 * the badges: entry 0 is the left badge and entry 2 the right badge of cell 6, and entry 1 is the
 * left badge of cell 8. The list is read on every getView, so changes to it appear when cells are
 * redrawn.
 */
package com.lanveza.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveza.R;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {
    /**
     * Icon edge in pixels; for example, a 1080 px wide screen gives 180 px square icons.
     */
    private final int width;
    private Context context;
    /**
     * Badge side margin in dp, scaled by density in getView, so 3 dp at density 2.0 becomes 6 px.
     * It is 0 when screen_type equals "7-inch-tablet", ignoring case.
     */
    private int margin;
    DisplayMetrics mDisplayMetrics;
    /**
     * Stored by reference; when non-null it needs at least three entries, because getView reads
     * indices 0, 1 and 2.
     */
    ArrayList<Integer> mNotificationCounter;

    public GridImageAdapter(Context _context, DisplayMetrics metrics, ArrayList<Integer> counter) {
        this.context = _context;
        mNotificationCounter = counter;
        width = metrics.widthPixels / 6;
        mDisplayMetrics = metrics;

        if (context.getString(R.string.screen_type).equalsIgnoreCase("7-inch-tablet")) {
            margin = 0;
        } else {
            margin = 3;
        }
    }

    @Override
    public int getCount() {
        // The grid size is fixed, and each position from 0 to 8 has a case in getView.
        return 9;
    }

    @Override
    public Object getItem(int pos) {
        // There are no backing item objects; a cell is identified by its position alone.
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Groups the badge views and their layout params found in one getView call; it is created on
     * every call and not set as the view's tag, so lookups repeat when a view is reused.
     */
    class ViewHolder {
        TextView textLabel;
        TextView textCounter;
        ImageView image;
        RelativeLayout inerLayout;
        TextView leftCounterView;
        TextView rightCounterView;
        RelativeLayout.LayoutParams leftCounterParams;
        RelativeLayout.LayoutParams rightCounterParams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflator = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when no recycled view is offered; the blank description is a placeholder
        // that every switch case replaces.
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.homescreen_buttons_layout, null);
            convertView.setContentDescription(" ");
        }
        TextView labelView = convertView.findViewById(R.id.grid_item_label);

        ImageView image = convertView.findViewById(R.id.grid_item_image);
        // Square params are rebuilt on every call, so recycled views also get the width-based
        // size.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, width);
        image.setLayoutParams(imageParams);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        holder.leftCounterView = convertView.findViewById(R.id.grid_inner_left_text);
        holder.leftCounterView.setContentDescription(" ");
        holder.leftCounterParams = (RelativeLayout.LayoutParams) holder.leftCounterView.getLayoutParams();
        // Insets the left badge from the left edge and the right badge from the right edge by
        // margin dp converted to pixels; this is reapplied on every call.
        holder.leftCounterParams.setMargins((int) (margin * mDisplayMetrics.density), 0, 0, 0);
        holder.leftCounterView.setLayoutParams(holder.leftCounterParams);

        holder.rightCounterView = convertView.findViewById(R.id.grid_inner_right_text);
        holder.rightCounterView.setContentDescription(" ");
        holder.rightCounterParams = (RelativeLayout.LayoutParams) holder.rightCounterView.getLayoutParams();
        holder.rightCounterParams.setMargins(0, 0, (int) (margin * mDisplayMetrics.density), 0);
        holder.rightCounterView.setLayoutParams(holder.rightCounterParams);

        // Spoken fragments for badge counts; they stay empty when a badge is hidden, so the
        // description only mentions visible counts.
        String leftToRead = "";
        String rightToRead = "";
        // Every case sets the visibility of both badges, because a recycled view may still show
        // badges from the cell it held before.
        switch (position) {
            case 1:
                image.setImageResource(R.drawable.ic_advanced_states);
                labelView.setText(context.getString(R.string.string_menu_advance_setting));
                convertView.setContentDescription(context.getString(R.string.desc_home_advance_setting));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;
            case 6:
                image.setImageResource(R.drawable.ic_call_states);
                labelView.setText(context.getString(R.string.string_menu_call));

                // Hidden when there is no list or the count is zero; counts above 99 show "99+",
                // so 150 displays "99+" while 42 displays "42".
                if (mNotificationCounter == null || mNotificationCounter.get(0) == 0) {
                    holder.leftCounterView.setVisibility(View.INVISIBLE);
                    holder.leftCounterView.setContentDescription("");
                } else {

                    if (mNotificationCounter.get(0) > 99) {
                        holder.leftCounterView.setText("99+");
                        leftToRead = "99+" + context.getString(R.string.desc_home_missedcall_counter);
                    } else {
                        holder.leftCounterView.setText(mNotificationCounter.get(0).toString());
                        leftToRead = mNotificationCounter.get(0).toString() + context.getString(R.string.desc_home_missedcall_counter);
                    }
                    holder.leftCounterView.setVisibility(View.VISIBLE);
                }

                // Only the right badge's visibility is set here, not its text, so it shows
                // whatever the layout holds; the voicemail phrase is added only when entry 2 is
                // non-zero.
                if (mNotificationCounter == null || mNotificationCounter.get(2) == 0) {
                    holder.rightCounterView.setVisibility(View.INVISIBLE);
                    holder.rightCounterView.setContentDescription("");
                } else {
                    rightToRead = context.getString(R.string.desc_home_voicemail_counter);
                    holder.rightCounterView.setVisibility(View.VISIBLE);
                }
                // Description order is missed-call fragment, cell name, then voicemail fragment;
                // empty fragments leave extra spaces.
                convertView.setContentDescription(leftToRead + " " + context.getString(R.string.desc_home_call) + " " + rightToRead);
                break;
            case 8:
                image.setImageResource(R.drawable.ic_message_states);
                labelView.setText(context.getString(R.string.string_menu_messaging));

                // Applies the same zero/99+ rule as the call cell, but to entry 1; the right badge
                // is never shown on this cell.
                if (mNotificationCounter == null || mNotificationCounter.get(1) == 0) {
                    holder.leftCounterView.setVisibility(View.INVISIBLE);
                } else {

                    if (mNotificationCounter.get(1) > 99) {
                        holder.leftCounterView.setText("99+");
                        leftToRead = "99+ " + context.getString(R.string.desc_home_newmessage_counter);
                    } else {
                        holder.leftCounterView.setText(mNotificationCounter.get(1).toString());
                        leftToRead = mNotificationCounter.get(1).toString() + " " + context.getString(R.string.desc_home_newmessage_counter);
                    }
                    holder.leftCounterView.setVisibility(View.VISIBLE);
                }
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                convertView.setContentDescription(leftToRead + " " +context.getString(R.string.desc_home_message));
                break;

            case 0:
                image.setImageResource(R.drawable.ic_settings_states);
                labelView.setText(context.getString(R.string.string_menu_settings));
                convertView.setContentDescription(context.getString(R.string.desc_home_setting));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                image.setImageResource(R.drawable.ic_help_states);
                labelView.setText(context.getString(R.string.string_menu_help));
                convertView.setContentDescription(context.getString(R.string.desc_home_help));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                image.setImageResource(R.drawable.ic_contacts_states);
                labelView.setText(context.getString(R.string.string_menu_contacts));
                convertView.setContentDescription(context.getString(R.string.desc_home_contacts));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;
            case 4:
                image.setImageResource(R.drawable.ic_sos_states);
                labelView.setText(context.getString(R.string.string_menu_sos));
                convertView.setContentDescription(context.getString(R.string.desc_home_sos));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;
            case 5:
                image.setImageResource(R.drawable.ic_twitter_states);
                labelView.setText(context.getString(R.string.string_menu_social_media)); // for just social media
                // Half alpha dims this cell's label; no other case sets alpha.
                labelView.setAlpha(0.5f);
                convertView.setContentDescription(context.getString(R.string.desc_home_twitter));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;

            case 7:
                image.setImageResource(R.drawable.ic_track_states);
                labelView.setText(context.getString(R.string.string_track_title));
                convertView.setContentDescription(context.getString(R.string.desc_home_track));
                holder.leftCounterView.setVisibility(View.INVISIBLE);
                holder.rightCounterView.setVisibility(View.INVISIBLE);
                break;
        }
        // Returns the view it filled, whether newly inflated or recycled.
        return convertView;
    }
}
