/*
 * Fills a list with one row per name/value pair taken from two parallel string lists, reusing row
 * views through a holder stored in each view's tag. The row count comes from the name list, and a
 * row whose value is empty shows "-" instead.
 */
package com.lanveza.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanveza.R;

import java.util.ArrayList;

/**
 * Adapter for About screen which displays App name and its value
 */
public class AboutListAdapter extends BaseAdapter {
    Activity context;

    /**
     * Parallel to mValues: entry i of each forms row i. The constructor replaces both with the
     * caller's lists, so mValues needs at least as many entries as this list, or getView fails at
     * that position.
     */
    ArrayList<String> mName = new ArrayList<String>();
    ArrayList<String> mValues = new ArrayList<String>();
    LayoutInflater inflater;

    public AboutListAdapter(Activity context, ArrayList<String> name,
                            ArrayList<String> value){
        this.context = context;
        this.mName = name;
        this.mValues = value;
        inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mName.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        // A new row is inflated and its two TextViews are cached in a ViewHolder tag; a recycled
        // row reuses that tag instead of looking the views up again.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.about_list_item, null);
            holder.txtName = convertView.findViewById(R.id.text1);
            holder.txtValues = convertView.findViewById(R.id.txtValues);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.txtName.setText(mName.get(position));
        holder.txtName.setVisibility(View.VISIBLE);

        holder.txtValues.setText(mValues.get(position));
        holder.txtValues.setVisibility(View.VISIBLE);

        if(mValues.get(position).equalsIgnoreCase(""))
            holder.txtValues.setText("-");

        return convertView;
    }
    public class ViewHolder{
        TextView txtName;
        TextView txtValues;
    }
}
