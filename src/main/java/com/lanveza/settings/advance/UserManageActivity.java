/*
 * Lets an administrator list, add, edit and delete device users, keeping edits local until the
 * user chooses to save them. At start the activity checks the connection and admin rights, then
 * GetUserLoader fetches the users into three lists kept index-aligned: the names shown by
 * UserAdapter, the full UserValues records, and a modified flag per row. Adding or editing opens
 * AddUserSettings for a result, and onActivityResult writes the returned extras back into the
 * lists with the row's flag set. Deletion is sent to the server at once through RemoveUserLoader.
 * Edits are only sent through AddModifyUserLoader when the user picks Save in the prompt shown on
 * back.
 */
package com.lanveza.settings.advance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanveza.R;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.AddModifyUserResponse;
import com.lanveza.data.GetUserListResponse;
import com.lanveza.data.RemoveUserResponse;
import com.lanveza.data.User;
import com.lanveza.data.UserValues;
import com.lanveza.utils.Configuration;
import com.lanveza.webservices.AddModifyUser;
import com.lanveza.webservices.GetUserList;
import com.lanveza.webservices.RemoveUser;

import java.util.ArrayList;

public class UserManageActivity extends AppsActivity implements View.OnClickListener {
	private Button btnAddUser;
	private ListView lstUser;
	private GetUserLoader mGetUserLoader;
	/**
	 * Row names shown in the list. UserAdapter holds this same list object, so any add, set or
	 * remove here shows up after notifyDataSetChanged.
	 */
	ArrayList<String> mUserNameList = new ArrayList<>();
	/**
	 * One flag per row, at the same index as the name and record lists. True means the row was
	 * added or edited here and must be sent on save.
	 */
	ArrayList<Boolean> mIsUserModify = new ArrayList<Boolean>();
	AlertDialog.Builder alertDialogBuilder;
	private UserAdapter mUserAdapter;
	/**
	 * Full record per row, read to fill the edit screen and sent by AddModifyUserLoader.
	 */
	ArrayList<UserValues> mUserDetailsModifyList = new ArrayList<>();
	protected AddModifyUserLoader mAddModifyUserLoader;
	/**
	 * Request code that onActivityResult uses to pick out results from AddUserSettings, for both
	 * add and edit.
	 */
	private static final int USER_CODE = 10001;
	protected RemoveUserLoader mRemoveUserLoader;

