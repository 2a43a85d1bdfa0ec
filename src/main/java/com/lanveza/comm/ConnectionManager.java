/*
 * Checks whether the device has a network link and whether the lanveza web service answers, and
 * publishes the results as static flags in Configuration. checkConnection runs the link check
 * first and probes the web service only when that check passes. The other methods read Wi-Fi
 * details through a WifiManager that the constructor stores in a static field shared by all
 * instances.
 */
package com.lanveza.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionManager 
{
	private String TAG = ConnectionManager.class.getName();// set Tag

	private Context context; 

	/**
	 * Static, so constructing any instance replaces it for all instances and for the static
	 * getWIFISSID.
	 */
	private static WifiManager mWifiManager;

	public ConnectionManager(Context context){

		this.context = context;
		mWifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

	}

	/*
	 *	Check if WIFI connection is available.
	 *  Return true if there is WIFI connection, otherwise false;
	 */

	private boolean isWifiAvailable(){

		// Becomes true when either the Wi-Fi or the mobile network reports connected, so mobile
		// data alone also counts. Any exception during the lookups leaves it false.
		boolean isWifiavaiable = false;
		try {
			if(((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().toString().equalsIgnoreCase("connected")
					|| ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().toString().equalsIgnoreCase("connected")){
				isWifiavaiable = true; 
			}
			else if(((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().toString().equalsIgnoreCase("disconnected")
					|| ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState().toString().equalsIgnoreCase("disconnected")){
				isWifiavaiable = false;
				L.print(1 , TAG, "Wifi not avialable");
			}
		} catch (Exception e) {
			L.print(0 , TAG, "isWifiAvailable() "+e.getMessage());
			e.printStackTrace();
		}
		return isWifiavaiable;
	}

	/*
	 * Check if web-service is available
	 * Return true if server url is available, otherwise false
	 */

	private boolean isWebserviceAvailable(){
		L.print(2, TAG, "Checking if Maxwell Webservice is available");
		boolean isAvaiable = false;
		try {
			// Performs blocking network I/O, so it must run off the Android main thread. Only a
			// 200 response counts as available.
			URL myUrl = new URL("http://lanveza.lan/sdk/sdk.php");

			/* Open a connection to that URL. */
			HttpURLConnection httpConn =	(HttpURLConnection)myUrl.openConnection();

			// Asks the server to close the connection after the response rather than keep it open,
			// and connect attempts give up after 4000 ms.
			httpConn.setRequestProperty("Connection", "close");
			httpConn.setConnectTimeout(4000);

			/*
			 * Establish the connection with the remote host by
			 * executing the connect() method of the
			 * HttpURLConnection object.
			 */

			httpConn.connect();
			if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
				L.print(2, TAG, "Webservice is available");
				isAvaiable = true;	
			}else{
				L.print(2, TAG, "maxwell not avialable");
				isAvaiable = false;
			}
		}
		catch (IOException e) {
			L.print(0, TAG, e.toString());
			isAvaiable = false;
		}
		return isAvaiable;
	}


	/*
	 * Return true when Maxwell is connected, otherwise false.
	 * 
	 */
	public boolean checkConnection(){
		// With Wi-Fi off, all three availability flags are cleared. With Wi-Fi on but no answer
		// from the service, the connected and available flags are cleared while isWIFION stays
		// true. Exceptions are caught and give false.
		boolean isConnected = false;
		try {
			if(isWifiAvailable()){
				L.print(2, TAG, "WIFI is ON");
				Configuration.isWIFION = true;
				if(isWebserviceAvailable()){
					L.print(2, TAG, "WIFI ON and isWebserviceAvailable True" );
					Configuration.isMaxwellAvaiable = true;
					isConnected = true;
				}else{
					L.print(2, TAG, "WIFI ON and isWebserviceAvailable "+Configuration.isMaxwellConnected() );
					Configuration.setIsMaxwellConnected(false);
					Configuration.isMaxwellAvaiable = false;
					isConnected = false;
				}
			}else{
				Configuration.isMaxwellAvaiable = false;
				Configuration.isWIFION = false;
				Configuration.setIsMaxwellConnected(false);
				L.print(2, TAG, "WIFI OFF and Maxwell disconnected" );
				isConnected = false;
			}

		} catch (Exception e) {
			L.print(1, TAG, "An error occurred while checking connection:"+e.getMessage());
			e.printStackTrace();
		}
		return isConnected;
	}

	public int getWifiSignalStrength(){
		int signalStrength = 0;
		try {
			if(mWifiManager != null){
				signalStrength = mWifiManager.getConnectionInfo().getRssi();
				// RSSI is mapped onto 6 levels, giving 0 to 5. The method also returns 0 when the
				// manager is null or the lookup throws.
				return WifiManager.calculateSignalLevel(signalStrength, 6);
			}
		} catch (Exception e) {
			e.printStackTrace();
			signalStrength = 0;
		}
		return signalStrength;
	}

	public static String getWIFISSID(){
		String rtnSSID = "";
		if(mWifiManager != null){
			WifiInfo wfInfo = mWifiManager.getConnectionInfo();
			// Clearing the shared manager means later calls here return an empty string, and
			// getWifiSignalStrength returns 0, until a new ConnectionManager is constructed.
			mWifiManager = null;
			rtnSSID = wfInfo.getSSID();
		}
		return rtnSSID;
	}

}
