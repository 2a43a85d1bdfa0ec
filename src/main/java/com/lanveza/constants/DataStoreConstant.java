/*
 * Defines keys for stored call options and for phone numbers without prefix, plus the value that
 * names a normal call.
 */
package com.lanveza.constants;

public class DataStoreConstant 
{
	public final static String KEY_CALL_OPTIONS = "CallOptions";
	public final static String NORMAL_CALL = "Normal call";
	
	public final static String KEY_PHONE_CONTACT_NAME = "phone_contact_name";
	public final static String KEY_CALL_NOS_WITHOUT_PREFIX = "key_call_nos_without_prefix";
	public final static String KEY_PHONE_NO_WITHOUT_PREFIX = "phone_no_without_prefix";

}
