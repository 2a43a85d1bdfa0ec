/*
 * Advanced settings screen built on AppsPreferenceActivity: it adds a toolbar above the preference
 * list, loads the preference XML and fills in the inherited top status banner. When
 * Configuration.isWiFiSettingChnaged is true on resume, it asks whether to restart. On yes it runs
 * RestartMaxwellLoader, which sends a system task in the background behind a progress dialog and
 * shows a toast for any error code other than -1 or 0. The flag is cleared in onCreate and again
 * after the dialog is shown, so each change prompts once.
 */
package com.lanveza.settings.advance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.PerformTask;

public class AdvanceSettings extends AppsPreferenceActivity {

    /**
     * Shared with the loader: created in onPreExecute only when null and reset to null in
     * onPostExecute, so one progress dialog exists per run.
     */
    public ProgressDialog pDialog;
    /**
     * Holds the running loader and is cleared again in onPostExecute.
     */
    public RestartMaxwellLoader mRestartMaxwellLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Climbs three parents from the framework list view to reach the LinearLayout that holds
        // it; inserting the toolbar at index 0 places it above the list.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        // Cleared on creation so a value left over from earlier doesn't prompt a restart on the
        // first onResume.
        Configuration.isWiFiSettingChnaged = false;
        try {
            setTitle(R.string.string_menu_advance_setting);
            addPreferencesFromResource(R.xml.pref_advance_settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            setBannerLayout((LinearLayout) findViewById(R.id.layoutSettingsTopStatusBar), getString(R.string.string_menu_advance_setting));
            // The flag is cleared right after showing, so the dialog appears once per change
            // rather than on every resume.
            if (Configuration.isWiFiSettingChnaged) {
                createMaxwellRestartDialog().show();
                Configuration.isWiFiSettingChnaged = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private Dialog createMaxwellRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.maxwell_restart_dialog_title);
        builder.setMessage(R.string.maxwell_restart_confirmation_message);
        // Each press builds a fresh AsyncTask, since one instance can execute only once.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            mRestartMaxwellLoader = new RestartMaxwellLoader();
            mRestartMaxwellLoader.execute();
        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    private class RestartMaxwellLoader extends AsyncTask<Void, Void, PerformTaskResponse> {
        private PerformTaskResponse pResponse;
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog == null) {
                pDialog = new ProgressDialog(AdvanceSettings.this);
                pDialog.setMessage(getString(R.string.dialog_rebooting));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                // Looks up the platform's "message" TextView inside the dialog, which only exists
                // after show(). The size is 22 when the screen_type resource reads "7-inch-tablet"
                // and 15 otherwise.
                TextView messageTextView = pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android"));
                messageTextView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet")? 22 : 15);
            }
        }

        @Override
        protected PerformTaskResponse doInBackground(Void... params) {
            try {
                // Starts from error -1; the task is sent only when connected, and if sending
                // throws, that -1 response is what gets returned.
                pResponse = new PerformTaskResponse(-1);
                if(Configuration.isMaxwellConnected())
                    pResponse = new PerformTask(new Task("0", "module", "system", "")).performTask();
            } catch(Exception ex){  }
            return pResponse;
        }

        @Override
        protected void onPostExecute(PerformTaskResponse result) {
            try {
                // Nulling the dialog lets the next run's onPreExecute build and show a new one.
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                if (result != null) {
                    // Both -1 (not connected or the send threw) and 0 take the no-toast path; any
                    // other code toasts the response's error message.
                    if (result.getError() == -1 || result.getError() == 0) {
                        int responseCode = result.getTaskResults().getResponseCode();
                    } else {
                        ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), result.getErrorMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRestartMaxwellLoader = null;
        }
    }
}
