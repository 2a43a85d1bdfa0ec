/*
 * Reacts to Wi-Fi state and connectivity broadcasts by clearing the app's login and
 * terminal-connection state when the link drops or moves to another access point. Both paths end
 * in resetConnectionStatus, which resets flags in Configuration and BannerValues and then
 * broadcasts a banner update.
 */
package com.lanveza.comm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanveza.TheAppApplication;
import com.lanveza.constants.CommonConstants;
import com.lanveza.data.BannerValues;
import com.lanveza.ui.ScreenAV;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

public class NetworkChangeReceiver extends BroadcastReceiver 
{
	private final String TAG = NetworkChangeReceiver.class.getCanonicalName();
	/**
	 * Holds the SSID seen on the last connected broadcast. It starts empty, so the first connected
	 * broadcast that carries Wi-Fi info counts as a new access point and triggers a reset.
	 */
	private String strConnectedWifiSSID = "";

	@SuppressWarnings("deprecation")
	private ActivityManager am;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (am == null) {
			am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		}
		
		L.print(0, TAG, "NetworkChangeReceiver onReceive, action: "+intent.getAction()+", isUserLastTimeLogedIn: "+Configuration.isUserLastTimeLogedIn);
		// WIFI State change
		if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
		{
			int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

			if(status == WifiManager.WIFI_STATE_ENABLED)
			{
				L.print(0, TAG, "WIFI STATE ENABLED");				
			}
			else if ((status==WifiManager.WIFI_STATE_DISABLED) || (status==WifiManager.WIFI_STATE_DISABLING))
			{
				L.print(0, TAG, "WIFI STATE DISABLED/DISABLING");				
				// Wi-Fi going off resets state only when the app is not visible or the visible
				// screen is not ScreenAV.
				if (!TheAppApplication.activityVisible || !TheAppApplication.currentActivityClassName.equals(ScreenAV.class.getSimpleName())){					
					L.print(0, TAG, "Resetting SimPin and updating status vars");
					resetConnectionStatus(context);
				}				
			}
		}
		else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
		{
			L.print(0, TAG, "CONNECTIVITY ACTION");
						
			NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {							
				if (networkInfo.isConnected()) {
					WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = null;
					
					if (mWifiManager != null) {
						wifiInfo= mWifiManager.getConnectionInfo();
					}
					
					// The SSID is compared before it is stored, so reconnecting to the same access
					// point keeps the current state.
					if ((wifiInfo != null) && (!wifiInfo.getSSID().equals(strConnectedWifiSSID))) {
						L.print(0, TAG, "Connected to new WIFI Access point");
						resetConnectionStatus(context);
					}					
					
					// update wifi name
					if (wifiInfo != null) {						
						strConnectedWifiSSID = wifiInfo.getSSID();
					}
				}
				else {
					// Any network update that is not connected resets state.
					resetConnectionStatus(context);
				}
			}
		}
	}
	
	private void resetConnectionStatus(Context context) {
		// Set flags to default		
		Configuration.isUserLogIn = false; // restrict user to go to MainScreen		
		Configuration.setIsMaxwellConnected(false);			
		BannerValues.setDefaultValues(); // Clear Maxwell status vars
		
		// update maxwell status on startScreen, Maxwell
		Intent updateBannerIntent = new Intent(CommonConstants.ACTION_BANNER_UPDATE); 			
		// Sent after the flags are cleared, so receivers that refresh the banner read the reset
		// values.
		context.sendBroadcast(updateBannerIntent);
	}
}
