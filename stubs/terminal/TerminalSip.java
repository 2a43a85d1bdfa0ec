package terminal;

import android.os.Handler;
import android.os.Looper;

import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.sip.SipWire;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the terminal's SIP server (a device, not rebuilt): registrar, event notifier, call and message
 * handling, plugged into the doubango stand-in's seam ({@link SipWire}) by {@link #install()}. Users and status values
 * come from {@link Terminal}. A test or the start harness plays the outside parties with {@link #ringApp},
 * {@link #connectOther}, {@link #reportMissedCall}, {@link #deliverMessage}, {@link #setSos} and {@link #power}; after changing users or status values it
 * calls {@link #update()} so the subscribed phones hear of it.
 */
public class TerminalSip extends SipWire {
    private static final TerminalSip INSTANCE = new TerminalSip();
    /** Event packages carrying the terminal's status (new firmware form; "presence" is the old form). */
    private static final String[] STATUS_EVENTS = {"sim-status", "signal-strength", "network-registration", "battery",
            "sos-state", "internet-connection", "connected-users", "user-privileges", "call-status"};
    /** How long the satellite takes to relay a text message. */
    public static final long RELAY_MS = 2000;
    private static final List<String> SIM_STATES = Arrays.asList("unknown", "absent", "ready", "pin-required", "puk-required");

    /** A registered phone: its identity and its subscriptions (event package -> subscription id). */
    private static class Reg {
        Phone phone;
        String id;
        String password;
        String displayName;
        String domain;
        Terminal.UserRecord user;
        final Map<String, Long> subscriptions = new HashMap<>();
    }

    /** A call through the terminal: the phone's leg and the number on the other side. */
    private static class Call {
        Phone phone;
        String number;
        boolean incoming;
        boolean connected;
    }

    private final Map<Phone, Reg> mRegs = new LinkedHashMap<>();
    /** phone's session id -> call */
    private final Map<Long, Call> mCalls = new HashMap<>();
    /** What the outside parties received, in order: "DTMF 5", "TRANSFER 123 to bob", "MESSAGE 123: hello". */
    public final List<String> log = new ArrayList<>();
    /** Switched off: nothing is answered (the phone's requests time out). */
    private boolean mOff;

    /** Connects the terminal to the engine stand-in. */
    public static TerminalSip install() {
        SipWire.current = INSTANCE;
        return INSTANCE;
    }

    public static TerminalSip get() {
        return INSTANCE;
    }

    /** Forgets the registered phones, the calls and the log, as a restarted terminal does. */
    public synchronized void reset() {
        mRegs.clear();
        mCalls.clear();
        log.clear();
    }

    /** Switches the terminal off, which forgets the phones and calls, or on again. */
    public synchronized void power(boolean on) {
        mOff = !on;
        reset();
    }

    /**
     * Accepts a known user with its password. The identity is "user" or "guest+&lt;device id&gt;": the app puts the
     * device-unique form in the IMPI (and, for older firmware, in the IMPU too).
     */
    @Override
    public synchronized String register(Phone phone, String impi, String impu, String displayName, String password) {
        final String id = impi.contains("+") ? impi : user(impu);
        final Terminal.UserRecord user = Terminal.get().users.get(id.split("\\+")[0]);
        if (mOff) {
            return "Request Timeout";
        }
        if (user == null || !user.password.equals(password)) {
            return "Authentication failed";
        }
        if (!mRegs.containsKey(phone) && mRegs.size() >= 5) {
            return "Request Failed";
        }
        final Reg reg = mRegs.computeIfAbsent(phone, p -> new Reg());
        reg.phone = phone;
        reg.id = id;
        reg.password = password;
        reg.displayName = displayName;
        reg.domain = impu.substring(impu.indexOf('@') + 1);
        reg.user = user;
        update();
        return null;
    }

    @Override
    public synchronized void unregister(Phone phone) {
        mRegs.remove(phone);
        update();
    }

    /** Accepts any package from a registered phone and sends the current state at once. */
    @Override
    public synchronized boolean subscribe(Phone phone, long subscriptionId, String event) {
        final Reg reg = mRegs.get(phone);
        if (reg == null) {
            return false;
        }
        reg.subscriptions.put(event, subscriptionId);
        notify(reg, event, event.equals("presence") ? presence(reg) : body(reg, event));
        notify(reg, event, event.equals("presence") ? privileges(reg.user) : null);
        return true;
    }

    /** Refuses the call (Forbidden, No Carrier, Busy Here), or the far end rings after 0.5 s and answers after 2 s. */
    @Override
    public synchronized void invite(Phone phone, long sessionId, String toUri) {
        final Reg reg = mRegs.get(phone);
        final String number = user(toUri);
        final String refusal = mOff ? "Request Timeout" : reg == null || !reg.user.outgoingCall && !number.matches("000|112|911") ? "Forbidden"
                : !st("Network registration", "1").equals("1") ? "No Carrier"
                : callStatus().equals("A") ? "Busy Here" : null;
        if (refusal != null) {
            phone.callEvent(sessionId, NgnInviteEventTypes.TERMINATED, refusal);
            return;
        }
        final Call call = new Call();
        call.phone = phone;
        call.number = number;
        mCalls.put(sessionId, call);
        update();
        later(500, sessionId, () -> phone.callEvent(sessionId, NgnInviteEventTypes.RINGING, "Ringing"));
        later(2000, sessionId, () -> phone.callEvent(sessionId, NgnInviteEventTypes.CONNECTED, "OK"));
    }

    @Override
    public synchronized void accept(long sessionId) {
        final Call call = mCalls.get(sessionId);
        if (call != null) {
            call.connected = true;
        }
    }

    /** Ends the call; an incoming call ended before it was answered is reported as missed. */
    @Override
    public synchronized void hangUp(long sessionId) {
        final Call call = mCalls.remove(sessionId);
        if (call != null && call.incoming && !call.connected) {
            reportMissedCall(call.number);
        }
        update();
    }

    @Override
    public synchronized void dtmf(long sessionId, int digit) {
        if (mCalls.containsKey(sessionId)) {
            log.add("DTMF " + "0123456789*#".charAt(digit));
        }
    }

    /** Hands the far end to the referred user and ends the phone's leg. */
    @Override
    public synchronized void transfer(long sessionId, String referToUri) {
        final Call call = mCalls.remove(sessionId);
        if (call != null) {
            log.add("TRANSFER " + call.number + " to " + user(referToUri));
            call.phone.callEvent(sessionId, NgnInviteEventTypes.TERMINATED, "Call Transferred");
            update();
        }
    }

    /**
     * Takes a text message from a user who may send them and relays it over the satellite after {@link #RELAY_MS},
     * then answers with a processing notification (IMDN) when the message asks for one: processed, or failed when the
     * satellite network is not registered by then. The control parties free the line for a priority, emergency or SOS
     * call at once; the first two are then told they may call (priority only when the sender outranks the active
     * call, whose priority is the text).
     */
    @Override
    public synchronized boolean message(Phone phone, String toUri, String contentType, String body) {
        final Reg reg = mRegs.get(phone);
        if (reg == null || !reg.user.sendSms) {
            return false;
        }
        final String to = user(toUri);
        final int textAt = body.indexOf("\r\n\r\n");
        final String text = contentType.equals("message/CPIM") && textAt >= 0 ? body.substring(textAt + 4) : body;
        final boolean sos = to.equals("SOSCALL");
        if (sos || to.equals("EMERGENCY_CALL") || to.equals("CALLPRIORITYMESSAGE")) {
            log.add("MESSAGE " + to + ": " + text);
            if (!to.equals("CALLPRIORITYMESSAGE") || reg.user.priority < Integer.parseInt(text.trim())) {
                Terminal.get().status.put("Call status", "I");
                for (Map.Entry<Long, Call> active : mCalls.entrySet()) { // the calls on the line are cut
                    active.getValue().phone.callEvent(active.getKey(), NgnInviteEventTypes.TERMINATED, "Call Preempted");
                }
                mCalls.clear();
                if (!sos) {
                    notify(reg, "alerts", el("alert", el("priority-call-permission", el("allow", true))));
                    notify(reg, "presence", "C|1");
                }
                update();
            }
            return true;
        }
        final int idAt = body.indexOf("imdn.Message-ID: ");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (TerminalSip.this) {
                final boolean relayed = st("Network registration", "1").equals("1");
                if (relayed) {
                    log.add("MESSAGE " + to + ": " + text);
                }
                if (idAt >= 0 && body.contains("imdn.Disposition-Notification")) {
                    final String imdn = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">"
                            + el("message-id", body.substring(idAt + 17, body.indexOf("\r\n", idAt)))
                            + el("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                            + el("recipient_uri", toUri)
                            + el("processing-notification", el("status", relayed ? "<processed/>" : "<failed/>")) + "</imdn>";
                    phone.message(toUri, "message/imdn+xml", imdn.getBytes(StandardCharsets.UTF_8));
                }
            }
        }, RELAY_MS);
        return true;
    }

    /** An outside caller rings the registered phone; false if none is registered or the line is busy. */
    public synchronized boolean ringApp(String fromNumber) {
        if (mRegs.isEmpty() || callStatus().equals("A")) {
            return false;
        }
        final Reg reg = mRegs.values().iterator().next();
        final Call call = new Call();
        call.phone = reg.phone;
        call.number = fromNumber;
        call.incoming = true;
        mCalls.put(reg.phone.incomingCall("sip:" + fromNumber + "@" + reg.domain), call);
        update();
        return true;
    }

    /**
     * Another phone registers as that user (display name: the user name); with a number, it is in a call to it, which
     * holds the satellite line. That phone takes no further part.
     */
    public synchronized void connectOther(String userName, String number) {
        final Phone other = new Phone() {
            public void notify(long subscriptionId, String body) {
            }

            public long incomingCall(String fromUri) {
                return 0;
            }

            public void callEvent(long sessionId, NgnInviteEventTypes type, String phrase) {
            }

            public void message(String fromUri, String contentType, byte[] payload) {
            }
        };
        register(other, userName, "sip:" + userName + "@lanveza.lan", userName, Terminal.get().users.get(userName).password);
        if (number != null) {
            final Call call = new Call();
            call.phone = other;
            call.number = number;
            call.connected = true;
            mCalls.put(-1L - mCalls.size(), call);
            update();
        }
    }

    /** Tells the subscribed phones of a call from fromNumber that nobody answered (now). */
    public synchronized void reportMissedCall(String fromNumber) {
        final long time = System.currentTimeMillis() / 1000;
        for (Reg reg : mRegs.values()) {
            notify(reg, "call-details", el("missed-calls", el("call", el("source", fromNumber) + el("time", time))));
            notify(reg, "presence", "M|1|" + fromNumber + ">>" + time);
        }
    }

    /** An outside party sends a text message to the registered phones whose user may receive them; false if none. */
    public synchronized boolean deliverMessage(String fromNumber, String text) {
        boolean delivered = false;
        for (Reg reg : mRegs.values()) {
            if (reg.user.receiveSms) {
                reg.phone.message("sip:" + fromNumber + "@" + reg.domain, "text/plain", text.getBytes(StandardCharsets.UTF_8));
                delivered = true;
            }
        }
        return delivered;
    }

    public synchronized void setSos(boolean active) {
        Terminal.get().status.put("SOS active", String.valueOf(active));
        update();
    }

    /**
     * Sends the current status to every subscribed phone. A phone whose user was deleted or got a new password is
     * told so and dropped.
     */
    public synchronized void update() {
        for (Iterator<Reg> it = mRegs.values().iterator(); it.hasNext(); ) {
            final Reg reg = it.next();
            final Terminal.UserRecord user = Terminal.get().users.get(reg.user.name);
            if (user == null || !user.password.equals(reg.password)) {
                notify(reg, "reg", "<reg><state state=\"" + (user == null ? 6 : 7) + "\"/></reg>");
                notify(reg, "presence", user == null ? "U|D" : "U|P");
                it.remove();
                continue;
            }
            reg.user = user;
            for (String event : STATUS_EVENTS) {
                notify(reg, event, body(reg, event));
            }
            notify(reg, "presence", presence(reg));
            notify(reg, "presence", privileges(user));
        }
    }

    private void notify(Reg reg, String event, String body) {
        final Long id = reg.subscriptions.get(event);
        if (id != null && body != null) {
            reg.phone.notify(id, body);
        }
    }

    /** The NOTIFY body of a status event package; null for the packages that only report events (reg, alerts...). */
    private String body(Reg reg, String event) {
        final Terminal.UserRecord u = reg.user;
        switch (event) {
            case "sim-status":
                final String sim = st("Iridium SIM PIN required", "ready");
                return el(event, el("code", Math.max(0, SIM_STATES.indexOf(sim))) + el("description", sim));
            case "signal-strength":
                return el(event, el("value", st("Signal strength", "5")));
            case "network-registration":
                return el(event, el("status", st("Network registration", "1")));
            case "internet-connection":
                return el(event, el("status", st("Internet connection", "0")));
            case "sos-state":
                return el(event, el("active", st("SOS active", "false")));
            case "call-status":
                return el(event, el("value", callStatus()));
            case "battery":
                return el(event, el("capacity", st("Battery capacity", "100")) + el("present", st("Battery present", "true"))
                        + el("charging", st("Battery charging", "false")) + el("temperature", st("Battery temperature", "25")));
            case "user-privileges":
                return el(event, el("can-make-calls", u.outgoingCall) + el("priority", u.priority) + el("can-send-SMS", u.sendSms)
                        + el("can-receive-SMS", u.receiveSms) + el("can-send-SBD", false) + el("can-receive-SBD", false)
                        + el("can-access-twitter", u.twitter) + el("can-access-tracking", u.tracking) + el("is-admin-user", u.admin));
            case "connected-users":
                final StringBuilder users = new StringBuilder(el("registered-user-count", mRegs.size()));
                for (Reg r : mRegs.values()) {
                    users.append(el("user", el("display-name", r.displayName) + el("username", r.id)
                            + el("priority", r.user.priority) + el("call_active", inCall(r))));
                }
                return el(event, users.toString());
            default:
                return null;
        }
    }

    /** Old firmware status line: S|count|id>>display>>priority>>A/I|...|call status|registration|signal|battery|internet|sos. */
    private String presence(Reg reg) {
        final StringBuilder line = new StringBuilder("S|" + mRegs.size());
        for (Reg r : mRegs.values()) {
            line.append('|').append(r.id).append(">>").append(r.displayName).append(">>").append(r.user.priority)
                    .append(">>").append(inCall(r) ? 'A' : 'I');
        }
        return line + "|" + callStatus() + "|" + st("Network registration", "1") + "|" + st("Signal strength", "5")
                + "|" + bit(st("Battery present", "true")) + ">>" + st("Battery capacity", "100") + ">>"
                + bit(st("Battery charging", "false")) + "|" + st("Internet connection", "0") + "|" + bit(st("SOS active", "false"));
    }

    /** Old firmware user rights line. */
    private static String privileges(Terminal.UserRecord u) {
        return "U|M|" + bit(u.outgoingCall) + "|" + u.priority + "|" + bit(u.sendSms) + "|" + bit(u.receiveSms) + "|"
                + bit(u.twitter) + "|" + bit(u.tracking) + "|" + bit(u.admin);
    }

    /** "A" while a call holds the satellite line, else "I". */
    private String callStatus() {
        return mCalls.isEmpty() ? st("Call status", "I") : "A";
    }

    private boolean inCall(Reg reg) {
        return mCalls.values().stream().anyMatch(c -> c.phone == reg.phone);
    }

    /** Runs the action after delay ms (of the main looper's clock, which tests can advance) if the call is still on. */
    private void later(long delay, long sessionId, Runnable action) {
        final Call call = mCalls.get(sessionId);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (TerminalSip.this) {
                if (mCalls.get(sessionId) == call) {
                    action.run();
                }
            }
        }, delay);
    }

    private static String st(String name, String defaultValue) {
        return Terminal.get().status.getOrDefault(name, defaultValue);
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static String bit(Object value) {
        return String.valueOf(value).equals("true") ? "1" : "0";
    }

    /** The user part of a SIP URI. */
    private static String user(String uri) {
        return uri.replaceFirst("^sips?:", "").split("@", 2)[0];
    }
}
