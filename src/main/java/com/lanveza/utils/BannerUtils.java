/*
 * Redraws a top status bar from the values held in BannerValues, choosing among three child
 * layouts of the main bar by connection and registration state, or only recolouring the settings
 * bar. SOS status picks red or the dark toolbar colour and also sets Configuration.isSOSSet. The
 * user icon opens a one-column QuickActionView of PopOverAdapter entries. The static qa and
 * numberOfLastUser persist between calls, so a popup left open is dismissed when the user count
 * changes.
 */
package com.lanveza.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.lanveza.R;
import com.lanveza.data.BannerValues;
import com.lanveza.utils.popup.PopOverAdapter;
import com.lanveza.utils.popup.QuickActionView;

/**
 * Updates the top status bar from the current banner values
 */
public class BannerUtils {

	private static QuickActionView qa;
	/**
	 * Last user count seen. Zero is treated as unset, so the next call seeds it rather than
	 * comparing against it.
	 */
	private static int numberOfLastUser;

	public static void updateTopStatusBar(final Context context, final LinearLayout layout){
		L.print(0, "BannerUtils", "updateTopStatusBar");

		try {
			// The layout's id selects the behaviour: the main status bar gets the full update, the
			// settings bar only the SOS colouring, and any other layout, or null, is only logged.
			if(layout!=null && layout.getId()==R.id.layoutTopStatusBar){
				L.print(0, "BannerUtils", "Updating layout top status bar");

				final RelativeLayout statusBarWithNotRegisterLayout = layout.findViewById(R.id.statusBarWithNoMaxwell);
				final RelativeLayout statusBarWithIridiumLayout = layout.findViewById(R.id.statusBarWithNoIridium);
				final RelativeLayout statusBarWithAllFeatureLayout = layout.findViewById(R.id.statusBarWithMaxwellAndIridium);
				// A registration value of -1 is handled like a lost connection: the disconnected
				// view is shown and the SOS flag is cleared whatever the SOS status is.
				if(!Configuration.isMaxwellConnected() || BannerValues.getIridiumRegisteration()== -1) {
					L.print(0, "BannerUtils", "Not connected so showing disconnected view");
					statusBarWithNotRegisterLayout.setVisibility(View.VISIBLE);
					statusBarWithIridiumLayout.setVisibility(View.GONE);
					statusBarWithAllFeatureLayout.setVisibility(View.GONE);
					layout.setBackgroundColor(ContextCompat
							.getColor(context,
									R.color.colorToolbarDark));
					Configuration.isSOSSet = false;
				}else{
					// Any registration value other than 1 (and not -1, handled above) shows the
					// reduced bar; exactly 1 shows the full bar with status, signal and call
					// icons.
					if(BannerValues.getIridiumRegisteration()!=1){
						statusBarWithNotRegisterLayout.setVisibility(View.GONE);
						statusBarWithIridiumLayout.setVisibility(View.VISIBLE);
						statusBarWithAllFeatureLayout.setVisibility(View.GONE);
						ImageView imageViewRegisterUser = statusBarWithIridiumLayout.findViewById(R.id.iconRegisterUserNoIridium);
						imageViewRegisterUser.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), BannerValues.getIridiumConnectedUserImageID()));
						// The count prefixes the accessibility description only when positive,
						// e.g. 2 gives "2 " plus the connected-user string; zero or less uses the
						// string alone.
						if(BannerValues.getNumberOfUser()>0) {
							imageViewRegisterUser.setContentDescription(BannerValues.getNumberOfUser() + " " + context.getString(R.string.desc_top_status_connected_user));
						} else {
							imageViewRegisterUser.setContentDescription(context.getString(R.string.desc_top_status_connected_user));
						}

						if(BannerValues.getSOSStatus()!=1) {
							Configuration.isSOSSet = false;
							layout.setBackgroundColor(ContextCompat
									.getColor(context,
											R.color.colorToolbarDark));
							layout.setContentDescription(context.getString(R.string.desc_top_status_sos_inactive));
						}else {
							Configuration.isSOSSet = true;
							layout.setBackgroundColor(Color.RED);
							layout.setContentDescription(context.getString(R.string.desc_top_status_sos_active));
						}

						// Only status value 4 shows the internet icon; INVISIBLE rather than GONE
						// keeps its space, so neighbouring icons do not shift.
						if(BannerValues.getInternetConnectionStatus()==4){
							statusBarWithIridiumLayout.findViewById(R.id.iconInternetInNoIridium).setVisibility(View.VISIBLE);
						}
						else{
							statusBarWithIridiumLayout.findViewById(R.id.iconInternetInNoIridium).setVisibility(View.INVISIBLE);
						}

						((AppCompatButton)statusBarWithIridiumLayout.findViewById(R.id.iconBatteryInNoIridium)).setText(BannerValues.getBatteryCapacity()+"%");
						statusBarWithIridiumLayout.findViewById(R.id.iconBatteryInNoIridium).setContentDescription(context.getString(R.string.desc_top_status_battery_status) + " " + BannerValues.getBatteryCapacity() + "%");

						// Example: a first call with 3 users seeds 3, and the check below finds no
						// change. A later call with 4 users and a popup already created dismisses
						// it, then stores 4. A count dropping to 0 stores 0, so the next call
						// reseeds instead of dismissing.
						if(numberOfLastUser == 0){
							numberOfLastUser = BannerValues.getNumberOfUser();
							L.print(1,"numberOfLastUser", " "+numberOfLastUser);
						}

						// qa stays null until the user icon is first tapped, so no dismiss happens
						// before that.
						if(numberOfLastUser != BannerValues.getNumberOfUser() && qa != null)
							qa.dismiss();

						numberOfLastUser = BannerValues.getNumberOfUser();

						// The listener is replaced on every update; each tap builds a new popup
						// and keeps it in qa so a later count change can close it.
						imageViewRegisterUser.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View imageViewRegisterUser) {

								qa = QuickActionView.Builder(imageViewRegisterUser);
								qa.setAdapter(new PopOverAdapter(context));
								qa.setNumColumns(1);
								qa.show();
							}
						});
					}else{
						// The full bar has its own user icon, so the description and listener set
						// here do not touch the reduced bar's icon.
						ImageView imageViewRegisterUser = statusBarWithAllFeatureLayout.findViewById(R.id.iconRegisterUser);
						imageViewRegisterUser.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), BannerValues.getIridiumConnectedUserImageID()));
						if(BannerValues.getNumberOfUser()>0) {
							imageViewRegisterUser.setContentDescription(BannerValues.getNumberOfUser() + " " + context.getString(R.string.desc_top_status_connected_user));
						} else{
							imageViewRegisterUser.setContentDescription(context.getString(R.string.desc_top_status_connected_user));
						}

						if(BannerValues.getSOSStatus()!=1) {
							Configuration.isSOSSet = false;
							layout.setBackgroundColor(ContextCompat
									.getColor(context,
											R.color.colorToolbarDark));
							layout.setContentDescription(context.getString(R.string.desc_top_status_sos_inactive));
						}else {
							Configuration.isSOSSet = true;
							layout.setBackgroundColor(Color.RED);
							layout.setContentDescription(context.getString(R.string.desc_top_status_sos_active));
						}
						statusBarWithNotRegisterLayout.setVisibility(View.GONE);
						statusBarWithIridiumLayout.setVisibility(View.GONE);
						statusBarWithAllFeatureLayout.setVisibility(View.VISIBLE);

						ImageView iridiumStatus = statusBarWithAllFeatureLayout.findViewById(R.id.iconIridiumStatus);
						iridiumStatus.setImageResource(BannerValues.getIridiumRegistrationStatusImageID());
						// BannerValues supplies string resource ids for the status descriptions,
						// resolved through context.getString; an id that is not a string resource
						// throws and ends the update in the catch below.
						statusBarWithAllFeatureLayout.findViewById(R.id.iconIridiumStatus).setContentDescription(context.getString(BannerValues.getIridiumRegistrationStatusContentDescribtion()));

						ImageView iridiumSignalStrength = statusBarWithAllFeatureLayout.findViewById(R.id.iconSatSignalStrength);
						iridiumSignalStrength.setImageResource(BannerValues.getIridiumSignalStrengthImageID());
						statusBarWithAllFeatureLayout.findViewById(R.id.iconSatSignalStrength).setContentDescription(context.getString(BannerValues.getIridiumSignalStrengthContentDescribtion()));

						TextView iridiumConnectionStrength = statusBarWithAllFeatureLayout.findViewById(R.id.iconBatteryText);
						iridiumConnectionStrength.setText(BannerValues.getBatteryCapacity()+"%");

						statusBarWithAllFeatureLayout.findViewById(R.id.iconBattery).setContentDescription(context.getString(R.string.desc_top_status_battery_status) + " " + BannerValues.getBatteryCapacity() + "%");
						// Returning false leaves the touch unconsumed so normal handling
						// continues; with accessibility on, it also announces the battery
						// percentage read at touch time.
						statusBarWithAllFeatureLayout.findViewById(R.id.iconBattery).setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View view, MotionEvent motionEvent) {
								if(AccessibilityUtils.isAccessibility(context)){
									AccessibilityUtils.makeAnnouncement(view, context.getString(R.string.desc_top_status_battery_status) + " " + BannerValues.getBatteryCapacity() + "%");
								}
								return false;
							}
						});

						if(BannerValues.getInternetConnectionStatus()==4){
							statusBarWithAllFeatureLayout.findViewById(R.id.iconInternet).setVisibility(View.VISIBLE);
						}
						else{
							statusBarWithAllFeatureLayout.findViewById(R.id.iconInternet).setVisibility(View.INVISIBLE);
						}

						ImageView callStatus = statusBarWithAllFeatureLayout.findViewById(R.id.iconCallStatus);
						callStatus.setImageResource(BannerValues.getCallStatusImageID());
						statusBarWithAllFeatureLayout.findViewById(R.id.iconCallStatus).setContentDescription(context.getString(BannerValues.getCallStatusContentDescribtion()));

						// Same user-count tracking as the reduced bar, on the same static fields,
						// so switching between the bars keeps the stored count.
						if(numberOfLastUser == 0){
							numberOfLastUser = BannerValues.getNumberOfUser();
							L.print(1,"numberOfLastUser", " "+numberOfLastUser);
						}

						if(numberOfLastUser != BannerValues.getNumberOfUser() && qa != null)
							qa.dismiss();

						numberOfLastUser = BannerValues.getNumberOfUser();

						imageViewRegisterUser.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View imageViewRegisterUser) {
								qa = QuickActionView.Builder(imageViewRegisterUser);
								qa.setAdapter(new PopOverAdapter(context));
								qa.setNumColumns(1);
								qa.show();
							}
						});
					}
				}
			}else if(layout!=null && layout.getId()== R.id.layoutSettingsTopStatusBar) {
				L.print(0, "BannerUtils", "Updating layout Settings top status bar");
				// The settings bar reflects SOS only: status 1 gives red and sets
				// Configuration.isSOSSet, any other value gives the dark toolbar colour.
				if(BannerValues.getSOSStatus() !=1) {
					Configuration.isSOSSet = false;
					layout.setBackgroundColor(ContextCompat
							.getColor(context,
									R.color.colorToolbarDark));
					layout.setContentDescription(context.getString(R.string.desc_top_status_sos_inactive));
				}else {
					Configuration.isSOSSet = true;
					layout.setBackgroundColor(Color.RED);
					layout.setContentDescription(context.getString(R.string.desc_top_status_sos_active));
				}
			} else{
				L.print(0, "BannerUtils", "Unknown layout, ignoring");
			}

		} catch (Exception e) {
			// Any exception is printed and swallowed, so views changed before the failure keep
			// their new state while the rest of the bar stays as it was.
			e.printStackTrace();
		}
	}
}
