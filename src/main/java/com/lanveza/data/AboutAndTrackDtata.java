/*
 * Keeps the latest location readings (source, satellite count, latitude, longitude, altitude,
 * time) and device identity strings (serial number, IMEI, SIM ICCID, firmware, hardware and
 * transceiver versions) in static fields. Every caller in the process therefore reads and writes
 * one shared copy through the static accessors. Values are stored exactly as passed, with no
 * parsing, checks or synchronization.
 */
package com.lanveza.data;

import com.lanveza.storage.contacts.ContactsListFragment;
import com.lanveza.utils.L;

public class AboutAndTrackDtata {

	/**
	 * A hyphen marks a value that has not been set yet.
	 */
	private static String sourceLocation = "-";
	private static String numberOfSatellite = "-";

	public static String getSourceLocation() {
		return sourceLocation;
	}

	public static void setSourceLocation(String sourceLocation) {
		AboutAndTrackDtata.sourceLocation = sourceLocation;
	}

	public static void setNumberOfSatellite(String numberOfSatellite) {
		AboutAndTrackDtata.numberOfSatellite = numberOfSatellite;
	}

	private static String gpsLatitude = "-";
	private static String gpsLongitude = "-";
	private static String gpsAltitude = "-";
	/**
	 * gpsTime starts as an empty string rather than the hyphen used by the coordinates. Code
	 * looking for the unset placeholder sees a different value here than for latitude, longitude
	 * or altitude.
	 */
	private static String gpsTime = "";

	public static String getGpsLatitude() {
		return gpsLatitude;
	}

	public static void setGpsLatitude(String gpsLatitude) {
		AboutAndTrackDtata.gpsLatitude = gpsLatitude;
	}

	public static String getGpsLongitude() {
		return gpsLongitude;
	}

	public static void setGpsLongitude(String gpsLongitude) {
		AboutAndTrackDtata.gpsLongitude = gpsLongitude;
	}

	public static String getGpsAltitude() {
		return gpsAltitude;
	}

	public static void setGpsAltitude(String gpsAltitude) {
		AboutAndTrackDtata.gpsAltitude = gpsAltitude;
	}

	public static String getGpsTime() {
		return gpsTime;
	}

	public static void setGpsTime(String gpsTime) {
		AboutAndTrackDtata.gpsTime = gpsTime;
	}

	// /////////////// about
	private static String maxwellSerialNumer = "-";
	private static String iridiumIMEI = "-";
	private static String SIMICCID = "-";
	private static String maxwellFirmwareVersion = "-";
	/**
	 * iridiumFirmwareVersion and maxwellHardwareVersion also start empty rather than with a
	 * hyphen.
	 */
	private static String iridiumFirmwareVersion = "";
	private static String maxwellHardwareVersion = "";
	private static String maxwellTranceiverVersion = "-";

	public static String getMaxwellSerialNumer() {
		return maxwellSerialNumer;
	}

	public static void setMaxwellSerialNumer(String maxwellSerialNumer) {
		AboutAndTrackDtata.maxwellSerialNumer = maxwellSerialNumer;
	}

	public static String getIridiumIMEI() {
		return iridiumIMEI;
	}

	public static void setIridiumIMEI(String iridiumIMEI) {
		AboutAndTrackDtata.iridiumIMEI = iridiumIMEI;
	}

	public static String getMaxwellFirmwareVersion() {
		return maxwellFirmwareVersion;
	}

	public static void setMaxwellFirmwareVersion(String firmwareVersion) {
		// The old value is read into the message before the assignment below, so the text passed
		// to L.print shows both the previous and the new version.
		L.print(1, ContactsListFragment.TAG, "Setting maxwellFirmwareVersion from: " + maxwellFirmwareVersion + " to :" + firmwareVersion);
		AboutAndTrackDtata.maxwellFirmwareVersion = firmwareVersion;
	}

	public static String getMaxwellHardwareVersion() {
		return maxwellHardwareVersion;
	}

	public static void setMaxwellHardwareVersion(String hardwareVersion) {
		AboutAndTrackDtata.maxwellHardwareVersion = hardwareVersion;
	}

	public static String getMaxwellTranceiverVersion() {
		return maxwellTranceiverVersion;
	}

	public static void setMaxwellTranceiverVersion(String transeiverVersion) {
		AboutAndTrackDtata.maxwellTranceiverVersion = transeiverVersion;
	}

	public static String getSIMICCID() {
		return SIMICCID;
	}

	public static void setSIMICCID(String simiccid) {
		// The parameter differs from the field only in case, so the plain name already refers to
		// the static field.
		SIMICCID = simiccid;
	}

}
