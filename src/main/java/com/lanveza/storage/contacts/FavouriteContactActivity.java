/*
 * Lists favourite contacts. On each resume with WRITE_CONTACTS granted, FavoritesContactsLoader
 * builds a MatrixCursor of phone favourites through ContactManager and hands it to the list
 * adapter. It adds a second source's favourites only when Wi-Fi, the connection flag and login in
 * Configuration are all set. Without the permission, a prompt replaces the list, and its button
 * requests both contact permissions, with the result returned in onActivityResult. Tapping a row
 * first checks the SIM state in Configuration, then opens ContactInfoActivity with extras read
 * from the row's views.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.User;
import com.lanveza.settings.general.SecuritySettings;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.ContactListViewBinder;
import com.lanveza.utils.L;

import me.tankery.permission.PermissionRequestActivity;

/**
 * Shows the list of contacts added as Favorites
 * 
 */
public class FavouriteContactActivity extends Activity {
	private static final String TAG = FavouriteContactActivity.class.getSimpleName();

	private ListView favouriteList;
	private SimpleCursorAdapter mAdapter;
	private ProgressDialog pDialog;
	/**
	 * Written by the background task and returned to onPostExecute, which gives it to the adapter.
	 */
	private MatrixCursor mMatrixCursor;
	private LinearLayout llContactPermissionRequired;
	/**
	 * Must match the code checked in onActivityResult.
	 */
	private static final int CONTACTS_PERMISSION_REQUEST_CODE = 24356;

