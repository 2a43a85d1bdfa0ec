/*
 * Holds the top-bar state as static fields: Iridium registration and signal strength, battery,
 * internet call status, SOS, call status, user count and the connected-user array. Setters store
 * raw codes. The getters ending in ImageID or ContentDescribtion switch on those codes and return
 * an R.drawable or R.string ID, and most return 0 when a code matches no case. The call-status
 * mappings also read User.isOutgoingCall and Configuration.isSOSSet, so those must hold current
 * values before the bar is redrawn. setDefaultValues returns the codes to their unset sentinels
 * and blanks Configuration.isSimPin.
 */
package com.lanveza.data;

import com.lanveza.R;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

/**
 * <p>
 * Common data to that displays on the top bar of the interface
 * </p>
 *
 */
public class BannerValues {
    /**
     * Registration codes 0 to 2 are the only cases the registration image and description getters
     * handle; the initial -1 maps to 0 in both.
     */
    public static final int STATUS_IRIDIUM_UNREGISTRED = 0;
    public static final int STATUS_IRIDIUM_REGISTERED = 1;
    public static final int STATUS_IRIDIUM_REGISTERING = 2;

    /**
     * Only STATUS_INTERNET_CALL_CONNECTED (4) is tested by the call-status getters; 0, 6 or any
     * other value falls through to the permission and callStatus checks.
     */
    public static final int STATUS_INTERNET_CALL_UNKNOW = 0;
    public static final int STATUS_INTERNET_CALL_CONNECTED = 4;
    public static final int STATUS_INTERNET_CALL_TERMINATED = 6;
    /**
     * -1 means no value reported yet; it matches no switch case below.
     */
    private static int iridiumRegisteration = -1;
    private static int iridiumSignalStrength = -1;
    private static int batteryCapacity = -1;
    /**
     * No initializer, so this starts at 0 (equal to STATUS_INTERNET_CALL_UNKNOW), while
     * setDefaultValues sets -1. The call-status getters treat both the same because neither equals
     * 4.
     */
    private static int internetConnectionStatus;
    private static int SOSStatus = -1;
    /**
     * SOSStatus is stored with these codes, but the SOS variants of the call icon are chosen from
     * Configuration.isSOSSet, not from this field.
     */
    public static final int STATUS_SOS_OFF = 0;
    public static final int STATUS_SOS_ON = 1;

    public static final char STATUS_CALL_IDLE = 'I';
    public static final char STATUS_CALL_RINGING = 'R';
    public static final char STATUS_CALL_ACTIVE = 'A';
    /**
     * Starts idle, so before any update the call icon is the free one if outgoing calls are
     * allowed and no internet call is connected.
     */
    private static char callStatus = STATUS_CALL_IDLE;

    private static int batteryStatus = -1;
    private static int numberOfUser = -1;

    /**
     * Holds whatever array reference the setter receives; setDefaultValues does not clear it.
     */
    private static ConnectedUsers connectedUser[];

    public static int getIridiumRegisteration() {
        return iridiumRegisteration;
    }

    public static void setIridiumRegisteration(int iridiumRegisteration) {
        BannerValues.iridiumRegisteration = iridiumRegisteration;
    }

    public static int getIridiumSignalStrength() {
        return iridiumSignalStrength;
    }

    public static void setIridiumSignalStrength(int iridiumSignalStrength) {
        BannerValues.iridiumSignalStrength = iridiumSignalStrength;
    }

    public static int getBatteryCapacity() {
        return batteryCapacity;
    }

    public static void setBatteryCapacity(int batteryCapacity) {
        BannerValues.batteryCapacity = batteryCapacity;
    }

    public static int getInternetConnectionStatus() {
        return internetConnectionStatus;
    }

    public static void setInternetConnectionStatus(int internetConnectionStatus) {
        BannerValues.internetConnectionStatus = internetConnectionStatus;
    }

    public static int getSOSStatus() {
        return SOSStatus;
    }

    public static void setSOSStatus(int SOSStatus) {
        BannerValues.SOSStatus = SOSStatus;
    }

    public static char getCallStatus() {
        return callStatus;
    }

    public static void setCallStatus(char callStatus) {
        BannerValues.callStatus = callStatus;
    }

    public static int getNumberOfUser() {
        return numberOfUser;
    }

    public static void setNumberOfUser(int numberOfUser) {
        BannerValues.numberOfUser = numberOfUser;
    }

