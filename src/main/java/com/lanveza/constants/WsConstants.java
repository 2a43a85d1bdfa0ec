/*
 * Collects constants for talking to the lanveza SOAP web service: the endpoint URL, namespace and
 * SOAP actions, method names, short tag codes that select settings and status fields, readable
 * status labels, and integer result codes. Tags and labels are plain strings, so callers must use
 * these constants rather than retyped strings.
 */
package com.lanveza.constants;

public class WsConstants {

	/**
	 * Same address that ConnectionManager probes to decide whether the web service is available.
	 */
	public static final String URL = "http://lanveza.lan/sdk/sdk.php";
	public static final String NAMESPACE = "http://lanveza.lan/sdk";
	public static final String SOAP_ACTION_GETVERSION = "http://lanveza.lan/sdk/isAlive";
	public static final String SOAP_ACTION_REQUESTLOGIN = "http://lanveza.lan/sdk/retrieveMessage";
	public static final String SOAP_ACTION_REMOVECONTACT = "http://lanveza.lan/sdk/";
	/**
	 * Not final, unlike the other method names, so these two can be reassigned at runtime.
	 */
	public static String METHOD_NAME_GETCONTACTLIST = "getContactList";
	public static String METHOD_NAME_MODIFYCONTACT = "modifyContact";
	
	public static final String METHOD_NAME_GETVERSION = "getVersion";
	
	public static final String METHOD_NAME_GETUSERLIST = "getUserList";
	public static final String METHOD_NAME_GETSTATUS = "getStatus";	
	public static final String METHOD_NAME_GETSETTING = "getSettings";
	public static final String METHOD_NAME_SETSETTING = "setSettings";
	public static final String METHOD_NAME_ADDNEWCONTACT = "addNewContact";
	public static final String METHOD_NAME_REMOVECONTACT = "removeContact";
	public static final String METHOD_NAME_ADDMODIFYUSER = "addModifyUser";
	public static final String METHOD_NAME_REMOVEUSER = "removeUser";
	public static final String METHOD_NAME_PERFORMTASK = "performTask";

	/**
	 * Settings tags are short codes grouped by settings area. The constant name, not the code,
	 * says which setting it selects.
	 */
	public static final String TAG_TIME_24_HOUR = "DB";
	public static final String TAG_TIME_TIMEZONE = "DD";
	
	public static final String TAG_AUDIO_RINGTONE = "DJ";
	public static final String TAG_AUDIO_MUTE_AUDIO = "DI";
	public static final String TAG_AUDIO_NOTIFICATIONS = "DK";
	public static final String TAG_AUDIO_VISUALLY_IMPAIRED_NOTIFY = "DL";
	public static final String TAG_AUDIO_VOLUME = "DH";
	
	public static final String TAG_AUTO_SIM_PIN = "NE";
	
	public static final String TAG_DISPLAY_LANGUAGE = "DC";
	
	public static final String TAG_DISPLAY_ON_TIMER = "DA";
	
	public static final String TAG_FIREWALL_DNS = "FC";
	public static final String TAG_FIREWALL_EXCEPTIONS = "FB";
	public static final String TAG_FIREWALL_RULE = "FA";
	