	private LinearLayout layoutSettingsTopStatusBar;
	boolean isChangeInUserList=false;  //to check whether any change is done on user list

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_mange_actvity);
			btnAddUser=findViewById(R.id.btnAddUser);
			btnAddUser.setOnClickListener(this);

			lstUser=findViewById(R.id.lstUser);
			 // The adapter is given mUserNameList itself, not a copy, which is why later changes
			 // to that list need only a notifyDataSetChanged.
			 mUserAdapter = new UserAdapter(UserManageActivity.this,mUserNameList);
			 lstUser.setAdapter(mUserAdapter);
			 lstUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 Intent mIntent=new Intent(UserManageActivity.this,AddUserSettings.class);
					 mIntent.putExtra("new_user", false);
					 // The row index comes back in the result, so onActivityResult can replace
					 // this row. -1 is kept for new users.
					 mIntent.putExtra("Action", position);//for position of the user
					 // These extra keys are the same ones getExtraValues reads back, so each field
					 // makes the round trip through the edit screen.
					 mIntent.putExtra("pref_add_user_name",mUserDetailsModifyList.get(position).getUserName());
					 mIntent.putExtra("pref_add_user_password",mUserDetailsModifyList.get(position).getPassword());
					 mIntent.putExtra("pref_add_user_administrator",mUserDetailsModifyList.get(position).isAdmin());
					 mIntent.putExtra("pref_add_user_twitter",mUserDetailsModifyList.get(position).isTwitter());
					 mIntent.putExtra("pref_add_user_make_calls",mUserDetailsModifyList.get(position).isOutgoingCall());
					 mIntent.putExtra("pref_add_user_priority",mUserDetailsModifyList.get(position).getUserPriority());
					 mIntent.putExtra("pref_add_user_receive_message",mUserDetailsModifyList.get(position).isReceiveSms());
					 mIntent.putExtra("pref_add_user_send_messages",mUserDetailsModifyList.get(position).isSendSms());
					 mIntent.putExtra("pref_add_user_tracking",mUserDetailsModifyList.get(position).isTracking());
					 startActivityForResult(mIntent, USER_CODE);
				 }
			 });

			 lstUser.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				 @Override
				 public boolean onItemLongClick(AdapterView<?> arg0,View arg1, final int position,
											  long arg3) {
					 // Guest is matched ignoring case. The signed-in user (Configuration.userName)
					 // needs an exact match. Only other rows reach the delete confirmation.
					 if(mUserNameList.get(position).equalsIgnoreCase("guest"))
					 	ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.toast_add_user_guest_delete));
					 else if( mUserNameList.get(position).equals(Configuration.userName))
					 	ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.toast_add_user_current_delete));
					 else
						 showAlertSettings(position);
					// Returning true consumes the long press, so the row's normal click does not
					// also open the edit screen.
					return true;
				 }});

            // The list is only fetched when the connection check passes and the user is an admin.
            // Otherwise a toast explains why and the activity closes.
            if (Configuration.isMaxwellConnected() && (mGetUserLoader == null)) {
                if(User.isAdmin()){
                    mGetUserLoader = new GetUserLoader();
                    mGetUserLoader.execute();
                }else {
                    ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                            UserManageActivity.this.getApplicationContext(),
                            UserManageActivity.this.getString(R.string.string_no_admin_rights));
                    finish();
                }
			}
			else{
				finish();
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a UserValues record from the result extras. A missing name or password becomes "",
	 * priority defaults to 1 and each flag defaults to false. Position -1 appends a row, and any
	 * other value replaces that row. In both cases the row's modified flag is set to true, so the
	 * save step sends it. A position past the end makes set throw, which is caught and printed,
	 * and no list changes.
	 */
	private void getExtraValues(Intent extraIntent,int position) {

		if (extraIntent != null) {

			try {
				UserValues mUserValues = new UserValues();
				mUserValues.setUserName(extraIntent.getStringExtra("pref_add_user_name") != null ? extraIntent
						.getStringExtra("pref_add_user_name") : "");
				mUserValues.setPassword(extraIntent.getStringExtra("pref_add_user_password") != null ? extraIntent
						.getStringExtra("pref_add_user_password") : "");
				mUserValues.setUserPriority(extraIntent.getIntExtra("pref_add_user_priority", 1));
				mUserValues.setAdmin(extraIntent.getBooleanExtra("pref_add_user_administrator", false));
				mUserValues.setTwitter(extraIntent.getBooleanExtra("pref_add_user_twitter", false));
				mUserValues.setOutgoingCall(extraIntent.getBooleanExtra("pref_add_user_make_calls", false));
				mUserValues.setReceiveSms(extraIntent.getBooleanExtra("pref_add_user_receive_message", false));
				mUserValues.setSendSms(extraIntent.getBooleanExtra("pref_add_user_send_messages", false));
				mUserValues.setTracking(extraIntent.getBooleanExtra("pref_add_user_tracking", false));

				if(position==-1){
					mUserDetailsModifyList.add(mUserValues);
					mIsUserModify.add(true);
				}
				else{
					mUserDetailsModifyList.set(position, mUserValues);
					mIsUserModify.set(position, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			layoutSettingsTopStatusBar = findViewById(R.id.layoutSettingsTopStatusBar);
			setBannerLayout(layoutSettingsTopStatusBar,
					getString(R.string.title_activity_user_mange_actvity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the user list off the main thread behind a modal progress dialog, then fills the
	 * three lists on the main thread.
	 */
	private class GetUserLoader extends AsyncTask<Void, Void, GetUserListResponse> {
		private GetUserListResponse mGetUserListResponse;
		private ProgressDialog progressDialog;
		private GetUserList mGetUserList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(UserManageActivity.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			TextView textView = progressDialog.findViewById(Resources
					.getSystem().getIdentifier("message", "id", "android"));
			// The dialog text is sized 22 when the screen_type resource equals "7-inch-tablet" and
			// 15 on any other screen.
			textView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22
                    : 15);

		}

		@Override
		protected GetUserListResponse doInBackground(Void... arg0) {

			// Any failure leaves the response null, and onPostExecute then reports it and closes.
			try {
				mGetUserList = new GetUserList();
				mGetUserListResponse = mGetUserList.getUserList();
			} catch (Exception e) {

			}
			return mGetUserListResponse;
		}

		@Override
		protected void onPostExecute(GetUserListResponse result) {

			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (result != null) {
					// Error codes -1 and 0 are both taken as success. Any other code shows the
					// server's message, and the activity stays open with an empty list.
					if ((result.getError() == -1) || (result.getError() == 0)) {
						// no error from WebService
					 	if(result.getUsers().size()>0){
							// Rows are appended, so this relies on the lists being empty when the
							// fetch finishes. Each fetched row is flagged false, so untouched
							// users are not sent again on save.
							for (UserValues mUserDetails : result.getUsers()) {

									mUserDetailsModifyList.add(mUserDetails);
									mUserNameList.add(mUserDetails.getUserName());
									mIsUserModify.add(false);
							}
						  }

						mUserAdapter.notifyDataSetChanged();
					}
					else {
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								getApplicationContext(),
								result.getErrorMessage());
					}

				} else {
					// A null result means the call failed or threw. Unlike a server error, this
					// closes the screen.
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// If any user is modified then ask for confirmation
		if (mUserDetailsModifyList != null && mIsUserModify!=null
				&& mUserDetailsModifyList.size() > 0 && isChangeInUserList==true) {
			// Looks for any row still flagged as modified. A single one is enough to show the save
			// prompt instead of leaving.
			boolean hasModified=false;
			for (int index = 0; index < mUserDetailsModifyList.size(); index++) {
				if (mIsUserModify.get(index)) {
					hasModified=true;
					break;
				}
			}
			if (hasModified) {
				showSaveAlert(getString(R.string.save),
						getString(R.string.save_message)).show();
				return;
			}

		}
		// Reached when nothing was changed or no row is flagged, so the activity closes without
		// asking.
		super.onBackPressed();
	}
	/**
	 * Sends every flagged row to the server one after another, stopping at the first error, then
	 * closes the screen.
	 */
	private class AddModifyUserLoader extends AsyncTask<Void, Void, AddModifyUserResponse> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(UserManageActivity.this);
			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected AddModifyUserResponse doInBackground(Void... arg0) {
			// Seeded with -1 so the first pass of the loop counts as "no error yet". If no row is
			// flagged, this -1 response is what gets returned.
			AddModifyUserResponse mAddModifyUserResponse = new AddModifyUserResponse(-1);
			try {
				for (int i = 0; i < mUserDetailsModifyList.size(); i++) {
					// Each pass first checks the previous response. For example, row 0 sent with
					// error 0 and row 1 sent with error 5 leads to a return at i = 2 with error 5,
					// and later rows are not sent. If the last row fails, the loop simply ends and
					// returns that failure.
					if ((mAddModifyUserResponse.getError() == -1)
							|| (mAddModifyUserResponse.getError() == 0)) {
						// The size check keeps a shorter flag list from throwing. Rows flagged
						// false are skipped without touching the response.
						if (mIsUserModify.size() > i&& mIsUserModify.get(i)) {
								AddModifyUser mAddModifyUser = new AddModifyUser(mUserDetailsModifyList.get(i));
								mAddModifyUserResponse = mAddModifyUser.addModifyUser();
						}
					} else {
						return mAddModifyUserResponse;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A thrown exception turns into null, which onPostExecute reports as a connection
				// problem.
				mAddModifyUserResponse = null;
			}
			return mAddModifyUserResponse;
		}

		@Override
		protected void onPostExecute(AddModifyUserResponse result) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (result != null) {
					// Only error 0 counts as success here. Any other code, including the -1 left
					// when nothing was sent, shows the response's message and also closes the
					// screen.
					if (result.getError() == 0) {
                        UserManageActivity.this.finish();
					} else {
						// Show why saving the users has failed
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								UserManageActivity.this
										.getApplicationContext(),
								result.getErrorMessage());
						UserManageActivity.this.finish();
					}
				} else {
					// On a null result the screen stays open with its edits kept, so the user can
					// try again from the back button.
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
				}
				// Clearing the field lets the Save button's null check start a new upload later.
				mAddModifyUserLoader = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows one row per name, with a delete button. Its item and id methods return placeholders,
	 * because the click handlers work from the position alone.
	 */
	public class UserAdapter extends BaseAdapter {

		public String[] description, title;
		public Activity context;
		ArrayList<String> mList;
		public LayoutInflater inflater;

		public UserAdapter(Activity context, ArrayList<String> mList) {
			super();
			this.context = context;
			this.mList = mList;
			inflater = (LayoutInflater) context.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			final ViewHolder holder;
			// A fresh row is inflated only when there is no recycled view. Its holder is stored as
			// the tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.user_list_item, null);

				holder.txtName = vi.findViewById(R.id.text1);
				holder.txtName.setVisibility(View.VISIBLE);
				holder.txtName.setTextColor(Color.BLACK);
				holder.btnDelete = vi.findViewById(R.id.button);
				vi.setTag(holder);
				holder.btnDelete.setVisibility(View.VISIBLE);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.txtName.setText(mList.get(position));
			// The delete button is hidden for "guest" and "sbd-user", matched ignoring case, and
			// shown again for every other name. This matters because recycled rows keep the
			// visibility from their last use.
			if(mUserNameList.get(position).equalsIgnoreCase("guest")){
				holder.btnDelete.setVisibility(View.GONE);
			}else if(mUserNameList.get(position).equalsIgnoreCase("sbd-user")){
				holder.btnDelete.setVisibility(View.GONE);
			}else{
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			// The listener is attached again on each bind, so a recycled row acts on its current
			// position rather than the one it was first built for.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the same checks as the long press, so both ways of deleting refuse the
					// guest and the signed-in user.
					if(mUserNameList.get(position).equalsIgnoreCase("guest"))
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.toast_add_user_guest_delete));
					else if( mUserNameList.get(position).equals(Configuration.userName))
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT,getApplicationContext(), getString(R.string.toast_add_user_current_delete));
					else
						showAlertSettings(position);
				}
			});

			return vi;

		}

		public class ViewHolder {
			TextView txtName;
			ImageButton btnDelete;
		}
	}

	/**
	 * Deletes one user on the server by name. The row index is captured when the deletion is
	 * confirmed, and the row is dropped locally only after the server accepts.
	 */
	private class RemoveUserLoader extends AsyncTask<Void, Void, RemoveUserResponse> {
		int index = -1;
		private ProgressDialog progressDialog;

		public RemoveUserLoader(int index) {
			super();
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(UserManageActivity.this);

			progressDialog.setMessage(getString(R.string.dialog_please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			TextView textView = progressDialog.findViewById(Resources
					.getSystem().getIdentifier("message", "id", "android"));
			textView.setTextSize(getString(R.string.screen_type).equals("7-inch-tablet") ? 22
                    : 15);
		}

		@Override
		protected RemoveUserResponse doInBackground(Void... arg0) {
			// Seeded with -1, and an exception leaves that value. onPostExecute then shows the
			// response's message rather than dropping the row.
			RemoveUserResponse mRemoveUserResponse = new RemoveUserResponse(-1);
			try {
				RemoveUser mDeleteUser = new RemoveUser(
						"http://router.example/sdk/sdk.php",
						mUserDetailsModifyList.get(index).getUserName());
				mRemoveUserResponse = mDeleteUser.removeUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mRemoveUserResponse;
		}

		@Override
		protected void onPostExecute(RemoveUserResponse result) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (result != null) {
					// Codes 0 and 301 both remove the row. It is removed from all three lists at
					// the same index so they stay aligned.
					if ((result.getError() == 0)||result.getError() == 301) {
						
							mUserNameList.remove(index);
							mUserDetailsModifyList.remove(index);
							mIsUserModify.remove(index);
							mUserAdapter.notifyDataSetChanged();				
						
					} else {
						ToastAlert.showToastMessage(
								Toast.LENGTH_SHORT,
								UserManageActivity.this
										.getApplicationContext(),
								result.getErrorMessage());
					}
				}
				// Clearing the field lets the confirmation dialog start another deletion.
				mRemoveUserLoader = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks before deleting the user at this index. Yes starts RemoveUserLoader, and No only closes
	 * the dialog.
	 */
	private void showAlertSettings(final int index) {
		alertDialogBuilder = new AlertDialog.Builder(
				UserManageActivity.this);

		alertDialogBuilder.setTitle(getString(R.string.delete));

		alertDialogBuilder.setMessage(getString(R.string.alert_message_delete));

		alertDialogBuilder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int which) {
						// The null check means only one deletion runs at a time. A second
						// confirmation while one is running shows the connection toast instead.
						if (Configuration.isMaxwellConnected() && mRemoveUserLoader == null) {
							mRemoveUserLoader = new RemoveUserLoader(index);
							mRemoveUserLoader.execute();
						} else {
							ToastAlert.showToastMessage(
									Toast.LENGTH_SHORT,
									getApplicationContext(),
									getString(R.string.string_no_connection_maxwell));
						}

					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialogBuilder.create().show();
	}
	/**
	 * Builds the prompt shown on back when edits are pending. It cannot be dismissed by tapping
	 * outside, so the user must pick one of its two buttons.
	 */
	public AlertDialog showSaveAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel drops every unsaved edit and closes the screen without contacting
						// the server.
						UserManageActivity.this.finish();
					}
				});

		builder.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Saving needs the connection, no upload already running, and admin
						// rights. A non-admin gets a toast, and the screen closes without sending
						// anything.
						if (Configuration.isMaxwellConnected() && mAddModifyUserLoader==null) {
                            if(User.isAdmin()){
                                mAddModifyUserLoader = new AddModifyUserLoader();
                                mAddModifyUserLoader.execute();
                            }else {
                                ToastAlert.showToastMessage(Toast.LENGTH_SHORT,
                                        UserManageActivity.this.getApplicationContext(),
                                        UserManageActivity.this.getString(R.string.string_no_admin_rights));
                                finish();
                            }
						} else {
							ToastAlert.showToastMessage(
									Toast.LENGTH_SHORT,
									getApplicationContext(),
									getString(R.string.string_no_connection_maxwell));
						}
					}
				});
		return builder.create();
	}

	/**
	 * Opens the add-user screen unless the list already holds 50 or more names.
	 */
	@Override
	public void onClick(View arg0) {
		// Adding stops at 50 rows.
		if(mUserAdapter.getCount()>=50)
			ToastAlert.showToastMessage(
					Toast.LENGTH_SHORT, UserManageActivity.this
							.getApplicationContext(),
					getString(R.string.toast_more_than_50_user));
		else {
			// Passes the current names as "user_list" and -1 as "Action", so the result is
			// appended as a new row.
			startActivityForResult(
					new Intent(UserManageActivity.this, AddUserSettings.class)
							.putExtra("new_user", true).putStringArrayListExtra("user_list", mUserNameList).putExtra("Action", -1), USER_CODE);
		}
	}
	/**
	 * Only OK results from the user screen change anything. For an edit, the record is replaced
	 * first and then the name. For a new user, the name is appended first and then the record.
	 * Either order leaves all three lists with the same length. Both cases mark the list as
	 * changed, so back will prompt to save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == USER_CODE) {
			if(resultCode == RESULT_OK){
				int mUserPosition=data.getIntExtra("Action", -1);
				if(mUserPosition!=-1){
                    isChangeInUserList=true;
					getExtraValues(data,mUserPosition);
					mUserNameList.set(mUserPosition, data.getStringExtra("pref_add_user_name"));
				}
				else {
                    isChangeInUserList=true;
					mUserNameList.add(data.getStringExtra("pref_add_user_name"));
					getExtraValues(data,mUserPosition);
				}
				mUserAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Drops references to views, lists, dialogs and loaders once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		btnAddUser = null;
		lstUser = null;
		mUserNameList = null;
		mIsUserModify = null;

		alertDialogBuilder = null;
		mUserAdapter = null;
		mUserDetailsModifyList = null;

		mAddModifyUserLoader = null;

		mRemoveUserLoader = null;
		mGetUserLoader = null;
		layoutSettingsTopStatusBar = null;
	}

}