	/**
	 * Reused for each tap; only the Intent for the latest tap is kept.
	 */
	private Intent intent;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		setUI();
	}

	/**
	 * Displays UI fields for Fav. Contacts and adds listener
	 */
	private void setUI() {
		
		favouriteList = findViewById(R.id.iridium_list);
		Button btnAllowContactPermission = findViewById(R.id.btnAllowContactPermission);
		llContactPermissionRequired = findViewById(R.id.llContactPermissionRequired);

		// Attach button click
		btnAllowContactPermission.setOnClickListener(view -> PermissionRequestActivity.start(
				FavouriteContactActivity.this,
				CONTACTS_PERMISSION_REQUEST_CODE,
				new String[]{ Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS },
				getString(R.string.contact_rationale_message),
				getString(R.string.contact_permanently_denied)
		));

		// Each column in cols fills the view at the same position in to, e.g. "details" fills
		// tv_details. The cursor also carries "_id", which supplies the id given to the click
		// listener.
		String[] cols = new String[] { "name", "photo", "details", "fav" };
		int[] to = new int[] { R.id.tv_name, R.id.iv_photo, R.id.tv_details,
				R.id.txtFav };

	
		// Starts with no cursor, so the list stays empty until onPostExecute supplies one.
		mAdapter = new SimpleCursorAdapter(getApplicationContext(),
				R.layout.lv_layout, null, cols, to,
				0);
		favouriteList.setAdapter(mAdapter);

		favouriteList.setOnItemClickListener((parent, view, position, id) -> {

            // A SIM state other than "ready" is checked first. Absent or unknown shows a notice,
            // and a PIN or PUK state shows the unlock dialog; both stop the tap. Any other state
            // falls through, and the contact opens.
            if (!Configuration.isSimPin.equals("ready")) {
				if (Configuration.isSimPin.equals("absent") || Configuration.isSimPin.equals("unknown")) {
					// The notice text is picked by the first two characters of
					// Configuration.transceiver, which must be at least two characters long.
					if(Configuration.transceiver.substring(0,2).equals("TM")){
						showAlertPopup("", getResources().getString(R.string.alert_sim_absent)).show();
					}else{
						showAlertPopup("", getResources().getString(R.string.alert_sim_absent_tm)).show();
					}
					return;
				} else if (Configuration.isSimPin.equals("puk-required") || Configuration.isSimPin.equals("pin-required")) {
					showAlertSimpin().show();
					return;
				}
			}

            System.out.println("phone contact Id+++++++" + id);
            // Values come from the row's views as the binder filled them, not from the cursor.
            TextView textName = view.findViewById(R.id.tv_name);
            TextView textNumber = (TextView) view
                    .findViewById(R.id.tv_details);
            TextView textFav = (TextView) view
                    .findViewById(R.id.txtFav);

            String ContactName = textName.getText().toString();
            String ContactNumber = textNumber.getText().toString();
            String ContactId = String.valueOf(id);
            String ContactFav = textFav.getText().toString();
            System.out
                    .println("ContactName.............." + ContactName);
            System.out
                    .println("ContactNumber.............." + ContactNumber);
            System.out
                    .println("ContactId.............." + ContactId);
            System.out
                    .println("ContactFav.............." + ContactFav);

            // An empty details text sends only type "Phone" and the id. A non-empty one sends the
            // second type along with the name, number and favourite text.
            if (ContactNumber.equals("")) {
                intent = new Intent(FavouriteContactActivity.this,
                        ContactInfoActivity.class);
                intent.putExtra("contactType", "Phone");
                intent.putExtra("contactId", id);
                startActivity(intent);

            } else {
                intent = new Intent(FavouriteContactActivity.this,
                        ContactInfoActivity.class);

                intent.putExtra("contactType", "Iridium");
                intent.putExtra("contactId", id);
                intent.putExtra("contactFirstName", ContactName);
                intent.putExtra("contactMobNumber", ContactNumber);
                intent.putExtra("contactFav", ContactFav);

                startActivity(intent);
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();

        L.print(1, TAG, "FavouriteActivity.onResume()");
        // Records in shared Configuration that the favourites tab is current, for other code that
        // reads these fields.
        Configuration.currentVoicecallTabIndex = 1;
        Configuration.currentVoicecallTabName = VoiceCallTab.FAVORITES;

        // The load runs on every resume while the permission is held, so favourites changed on
        // other screens reappear on return.
        if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            llContactPermissionRequired.setVisibility(View.GONE);
            favouriteList.setVisibility(View.VISIBLE);
            // An AsyncTask instance can run only once, so each load needs a new loader.
            new FavoritesContactsLoader().execute();
        } else {
            llContactPermissionRequired.setVisibility(View.VISIBLE);
            favouriteList.setVisibility(View.GONE);
        }
    }

	/**
	 * Background thread to fetch iridium and phone contacts and set the value
	 * to UI in the post execute
	 * 
	 */

	private class FavoritesContactsLoader extends
			AsyncTask<Void, Void, Cursor> {

		/*
		 * Before executing the background task, it shows the progress dialog
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is kept after dismissal, so the dialog and the contactLoaderTask flag are
			// set only on the first load; later loads run without them.
			if (pDialog == null) {
				Configuration.contactLoaderTask = true;
				pDialog = new ProgressDialog(FavouriteContactActivity.this);
				pDialog.setMessage(getString(R.string.dialog_please_wait));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();

				// The text view is found through the platform's "message" id so it can be resized:
				// 22 on the 7-inch-tablet screen type, 15 otherwise.
				TextView messageText = (TextView) pDialog
						.findViewById(Resources.getSystem().getIdentifier(
								"message", "id", "android"));

				if (getString(R.string.screen_type).equals(
						"7-inch-tablet")) {
					messageText.setTextSize(22);
				} else {
					messageText.setTextSize(15);
				}
			}
		}

		/*
		 * Adds favorites contact list to cursor
		 */
		@Override
		protected Cursor doInBackground(Void... params) {
			try {

				// A fresh cursor per load; the adapter needs its "_id" column.
				mMatrixCursor = new MatrixCursor(new String[] {
						"_id",
						"name", "photo",
						"details", "fav" });
				ContactManager contactManager = new ContactManager(mMatrixCursor);
				// From here on, the returned cursor is the one in use. The second call below is
				// given it, and that call's return value replaces it.
				mMatrixCursor = contactManager.getFavPhoneContacList(getContentResolver(),getApplicationContext());

                // Skipped unless all three Configuration conditions hold, and the list then holds
                // phone favourites only.
                if (Configuration.isWIFION && Configuration.isMaxwellConnected() && Configuration.isUserLogIn) {
                    mMatrixCursor = contactManager.getIridiumFavContactList(getApplicationContext(),mMatrixCursor);
                }

			} catch (Exception e) {
				// On any exception, the last cursor assigned is still returned, so the list shows
				// whatever was built before the failure.
				e.printStackTrace();
			}
			return mMatrixCursor;

		}

		/*
		 * After completion of background task its show results of database
		 * contact list.
		 */
		@Override
		protected void onPostExecute(Cursor result) {

			try {
				// Closes the dialog and clears contactLoaderTask only when onPreExecute created
				// them.
				if (pDialog != null) {
					pDialog.dismiss();
					Configuration.contactLoaderTask = false;
				}
				// changeCursor closes the previous cursor, so each reload releases the last one.
				mAdapter.changeCursor(result);

				// A new binder is attached on every load, replacing the one before.
				mAdapter.setViewBinder(new ContactListViewBinder(
						getApplicationContext(), R.id.tv_name));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.print(2, TAG, "onActivityResult: " + resultCode);

        // Only toggles visibility. onResume runs after this on return and starts the load once the
        // permission is granted.
        if(requestCode == CONTACTS_PERMISSION_REQUEST_CODE){
            if(resultCode == RESULT_OK) {
                llContactPermissionRequired.setVisibility(View.GONE);
                favouriteList.setVisibility(View.VISIBLE);
            } else {
                llContactPermissionRequired.setVisibility(View.VISIBLE);
                favouriteList.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Builds a non-cancelable dialog without showing it; it holds the message and an OK button
	 * that dismisses it.
	 */
	public synchronized AlertDialog showAlertPopup (String title, String messg) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(messg);
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return alertBuilder.create();
	}

	public synchronized AlertDialog showAlertSimpin () {
		// Picks the message by the same two-character transceiver check as the item click, so the
		// same length rule holds.
		String transceiverName = Configuration.transceiver.substring(0,2);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FavouriteContactActivity.this);
		if(transceiverName.equals("TM")) {
			alertBuilder.setMessage(R.string.alert_sim_not_configured);
		}else {
			alertBuilder.setMessage(R.string.alert_sim_not_configured_tm);
		}
		alertBuilder.setCancelable(false);
		alertBuilder.setPositiveButton(getString(R.string.dialog_simpin_unlock),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only admins are sent to SecuritySettings; others get a no-rights toast
						// and the dialog closes.
						if (!User.isAdmin()){
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(),
									getString(R.string.toast_no_admin_rights));
						}else {
							startActivity(new Intent(getApplicationContext(), SecuritySettings.class));
						}
					}
				});
		alertBuilder.setNegativeButton(getString(R.string.ok),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return alertBuilder.create();
	}

}