	/**
	 * Numbered recipients share a base code with a digit suffix: 1 to 3 for SOS messages and 1 to
	 * 5 for quick GPS.
	 */
	public static final String TAG_SOS_MESSAGE_RECIPIENT3 = "LL3";
	public static final String TAG_SOS_MESSAGE_RECIPIENT2 = "LL2";
	public static final String TAG_SOS_MESSAGE_RECIPIENT1 = "LL1";
	public static final String TAG_SOS_LANGUAGE = "LO";
	public static final String TAG_SOS_GEOS = "LK";
	public static final String TAG_SOS_GEOS_CONFIGURED = "LM";
	public static final String TAG_SOS_CALL_DESTINATION_NUMBER = "LJ";
	public static final String TAG_SOS_DESTINATION = "LI";
	public static final String TAG_TRACKING_QUICK_GPS_RECIPIENT1 = "LP1";
	public static final String TAG_TRACKING_QUICK_GPS_RECIPIENT2 = "LP2";
	public static final String TAG_TRACKING_QUICK_GPS_RECIPIENT3 = "LP3";
	public static final String TAG_TRACKING_QUICK_GPS_RECIPIENT4 = "LP4";
	public static final String TAG_TRACKING_QUICK_GPS_RECIPIENT5 = "LP5";
	public static final String TAG_TRACKING_RECIPIENT = "LD";
	public static final String TAG_TRACKING_REQUENCY_RATE = "LB";
	public static final String TAG_TRACKING_POWER_ON_MESSAGE = "LC";
	public static final String TAG_INTERNET_ACCESS_NUMBER = "ND";
	public static final String TAG_VOICE_CALL_NUMBER = "NI";
	
	/**
	 * Status labels are readable phrases with spaces, not short codes.
	 */
	public static final String TRACKING_ISPOWEREDON = "Is GPS powered on";
	public static final String TRACKING_GPS_FIX = "GPS fix";
	public static final String GPS_SOURCE_LOCATION = "Location source";
	public static final String GPS_NUMBER_OF_SATELLITE = "Satellites visible";
	public static final String GPS_ALTITUDE = "Altitude";
	public static final String GPS_TIME = "Time";
	public static final String GPS_LONGITUDE = "Longitude";
	public static final String GPS_LATITUDE = "Latitude";
	
	public static final String TAG_POWER_WI_FI= "BB";
	public static final String TAG_POWER_GPS= "BA";
	
	public static final String TAG_LBT_STATUS = "lbt";
	
	public static final String TAG_WIFI_PASSWORD = "WA";	
	public static final String TAG_WIFI_SSID= "WB";
	public static final String TAG_WIFI_CHANNEL= "WC";
	public static final String TAG_WIFI_SECURITY= "WD";
	
	public static final String MAXWELLFIRMVER = "Terminal firmware version";
	public static final String MAXWELLSERNUM = "Serial number";
	public static final String MAXWELLHWREV = "PCB version";
	
	public static final String IRIDIUM_SIM_LOCK_STATUS = "Iridium SIM Lock status";
	public static final String IRIDIUM_SIM_PIN_REQUIRED = "Iridium SIM PIN required";
	public static final String IRIDIUMFIRMREV = "Iridium transceiver firmware version";
	public static final String IRIDIUMIMEI = "Iridium IMEI";
	public static final String SIMICCID = "Iridium ICCID";
	
	/**
	 * Named as a status tag, with the value all rather than a short code.
	 */
	public static final String TAG_ALL_STATUS = "all";	
	
	/**
	 * Integer codes in separate groups reuse values. For example, 2 means REQUEST_FAILED,
	 * SOS_BY_CALL_AND_MESSAGE or SOS_ALREADY_ACTIVE, so a code has meaning only within its own
	 * group.
	 */
	public static final int REQUEST_FAILED = 2;
    public static final int INVALID_REQUEST = 1004;
	/**
	 * SOS mode values are not contiguous: call is -1 while message and both are 1 and 2, so they
	 * cannot index an array directly.
	 */
	public static final int SOS_BY_CALL = -1;
	public static final int SOS_BY_MESSAGE = 1;
	public static final int SOS_BY_CALL_AND_MESSAGE = 2;
	
	/**
	 * Setting result codes run 1 to 5, with the SOS outcomes 2, 3 and 5 interleaved with SET_OK
	 * and SET_FAILED_UNKNOWN_REASON.
	 */
	public static final int SET_OK = 1;
	public static final int SET_FAILED_UNKNOWN_REASON = 4;
	public static final int SOS_ALREADY_ACTIVE = 2;
	public static final int SOS_NOT_ACTIVE = 3;
	public static final int SOS_UNKNOWN_ERROR_WHILE_SETTING_SOS = 5;
	
}
