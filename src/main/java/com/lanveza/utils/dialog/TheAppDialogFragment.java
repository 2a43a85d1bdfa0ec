/*
 * Shows one of two non-cancelable, title-less dialogs chosen by an integer id: 1 gives an SOS
 * notice and 2 gives a EULA list. Both dialogs have a don't-show-again switch and an OK button,
 * which dismisses the dialog and reports the switch state and the id to onSubmitListener. The id
 * is also stored in the arguments. The listener is either assigned to the public field or taken
 * from the host activity when the activity implements the interface.
 */
package com.lanveza.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanveza.R;

import vn.luongvo.widget.iosswitchview.SwitchView;

public class TheAppDialogFragment extends DialogFragment {

    /**
     * -1 means no id; any id other than 1 or 2 yields a dialog with no layout set.
     */
    private int dialogId = -1;

    public onSubmitListener mListener;

    public interface onSubmitListener {
        void setOnSubmitListener(Boolean isChecked, Integer dialogId);
    }

    public TheAppDialogFragment() { }
    /**
     * The id is also kept in the arguments, so a fragment recreated by the system through the
     * empty constructor gets it back.
     */
    public TheAppDialogFragment(int dialog_Id) {
        dialogId =dialog_Id;
        Bundle arguments = new Bundle();
        arguments.putInt("dialogId", dialog_Id);
        setArguments(arguments);
    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        // No dialog is built when there is no host activity or the activity is finishing.
        if (activity == null ||  activity.isFinishing() )
            return null;
        else {
            // A recreated fragment takes its id from the arguments and reports to the activity
            // that now hosts it.
            if (getArguments() != null)
                dialogId = getArguments().getInt("dialogId", -1);
            if (mListener == null && activity instanceof onSubmitListener)
                mListener = (onSubmitListener) activity;
            // setCancelable(false) means only the OK button closes the dialog.
            final Dialog dialog = new Dialog(getActivity(), R.style.AppBaseTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            if (dialogId == 1) {
                dialog.setContentView(R.layout.sos_popup_layout);
                dialog.show();
                SwitchView dontShowNext = dialog.findViewById(R.id.swDontShowAgain);
                Button okButton = dialog.findViewById(R.id.btn_ok);
                okButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Reports the switch state after dismissing; for id 1, OK needs no scrolling
                    // first.
                    mListener.setOnSubmitListener(dontShowNext.isChecked(), dialogId);
                });
            } else if (dialogId == 2) {
                dialog.setContentView(R.layout.eula_popup_layout);
                dialog.show();
                final SwitchView dontShowNext = dialog.findViewById(R.id.swDontShowAgain);
                ListView eulaListView = dialog.findViewById(R.id.terms_list);
                // Two rows: the EULA text from resources, followed by an empty row.
                String[] eulaFileListArray = new String[]{getResources().getString(R.string.eula_string), ""};
                EulaAdapter adapter = new EulaAdapter(getActivity(), R.layout.list_row, eulaFileListArray);
                eulaListView.setAdapter(adapter);
                Button okButton = dialog.findViewById(R.id.btn_ok);
                okButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    mListener.setOnSubmitListener(dontShowNext.isChecked(), dialogId);
                });
                eulaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Enables the switch once the last row is visible. With two rows (first 0,
                        // visible 2, total 2) this happens as soon as both rows fit on screen;
                        // nothing here disables the switch again.
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0)) {
                            //reached at the end
                            dontShowNext.setEnabled(true);
                        }
                    }
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) { }
                });
            }
            return dialog;
        }
    }

    /**
     * Renders each EULA string as HTML in a freshly inflated list_row; convertView is not reused.
     */
    private class EulaAdapter extends ArrayAdapter<String> {
        String[] eula;

        public EulaAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.eula = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.list_row, parent, false);
            TextView titleTextView = row.findViewById(R.id.title);
            titleTextView.setText(Html.fromHtml(eula[position]));
            return row;
        }
    }


}
