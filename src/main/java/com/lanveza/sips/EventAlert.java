/*
 * String values that name alert types and alert levels, grouped by the kind of alert they belong
 * to. BATTERY_LOW_CRITICAL and TEMPERATURE_LOW_CRITICAL hold the same text, so a level string
 * alone does not show which alert it came from; it has to be read together with the type value,
 * BATTERY or TEMPERATURE.
 */
package com.lanveza.sips;

public class EventAlert {

//-------------------------------------------------------------------------------------------------------------------------
    // Call termination Alerts
    public static final String CALL_TERMINATION = "call-termination";

//-------------------------------------------------------------------------------------------------------------------------

    public static final String BATTERY_LOW = "low";
    public static final String BATTERY_LOW_CRITICAL = "low-critical";

    //-------------------------------------------------------------------------------------------------------------------------
   public static final String POWER = "power";
//-------------------------------------------------------------------------------------------------------------------------
    // Temperature Alert
    public static final String TEMPERATURE = "temperature";
    /**
     * These two are declared as Object rather than String, so passing them where a String is
     * required needs a cast, while equals against a String still compares the text.
     */
    public static final Object TEMPERATURE_HIGH_CRITICAL = "high-critical";
    public static final Object TEMPERATURE_LOW_CRITICAL = "low-critical";
//-------------------------------------------------------------------------------------------------------------------------
    // Battery Alert
    public static final String BATTERY = "battery";

//-------------------------------------------------------------------------------------------------------------------------
    // Other Alerts
    public static final String ANTENNA_ORIENTATION= "antenna-orientation";
    public static final String PRIORITY_CALL_PERMISSION= "priority-call-permission";
}