    /*
     * Resets all values to their defaults
     */
    public static void setDefaultValues() {
        iridiumRegisteration = -1;
        iridiumSignalStrength = -1;
        batteryCapacity = -1;
        internetConnectionStatus = -1;
        SOSStatus = -1;
        // 'I' is the same char as STATUS_CALL_IDLE.
        callStatus = 'I';
        batteryStatus = -1;
        numberOfUser = -1;
        L.print(0, "BannerValues.setDefaultValues()", "isSimPin set to blank!");
        // Resetting the banner also resets this shared Configuration field, so anything reading
        // isSimPin after a reset sees an empty string.
        Configuration.isSimPin = "";
    }

    /**
     * <p>
     * Returns ImageId according to the iridium registration status
     * </p>
     */
    public static int getIridiumRegistrationStatusImageID() {
        // Stays 0 when iridiumRegisteration is -1 or any code outside 0 to 2, so callers receive 0
        // rather than a drawable.
        int resourceId = 0;
        switch (iridiumRegisteration) {
            case STATUS_IRIDIUM_UNREGISTRED:
                resourceId = R.drawable.maxwell_iridium_not_registered;
                break;
            case STATUS_IRIDIUM_REGISTERED:
                resourceId = R.drawable.maxwell_iridium_registered;
                break;
            case STATUS_IRIDIUM_REGISTERING:
                resourceId = R.drawable.maxwell_iridium_registering;
                break;
        }

        return resourceId;
    }

    /**
     * <p>
     * return the content describtion according to the iridium registration status
     * </p>
     *
     * @return string resource ID
     */
    public static int getIridiumRegistrationStatusContentDescribtion() {
        int resourceId = 0;
        switch (iridiumRegisteration) {
            case STATUS_IRIDIUM_UNREGISTRED:
                resourceId = R.string.desc_top_status_no_satellite;
                break;
            case STATUS_IRIDIUM_REGISTERED:
                resourceId = R.string.desc_top_status_iridium_registration;
                break;
            case STATUS_IRIDIUM_REGISTERING:
                resourceId = R.string.desc_top_status_iridium_registerting;
                break;
        }

        return resourceId;
    }

    /**
     * <p>
     * find and returns the image ID of the connected users
     * </p>
     */
    public static int getIridiumConnectedUserImageID() {
        int resourceId = 0;
        // numberOfUser 0 to 5 each pick a matching drawable, e.g. 3 gives
        // maxwell_new_connected_users_3; -1, or 6 and above, leave 0.
        switch (numberOfUser) {
            case 0:
                resourceId = R.drawable.maxwell_new_connected_users;
                break;
            case 1:
                resourceId = R.drawable.maxwell_new_connected_users_1;
                break;
            case 2:
                resourceId = R.drawable.maxwell_new_connected_users_2;
                break;
            case 3:
                resourceId = R.drawable.maxwell_new_connected_users_3;
                break;
            case 4:
                resourceId = R.drawable.maxwell_new_connected_users_4;
                break;
            case 5:
                resourceId = R.drawable.maxwell_new_connected_users_5;
                break;
        }
        return resourceId;
    }

    /**
     * <p>
     * return image ID's according to the call status
     * </p>
     */
    public static int getCallStatusImageID() {
        int resourceId = 0;

        // A connected internet call wins over everything else: the busy icon is returned whatever
        // callStatus, SOS or the user's permission say.
        if (internetConnectionStatus == STATUS_INTERNET_CALL_CONNECTED) {
            resourceId = R.drawable.maxwell_call_status_busy;

        } else {
            // Without outgoing-call permission the not-allowed icon is shown regardless of
            // callStatus. With permission, ACTIVE and RINGING both show busy, or the SOS busy icon
            // when Configuration.isSOSSet is true, and IDLE shows free. Example: internet status
            // 0, permission true, callStatus 'R' and isSOSSet true give
            // maxwell_call_status_busy_sos. A char other than I, R or A leaves 0.
            if (User.isOutgoingCall()) {
                switch (callStatus) {
                    case STATUS_CALL_ACTIVE:
                        if (Configuration.isSOSSet) {
                            resourceId = R.drawable.maxwell_call_status_busy_sos;
                        } else {
                            resourceId = R.drawable.maxwell_call_status_busy;
                        }
                        break;

                    case STATUS_CALL_IDLE:

                        resourceId = R.drawable.maxwell_call_status_free;

                        break;
                    // checkValue the value in case of Incoming call the backGround
                    // remain BUSY
                    case STATUS_CALL_RINGING:
                        if (Configuration.isSOSSet) {
                            resourceId = R.drawable.maxwell_call_status_busy_sos;
                        } else {
                            resourceId = R.drawable.maxwell_call_status_busy;
                        }
                        break;
                }
            } else {
                resourceId = R.drawable.maxwell_call_status_not_allowed;
            }
        }

        return resourceId;
    }

