/*
 * Holds shared string constants: broadcast intent actions, keys for intent extras and preferences,
 * default login settings, SIM PIN status values, call and message type markers, and emergency
 * numbers.
 */
package com.lanveza.constants;

public class CommonConstants 
{
	/**
	 * Action strings name broadcast intents, so a sender and its receivers must use the same
	 * constant. For example, NetworkChangeReceiver sends ACTION_BANNER_UPDATE after resetting
	 * connection state.
	 */
	public static final String 	ACTION_PROGRESSDIALOG_UPDATE = "com.lanveza.ACTION_PROGRESSDIALOG_UPDATE";
	public static final String 	ACTION_RECHECK_CONNECTION     = "com.lanveza.ACTION_RECHECK_CONNECTION";
	/**
	 * Its value drops the ACTION_ prefix that the name carries, so receivers must match on the
	 * constant, not on a string built from the name.
	 */
	public static final String 	ACTION_BANNER_UPDATE         = "com.lanveza.BANNER_UPDATE";
	public static final String 	ACTION_UNREGISTRATION         = "com.lanveza.ACTION_UNREGISTRATION";
	public static final String 	ACTION_SOS_ACTIVATED         = "com.lanveza.ACTION_SOS_ACTIVATED";
	public static final String 	ACTION_SOS_DEACTIVATED         = "com.lanveza.ACTION_SOS_DEACTIVATED";
	public static final String 	ACTION_STATUS_UNREGISTRATION  = "com.lanveza.ACTION_STATUS_UNREGISTRATION";	
	public static final String 	ACTION_STATUS_NOMAXWELL_OR_NOWIFIF  = "com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF";
	public static final String 	ACTION_ALERT_MESSAGE  = "com.lanveza.ACTION_ALERT_MESSAGE";
	
	public static final String 	ACTION_SHOW_LOGIN_POPUP  = "com.lanveza.ACTION_SHOW_LOGIN_POPUP";
	public static final String ACTION_INVALID_USERNAME_PASSWORD  = "com.lanveza.ACTION_INVALID_USERNAME_PASSWORD";
	public static final String ACTION_FIVE_USER_CONNECTED  = "com.lanveza.ACTION_FIVE_USER_CONNECTED";
	public static final String ACTION_UPDATE_SMS_STATUS  = "com.lanveza.ACTION_UPDATE_SMS_STATUS";
	/**
	 * Its value also lacks ACTION_.
	 */
	public static final String ACTION_NEW_MESSAGE  = "com.lanveza.NEW_MESSAGE";
	
	/**
	 * Keys under which values are stored or passed. A key's value can differ from its constant
	 * name, as KEY_SESSION_ID holds id.
	 */
	public static final String 	KEY_SESSION_ID               = "id";
	public static final String PREF_USERNAME             = "username";
	public static final String PREF_PASSWORD             = "password";
	public static final String PREF_SERVER               = "server";                     // PREFERENCE Keys
	
	public static final String 	ACTION_MISSED_CALL  = "com.lanveza.ACTION_MISSED_CALL";
	public static final String ACTION_TERMINATE_CALL  = "com.lanveza.ACTION_TERMINATE_CALL";
	
	/**
	 * Matches the host in the web service URL in WsConstants.
	 */
	public static final String DEFAULT_SERVER            = "lanveza.lan";              // Default Server
	public static final String DEFAULT_USERNAME          = "guest";                      // Default UserName
	public static final String DEFAULT_PASSWORD          = "";                           // Default Password
	
	public static final String 	KEY_ALERT_TITLE              = "KEY_ALERT_TITLE";
	public static final String 	KEY_ALERT_MESSAGE            = "KEY_ALERT_MESSAGE";
	
    public static final String EMERGENCY_CALL = "EMERGENCY_CALL";
	public static final String KEY_CALL_FROM_NOTIFICATION = "KEY_CALL_FROM_NOTIFICATION";
	
	public static  final String KEY_NUMBER_OF_NEWMESSAGE = "KEY_NUMBER_OF_NEWMESSAGE";
	/**
	 * Lower-case hyphenated SIM PIN status values, so comparisons must use these exact spellings.
	 */
	public static final String SIMPIN_STATUS_PIN_REQURED = "pin-required";
	public static final String SIMPIN_STATUS_UNKNOWN     = "unknown";
	public static final String SIMPIN_STATUS_READY       = "ready";
	public static final String SIMPIN_STATUS_PUK_REQURED = "puk-required";
	public static final String SIMPIN_STATUS_ABSENT      = "absent";
	public static final String SBD_USER                  = "sbd-user";
	/**
	 * Same value as DEFAULT_USERNAME.
	 */
	public static final String 	GUEST                        = "guest";
	
	public static final String HIGHER_PRIORITY_CALL_TYPE = "prioritycallType";
	/**
	 * Shares the value EMERGENCY_CALL with the EMERGENCY_CALL constant above, so the two cannot be
	 * told apart once stored.
	 */
	public static final String EMERGENCY_MESSAGE_TO = "EMERGENCY_CALL";
	public static final String HIGH_PRIORITY_TO = "CALLPRIORITYMESSAGE";
	public static final String 	KEY_MESS_NUMBER       			= "messNumber";
	public static final String 	KEY_MESSAGE       			= "message";
	public static final String 	KEY_INCALL                          = "InCall";
	public static final String KEY_MISSEAGEID 					  = "messageId";
	/**
	 * Same key as ContactsConstant.KEY_CONTACT_TYPE.
	 */
	public static final String KEY_CONTACT_TYPE 					  = "contactType";
	
	public static final String MAKE_CALL = "MAKE_CALL";
	public static final String HIGH_PRIORITY_USER = "HigherPriority";
	public static final String SOS_CALL_TYPE = "soscallType";
	/**
	 * Ends with a pipe character, so code matching it must include that character.
	 */
	public static final String EMERGENCY_MESSAGE_CONTENT = "EMERGENCY|";
	public static final String 	KEY_RECIPIENT_NUMBER       			= "recipientNumber";
	public static final String 	KEY_RECIPIENT_NAME  					  = "recipientName";
	
	public static final String 	KEY_INCOMING_TIME            		= "time";
	public static final String 	KEY_CALL_DURATION 					= "callDuration";
	public static final String 	KEY_RECENT = "recent_index";
	public static final String 	KEY_INDEX = "index";
	
	public static final String 	KEY_RECENT_CATEGORY = "category";
	public static final String 	KEY_RECENT_NAME = "recentName";
	public static final String 	KEY_RECENT_DATE = "recentDate";
	public static final String 	KEY_RECENT_NUMBER = "recentNumber";
	public static final String MISSCALL_NO = "misscall_no";
	
	//Emergency Number
	public static final String 	EMERGENCY_NUMBER1 					= "000";
	/**
	 * Like 000 above, these numbers are kept as strings so that leading zeros stay.
	 */
	public static final String 	EMERGENCY_NUMBER2 					= "911";
	public static final String 	EMERGENCY_NUMBER3 					= "112";
	public static final String NONE = "none";
}
