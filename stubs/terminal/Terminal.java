package terminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the satellite Wi-Fi terminal (a device, not rebuilt): its users, settings, status values and contact
 * list, kept in memory and shared by its web service ({@link TerminalHttp}) and its SIP side ({@link TerminalSip}).
 * Started by the README's start command and by the tests, never by the app.
 */
public class Terminal {

    /** One user account of the terminal. */
    public static class UserRecord {
        public String name;
        public String password;
        public boolean admin;
        public int priority = 1;
        public boolean outgoingCall = true;
        public boolean sendSms = true;
        public boolean receiveSms = true;
        public boolean twitter;
        public boolean tracking;
    }

    private static final Terminal INSTANCE = new Terminal();

    /** user name -> account; starts with an admin user and the guest user. */
    public final Map<String, UserRecord> users = new LinkedHashMap<>();
    /** setting tag (WsConstants) -> value. */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /**
     * status name (as getStatus reports it) -> value; also "SOS active" ("true"/"false"), which the app's
     * GetStatus skips.
     */
    public final Map<String, String> status = new LinkedHashMap<>();
    /** the terminal's contact list, each a field name -> value map as getContactList reports it. */
    public final List<Map<String, String>> contacts = new ArrayList<>();
    /** SMS service centre number (performTask 8). */
    public String smsc;
    /** The Iridium SIM's PIN and PUK, and the PIN attempts left before it needs the PUK. */
    public String simPin;
    public String simPuk;
    public int pinTries;

    private Terminal() {
        reset();
    }

    public static Terminal get() {
        return INSTANCE;
    }

    /** Restores the start state. */
    public synchronized void reset() {
        users.clear();
        UserRecord admin = user("admin", "admin123");
        admin.admin = true;
        admin.twitter = true;
        admin.tracking = true;
        user("guest", "guest");

        settings.clear();
        String[] tagValues = {
                "WB", "Lanveza-Terminal", "WC", "6", "WD", "true", "WA", "satlink2024",
                "FA", "true", "FC", "true", "FB", "",
                "LK", "false", "LM", "true", "LI", "2", "LJ", "112", "LL1", "", "LL2", "", "LL3", "", "LO", "English",
                "LP1", "", "LP2", "", "LP3", "", "LP4", "", "LP5", "", "LD", "", "LB", "0", "LC", "false",
                "DD", "0.0", "DB", "true", "DA", "60", "DC", "english",
                "BB", "true", "BA", "true",
                "ND", "008816000025", "NI", "+881662990000", "NE", "",
                "DH", "3", "DI", "false", "DJ", "1", "DK", "true", "DL", "false"};
        for (int i = 0; i < tagValues.length; i += 2) {
            settings.put(tagValues[i], tagValues[i + 1]);
        }

        status.clear();
        String[] statusValues = {
                "Serial number", "LZ2G01234567", "Iridium IMEI", "300434061234560",
                "Terminal firmware version", "3.0.2", "Iridium transceiver firmware version", "TM17001",
                "PCB version", "3", "Iridium ICCID", "8988169771000012345",
                "Iridium SIM PIN required", "ready", "Iridium SIM Lock status", "disabled",
                "Is GPS powered on", "false", "Location source", "0", "GPS fix", "false", "Satellites visible", "0",
                "Latitude", "", "Longitude", "", "Altitude", "", "Time", "",
                "SOS active", "false"};
        for (int i = 0; i < statusValues.length; i += 2) {
            status.put(statusValues[i], statusValues[i + 1]);
        }

        contacts.clear();
        contact("1", "Coast Guard", "+881631234567", "true");
        contact("2", "Office", "+4420799460000", "false");

        smsc = "+881662900005";
        simPin = "1111";
        simPuk = "12345678";
        pinTries = 3;
    }

    /** Powers the GPS on: it reports a fix at a fixed position, timed now. */
    public synchronized void startTracking() {
        String[] fix = {"Is GPS powered on", "true", "Location source", "1", "GPS fix", "true",
                "Satellites visible", "7", "Latitude", "43.2965", "Longitude", "5.3698", "Altitude", "12"};
        for (int i = 0; i < fix.length; i += 2) {
            status.put(fix[i], fix[i + 1]);
        }
        status.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    UserRecord user(String name, String password) {
        UserRecord user = new UserRecord();
        user.name = name;
        user.password = password;
        users.put(name, user);
        return user;
    }

    void contact(String id, String name, String number, String isFavourite) {
        Map<String, String> contact = new LinkedHashMap<>();
        contact.put("id", id);
        contact.put("name", name);
        contact.put("number", number);
        contact.put("isFavourite", isFavourite);
        contacts.add(contact);
    }
}