    /**
     * <p>
     * return the content describtion in case of the call status
     * </p>
     */
    public static int getCallStatusContentDescribtion() {
        int resourceId = 0;

        // Same decision order as getCallStatusImageID, but the description has no SOS variant:
        // ACTIVE and RINGING both give desc_top_status_busy.
        if (internetConnectionStatus == STATUS_INTERNET_CALL_CONNECTED) {
            resourceId = R.string.desc_top_status_busy;
        } else {
            if (User.isOutgoingCall()) {
                switch (callStatus) {
                    case STATUS_CALL_ACTIVE:

                        resourceId = R.string.desc_top_status_busy;

                        break;

                    case STATUS_CALL_IDLE:

                        resourceId = R.string.desc_top_status_idle;

                        break;
                    // checkValue the value in case of Incoming call the backGround
                    // remain BUSY
                    case STATUS_CALL_RINGING:

                        resourceId = R.string.desc_top_status_busy;

                        break;
                }
            } else {
                resourceId = R.string.desc_top_status_not_allowed;
            }
        }

        return resourceId;
    }

    /**
     * <p>
     * return image ID's for Iridium signal strength
     * </p>
     */
    public static int getIridiumSignalStrengthImageID() {
        int resourceID = 0;
        // Signal levels 0 to 5 map to no-signal through five bars; -1 or any other value leaves 0.
        switch (iridiumSignalStrength) {
            case 0:
                resourceID = R.drawable.maxwell_ssi_no_signal;
                break;
            case 1:
                resourceID = R.drawable.maxwell_ssi_1_bar;
                break;
            case 2:
                resourceID = R.drawable.maxwell_ssi_2_bar;
                break;
            case 3:
                resourceID = R.drawable.maxwell_ssi_3_bar;
                break;
            case 4:
                resourceID = R.drawable.maxwell_ssi_4_bar;
                break;
            case 5:
                resourceID = R.drawable.maxwell_ssi_5_bar;
                break;
        }
        return resourceID;
    }

    /**
     * <p>
     * return the content describtion in case of the signal strength
     * </p>
     */
    public static int getIridiumSignalStrengthContentDescribtion() {
        int resourceId = 0;
        switch (iridiumSignalStrength) {
            case 0:
                resourceId = R.string.desc_top_status_no_signal;
                break;
            case 1:
                resourceId = R.string.desc_top_status_one_bar;
                break;
            case 2:
                resourceId = R.string.desc_top_status_two_bar;
                break;
            case 3:
                resourceId = R.string.desc_top_status_three_bar;
                break;
            case 4:
                resourceId = R.string.desc_top_status_four_bar;
                break;
            case 5:
                resourceId = R.string.desc_top_status_five_bar;
                break;
            // Unlike the image getter, an unknown level such as the initial -1 still gets the
            // no-signal description. The description therefore always names a string while the
            // image ID can be 0.
            default:
                resourceId = R.string.desc_top_status_no_signal;
        }
        return resourceId;
    }

    public static int getBatteryStatus() {
        return batteryStatus;
    }

    public static void setBatteryStatus(int batteryStatus) {
        BannerValues.batteryStatus = batteryStatus;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by every later caller.
     */
    public static ConnectedUsers[] getConnectedUser() {
        return connectedUser;
    }

    public static void setConnectedUser(ConnectedUsers[] connectedUser) {
        BannerValues.connectedUser = connectedUser;
    }

    /**
     * This overload switches on its parameter, which hides the static field, and ignores
     * internetConnectionStatus and User.isOutgoingCall. RINGING here always returns the plain busy
     * icon even when Configuration.isSOSSet is true, while ACTIVE still picks the SOS variant.
     */
    public static int getCallStatusImageID(char callStatus) {
        int resourceId = 0;

        switch (callStatus) {
            case STATUS_CALL_ACTIVE:
                if (Configuration.isSOSSet) {
                    resourceId = R.drawable.maxwell_call_status_busy_sos;
                } else {
                    resourceId = R.drawable.maxwell_call_status_busy;
                }
                break;

            case STATUS_CALL_IDLE:

                resourceId = R.drawable.maxwell_call_status_free;

                break;
            // checkValue the value in case of Incoming call the backGround
            // remain BUSY
            case STATUS_CALL_RINGING:
                resourceId = R.drawable.maxwell_call_status_busy;
                break;
        }

        return resourceId;
    }

}
