package terminal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the terminal's web service: answers the ConnectionManager probe (GET) and the SOAP operations
 * (POST) on /sdk/sdk.php, port 80 of the address lanveza.lan resolves to (127.0.0.1 by start/hosts), for every
 * host name the app uses, from and into {@link Terminal}.
 * Results are {@code <return>} with error, errorMessage and then the items; empty values are written as
 * {@code <x/>} and no xsi:type is sent. Error codes: 101 bad credentials, 103 admin rights needed, 201 unknown
 * setting tag, 301 unknown user, 302 invalid user, 303 empty number, 304 unknown contact, 351 duplicate number.
 */
public class TerminalHttp {

    private static final List<String> TRACKING = Arrays.asList("Is GPS powered on", "Location source", "GPS fix",
            "Satellites visible", "Latitude", "Longitude", "Altitude", "Time");

    private static HttpServer server;

    /**
     * Serves this copy of the class. Robolectric loads a copy per sandbox in one JVM, so the server itself is kept
     * in the system properties, and a later copy takes over its path.
     */
    public static synchronized void start() throws IOException {
        HttpServer shared = (HttpServer) System.getProperties().get(TerminalHttp.class.getName());
        if (shared == null) {
            shared = HttpServer.create(new InetSocketAddress(InetAddress.getByName("lanveza.lan"), 80), 0);
            shared.start();
            System.getProperties().put(TerminalHttp.class.getName(), shared);
        }
        if (server != shared) {
            try {
                shared.removeContext("/sdk/sdk.php");
            } catch (IllegalArgumentException none) {
                // no copy served it yet
            }
            shared.createContext("/sdk/sdk.php", TerminalHttp::exchange);
            server = shared;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(TerminalHttp.class.getName());
            server = null;
        }
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        int code = 200;
        String body = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            String method = "";
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
                Element request = first(child(envelope, "Body"));
                method = request.getLocalName();
                String result;
                synchronized (Terminal.get()) {
                    result = answer(method, request, Terminal.get());
                }
                if (method.matches("performTask|setSettings|addModifyUser|removeUser")) {
                    TerminalSip.get().update(); // the phones get the changed status, privileges or users
                }
                body = "<ns:" + method + "Response xmlns:ns=\"" + request.getNamespaceURI() + "\"><return>" + result
                        + "</return></ns:" + method + "Response>";
            } catch (Exception e) {
                code = 500;
                body = "<S:Fault><faultcode>S:Client</faultcode><faultstring>" + esc(method + ": " + e)
                        + "</faultstring></S:Fault>";
            }
            body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/"
                    + "envelope/\"><S:Body>" + body + "</S:Body></S:Envelope>";
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The content of {@code <return>} for one operation. */
    private static String answer(String method, Element request, Terminal t) {
        if (method.equals("getVersion")) {
            return el("error", "0") + el("firmwareVersion", t.status.get("Terminal firmware version"));
        }
        Element credentials = child(request, "userCredentials");
        Terminal.UserRecord user = t.users.get(text(credentials, "userName"));
        if (user == null || !user.password.equals(text(credentials, "password"))) {
            return error(101, "Invalid user name or password");
        }
        boolean adminOnly = Arrays.asList("setSettings", "getUserList", "addModifyUser", "removeUser").contains(method);
        if (adminOnly && !user.admin) {
            return error(103, "Administrator rights required");
        }
        StringBuilder items = new StringBuilder();
        switch (method) {
            case "getStatus":
                String option = text(child(request, "options"), "name");
                if (!Arrays.asList("all", "lbt", "tracking").contains(option)) {
                    return error(102, "Unknown status option " + option);
                }
                if ("true".equals(t.status.get("Is GPS powered on"))) {
                    t.status.put("Time", String.valueOf(System.currentTimeMillis() / 1000));
                }
                for (Map.Entry<String, String> e : t.status.entrySet()) {
                    if (option.equals("all") || option.equals("lbt") && e.getKey().startsWith("Iridium")
                            || option.equals("tracking") && TRACKING.contains(e.getKey())) {
                        items.append(item("status", "name", e.getKey(), "value", e.getValue()));
                    }
                }
                break;
            case "getSettings":
                for (Element request1 : children(child(request, "reqList"), "requestList")) {
                    String tag = text(request1, "tag");
                    if (t.settings.containsKey(tag)) {
                        items.append(item("configurations", "tag", tag, "friendlyName", tag, "dataType", "string",
                                "value", t.settings.get(tag), "minValue", "", "maxValue", ""));
                    }
                }
                break;
            case "setSettings":
                for (Element set : children(child(request, "setList"), "setRequests")) {
                    String tag = text(set, "tag");
                    String value = text(set, "value");
                    String old = t.settings.get(tag);
                    if (old != null) {
                        t.settings.put(tag, value);
                    }
                    items.append(item("setResults", "tag", tag, "error", old != null ? "0" : "201",
                            "message", old != null ? "" : "Unknown setting tag " + tag));
                }
                break;
            case "performTask":
                Element task = child(child(request, "taskList"), "requestList");
                List<String> options = new ArrayList<>();
                for (Element o : children(task, "options")) {
                    options.add(text(o, "name"));
                    options.add(text(o, "value"));
                }
                String[] result = task(text(task, "taskID"), options, user, t);
                if (result == null) {
                    return error(103, "Administrator rights required");
                }
                items.append(item("taskResults", "responseCode", result[0], "message", result[1]));
                break;
            case "getUserList":
                for (Terminal.UserRecord u : t.users.values()) {
                    items.append(item("users", "userName", u.name, "password", u.password,
                            "outgoingCall", "" + u.outgoingCall, "userPriority", "" + u.priority, "sendSms", "" + u.sendSms,
                            "receiveSms", "" + u.receiveSms, "canAccessTwitter", "" + u.twitter,
                            "tracking", "" + u.tracking, "isAdmin", "" + u.admin));
                }
                break;
            case "addModifyUser":
                Element u = child(request, "user");
                String name = text(u, "userName");
                if (name.isEmpty() || text(u, "password").isEmpty()) {
                    return error(302, "Invalid user name or password");
                }
                Terminal.UserRecord record = t.users.containsKey(name) ? t.users.get(name) : t.user(name, "");
                record.password = text(u, "password");
                record.outgoingCall = Boolean.parseBoolean(text(u, "outgoingCall"));
                record.priority = Integer.parseInt(text(u, "userPriority"));
                record.sendSms = Boolean.parseBoolean(text(u, "sendSms"));
                record.receiveSms = Boolean.parseBoolean(text(u, "receiveSms"));
                record.twitter = Boolean.parseBoolean(text(u, "canAccessTwitter"));
                record.tracking = Boolean.parseBoolean(text(u, "tracking"));
                record.admin = Boolean.parseBoolean(text(u, "isAdmin"));
                break;
            case "removeUser":
                if (t.users.remove(text(request, "userName")) == null) {
                    return error(301, "User not found");
                }
                break;
            case "getContactList":
                for (Map<String, String> c : t.contacts) {
                    items.append(item("contacts", "id", c.get("id"), "name", c.get("name"), "number", c.get("number"),
                            "isFavourite", c.get("isFavourite")));
                }
                break;
            case "addNewContact":
                String number = text(request, "number");
                if (number.isEmpty()) {
                    return error(303, "Number is empty");
                }
                int id = 0;
                for (Map<String, String> c : t.contacts) {
                    if (c.get("number").equals(number)) {
                        return error(351, "Contact already exists");
                    }
                    id = Math.max(id, Integer.parseInt(c.get("id")));
                }
                t.contact("" + (id + 1), text(request, "name"), number, text(request, "isFavourite"));
                break;
            case "modifyContact":
                Element contact = child(request, "contact");
                Map<String, String> c = contact(t, text(contact, "id"));
                if (c == null) {
                    return error(304, "Contact not found");
                }
                for (String field : new String[]{"name", "number", "isFavourite"}) {
                    c.put(field, text(contact, field));
                }
                break;
            case "removeContact":
                if (!t.contacts.remove(contact(t, text(request, "contactID")))) {
                    return error(304, "Contact not found");
                }
                break;
            default:
                throw new IllegalArgumentException("unknown operation");
        }
        return el("error", "0") + el("errorMessage", "") + items;
    }

