package com.lanveza.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Shared static app state; fields are read and written from many places without synchronization.
 */
public class Configuration {

    private static final String TAG = Configuration.class.getSimpleName();

    // Builds a configuration with the locale matching the device language, Default is English
    public static void setAppLanguage(Context context , Resources resources){

        // Only the device language code matters; the country part is ignored.
        String _languageCode = Locale.getDefault().getLanguage();
        System.out.println("Configuration.setAppLanguage() "+_languageCode);

        Locale newLocale = null;
        android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());

        if(_languageCode.equalsIgnoreCase(Locale.ENGLISH.toString())){
            newLocale = Locale.ENGLISH;
        } else if(_languageCode.equalsIgnoreCase(Locale.FRENCH.toString())){
            newLocale = Locale.FRENCH;
        } else if(_languageCode.equalsIgnoreCase(Locale.JAPANESE.toString())){
            newLocale = Locale.JAPANESE;
        } else if(_languageCode.equalsIgnoreCase("ru")){
            newLocale = new Locale("RUSSIAN","ru");
        } else if(_languageCode.equalsIgnoreCase("es")){
            newLocale = new Locale("SPANISH","es");
        } else {
            newLocale = Locale.ENGLISH;
        }

        // The locale is set on a local copy of the configuration, which is then applied to
        // resources.
        config.locale = newLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    /**
     * Message text is limited to 160 characters.
     */
    public static final int MAX_MESSAGETEXT_LIMIT = 160;

    public static boolean isSOSOFFINBG;

    //SMS/Voicemail count fro inbox
    public static boolean isMissNotification = false;

    //Active Call Priority
    public static int ACTIVE_CALL_PRIORITY = 0;
    //Call Priority
    public static int MY_PRIORITY = 0;

    public static boolean isMaxwellAvaiable = false;

    //WI-FI + Bluetooth + GPS on
    public static boolean quickGSPFlag = false;
    //To use WIFI + bluetooth initial flag
    public static boolean wifiStatusChanged = false;

    //Voicemail Number
    public static String voiceNumber = "+881662990000";
    //Transceiver
    public static String transceiver = "";
    //Voice mail flag
    public static boolean voiceMailFlag = false;

    //Username & password on connect
    public static String userName = "guest";
    public static String password = "guest";

    public static boolean callPriorityMessFlag = false;

    public static final String CONST_COUNTRY_CODE = "countryCode";
    public static final String CONST_IS_FIRST_TIME_ACCEPTED = "Accepted";
    public static String KEY_USERNAME="";
    public static String KEY_PASSWORD="";

    //Intialised isWIFI ON or OFF flag FALSE
    public static boolean isWIFION = false;

    //Initially Maxwell is Not Connected
    public static boolean isMaxwellConnected = false;

    //Initially user is not loged in network
    public static boolean isUserLogIn = false;

    //Initially as user is not logging, user was not last time loged in
    public static boolean isUserLastTimeLogedIn = false;

    //About data retriving flag
    public static boolean isAboutDataGet = true;

    //This flag is for alert message set with WIFI settings is NOT from disconnect from menu
    public static boolean isUnregisterAlert = false;
    //Flag for distinguish BT switch turn ON/OFF
    public static boolean isBTPressed = false;

    //call barring
    public static String CALL_BARRING_INCOMING_STATUS = "";
    public static String CALL_BARRING_OUTGOING_STATUS = "";

    public static String SIM_LOCK_STATUS = "";
    public static String SIM_PIN_REQUIRED = "";

    public static String SIM_LOCK_STATUS_VALUE = "";
    public static String SIM_PIN_REQUIRED_VALUE = "";


    public static int simPinPerformCount = 0;
    public static String isSimPin = ""; // SIM Pin Authencation

    //to perform contact list loader task on contact list
    public static boolean contactLoaderTask = false;
    //Flag for WIFI Setting changed or in setting tab
    public static boolean isWiFiSettingChnaged = false;

    //current active Call session ID
    public static Long activeSessionId=(long) 0;
    //Flag for incoming call
    public static boolean isIncomingCall = false;
    //Missed call counter
    public static int missedCallCounter = 0;
    // VoiceMail counter
    public static int voicemailCallCounter = 0;

    //SOS DESTINATION MODE
    public static int SOS_DESTINATION_MODE = -1;
    public static boolean SOS_GEOS = false;
    public static boolean SOS_GEOS_CONFIGURED = false;
    public static String SOS_DESTINATION_NUMBER = "0";

    //SOS message recipients
    public static String SOS_MESSAGE_RECIPIENT1 = "0";
    public static String SOS_MESSAGE_RECIPIENT2 = "0";
    public static String SOS_MESSAGE_RECIPIENT3 = "0";

    public static String GEOS_NUMBER = "3722";

    //SOS is Priority or Normal call
    public static boolean SOS_PRIORITY_CALL = false;
    //Flag for emergency priority call
    public static boolean EMERGENCY_PRIORITY_CALL = false;


    //SOS Setting Active/DeActive
    public static boolean isSOSSet = false;
    //Flag for Getting Setting Value
    public static boolean isSOSGetSettingSet = false;
    //Location Sharing Active/DeActive
    public static boolean isLAActive = false;

    //Diagnostic email enable
    public static boolean diagnosticEmailFlag = true;

    public static String lastConnectionStatus = "REGISTRATION_NOK";

    public static Boolean isTheAppLaunch = false;

    //WIFI SSID
    public static String wifiSSID = "";
    public static Boolean isWifiThreadStart = false;

    //For Voicemail
    public static boolean isVoicemail = false;

    public static String currentVoicecallTabName = "";
    public static int currentVoicecallTabIndex = 2;



    public static String lastSendMessageID = "";


    public static boolean isBackButtonPressed = false;

    public static boolean isBluetoothScoConnected = false;


    // Start time of the active call in millis
    public static Long activeCallStartTime = 0L;
    public static boolean isTerminate = false;

    /**
     * To set default configuration for app
     */
    public static void setDefautConfiguration(){
        ACTIVE_CALL_PRIORITY = 0;
        MY_PRIORITY = 0;
        quickGSPFlag = false;

        callPriorityMessFlag = false;
        isWIFION = false;
        isMaxwellConnected = false;

        isUserLogIn = false;
        contactLoaderTask = false;

        activeSessionId = (long) 0;
        isIncomingCall = false;
        missedCallCounter = 0;
        // -1 means the SOS destination mode is not known yet.
        SOS_DESTINATION_MODE = -1; // unknown
        SOS_DESTINATION_NUMBER = "0";
        isSOSSet = false;
        isLAActive = false;
        diagnosticEmailFlag = true;

        // Connection status is reset to REGISTRATION_NOK, the same value the field starts with.
        lastConnectionStatus = "REGISTRATION_NOK";
        isSimPin = "";
        isTheAppLaunch = false;
        L.print(0, "Configuration", "isSimPin set to blank!");

        lastSendMessageID = "";
        isBluetoothScoConnected = false;
    }

    /**
     * Reads the flag; the setter logs every change of it.
     */
    public static boolean isMaxwellConnected() {
        return isMaxwellConnected;
    }

    public static void setIsMaxwellConnected(boolean isMaxwellConnected) {
        L.print(2, TAG, "Setting isMaxwellConnected from: " + Configuration.isMaxwellConnected + " to: " + isMaxwellConnected);
        Configuration.isMaxwellConnected = isMaxwellConnected;
    }
}
