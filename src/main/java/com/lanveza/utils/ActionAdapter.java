package com.lanveza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveza.R;

/**
 * This class has method to initialize actionsheet adapter list
 */
public class ActionAdapter {

    /**
     * Static and overwritten by every new ActionListAdapter, so all instances inflate with the
     * context passed to the most recently created one.
     */
    private static Context appContext;

    public class ActionListAdapter extends BaseAdapter {

        private CharSequence[] elements;

        /**
         * The values array is kept by reference, not copied; later changes to it show after
         * notifyDataSetChanged.
         */
        public ActionListAdapter(Context c, CharSequence[] values) {
            super();
            elements = values;
            appContext = c;		//context of activity
        }

        @Override
        public int getCount() {
            return elements.length;
        }

        //Returns the number of elements, not the element at the position
        @Override
        public Object getItem(int position) {
            return elements.length;
        }

        /**Only notifies the adapter that its data changed; no item is removed
         * @param position --> position of the item
         */
        public void Remove(int position) {
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //This method to format and set the View on the screen
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LinearLayout listView = null;		//Layout view to be return

            if (view == null){
                //Inflate an XML layout definition into its corresponding View objects
                listView = (LinearLayout)((LayoutInflater)LayoutInflater.from(appContext)).inflate(R.layout.actionsheet, parent, false);

                TextView contactName =  listView.findViewById(R.id.txtName);		//get TextView from actionsheet
                // A leading tab indents each action label.
                contactName.setText("\t"+ elements[position]);

            }
            else {
                // A recycled row is reused as is; only its label text is replaced.
                listView =  (LinearLayout) view;

                TextView contactName =  listView.findViewById(R.id.txtName);		//get TextView from actionsheet
                contactName.setText("\t"+ elements[position]);

            }

            return listView;
        }
    }

}