    /**
     * Runs performTask; options are name, value pairs in request order.
     *
     * @return responseCode and message, or null when the task needs an administrator
     */
    private static String[] task(String taskID, List<String> options, Terminal.UserRecord user, Terminal t) {
        Map<String, String> status = t.status;
        String first = options.isEmpty() ? "" : options.get(1);
        boolean pinNeeded = options.contains("SIM PIN") && !options.contains("PUK code") && !taskID.equals("7");
        String pin = pinNeeded ? options.get(options.indexOf("SIM PIN") + 1) : "";
        switch (taskID) {
            case "0": // reboot: a locked SIM then asks for its PIN
                if (!user.admin) {
                    return null;
                }
                if ("enabled".equals(status.get("Iridium SIM Lock status"))) {
                    status.put("Iridium SIM PIN required", "pin-required");
                }
                return new String[]{"1", ""};
            case "1": // SOS on ("1") or off
                boolean on = first.equals("1");
                String code = on && "true".equals(status.get("SOS active")) ? "2" : "1";
                status.put("SOS active", "" + on);
                return new String[]{code, ""};
            case "2": // end the internet call: its state becomes terminated (6)
                status.put("Internet connection", "6");
                return new String[]{"1", ""};
            case "3": // quick GPS
                return new String[]{"true".equals(status.get("GPS fix")) ? "1" : "2", ""};
            case "8": // read or set the SMS centre
                if (!options.isEmpty()) {
                    t.smsc = first;
                }
                return new String[]{"1", t.smsc};
            case "9": // tracking
                if (!user.admin && !user.tracking) {
                    return new String[]{"3", ""};
                }
                if ("true".equals(status.get("Is GPS powered on"))) {
                    return new String[]{"2", ""};
                }
                t.startTracking();
                return new String[]{"1", ""};
            case "4": // PUK code + new PIN, or PIN
                if (options.contains("PUK code")) {
                    if (!first.equals(t.simPuk)) {
                        return new String[]{"2", "Wrong PUK code"};
                    }
                    t.simPin = options.get(3);
                    break;
                }
                if (!"pin-required".equals(status.get("Iridium SIM PIN required"))) {
                    return new String[]{"1004", "Invalid request"};
                }
                if (!pin.equals(t.simPin)) {
                    return wrongPin(t);
                }
                break;
            case "5": // SIM lock on or off
                if (!pin.equals(t.simPin)) {
                    return wrongPin(t);
                }
                status.put("Iridium SIM Lock status", first.equals("true") ? "enabled" : "disabled");
                break;
            case "7": // new PIN, existing PIN
                if (options.size() < 4 || !options.get(3).equals(t.simPin)) {
                    return wrongPin(t);
                }
                t.simPin = first;
                break;
            default:
                return new String[]{"1004", "Invalid request"};
        }
        t.pinTries = 3;
        status.put("Iridium SIM PIN required", "ready");
        return new String[]{"1", ""};
    }

    private static String[] wrongPin(Terminal t) {
        if (--t.pinTries <= 0) {
            t.status.put("Iridium SIM PIN required", "puk-required");
        }
        return new String[]{"2", "Wrong SIM PIN"};
    }

    private static Map<String, String> contact(Terminal t, String id) {
        for (Map<String, String> c : t.contacts) {
            if (c.get("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static String error(int code, String message) {
        return el("error", "" + code) + el("errorMessage", message);
    }

    /** An element of name, value pairs. */
    private static String item(String name, String... pairs) {
        StringBuilder sb = new StringBuilder("<" + name + ">");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(el(pairs[i], pairs[i + 1]));
        }
        return sb.append("</").append(name).append(">").toString();
    }

    private static String el(String name, String value) {
        return value == null || value.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Direct child elements by local name, namespaces ignored. */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        Iterator<Element> it = children(parent, name).iterator();
        return it.hasNext() ? it.next() : null;
    }

    private static Element first(Element parent) {
        return child(parent, null);
    }

    /** The text of a direct child, "" when it is missing or empty. */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent();
    }
}
