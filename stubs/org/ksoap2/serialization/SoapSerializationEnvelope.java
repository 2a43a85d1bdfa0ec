/*
 * Replacement of the ksoap2 library's SoapSerializationEnvelope: writes bodyOut (a SoapObject) as the SOAP
 * body and reads the response body into bodyIn, as ksoap2 does without type information: an element with
 * text becomes a SoapPrimitive, an element with children or an empty one a SoapObject named "anyType".
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The response: the single child of the body's element (a Vector of them when there are several).
     *
     * @throws SoapFault when the body held a SOAP Fault
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // A missing body gives null here; ksoap2 fails on it.
        if (body == null || body.values.isEmpty()) {
            return null;
        }
        return body.values.size() == 1 ? body.values.get(0) : new Vector<>(body.values);
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        // A null bodyOut fails here; ksoap2 then writes an empty body.
        SoapObject request = (SoapObject) bodyOut;
        writer.startTag(request.namespace, request.name);
        writer.attribute(null, "id", "o0");
        writer.attribute(ENC, "root", "1");
        writeProperties(writer, request);
        writer.endTag(request.namespace, request.name);
    }

    /** Nested objects are qualified and typed with their own name; values are unqualified, typed d:string etc. */
    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.values.size(); i++) {
            Object value = object.values.get(i);
            String ns = value instanceof SoapObject ? ((SoapObject) value).namespace : "";
            writer.startTag(ns, object.names.get(i));
            if (value instanceof SoapObject) {
                writer.attribute(xsi, "type", writer.getPrefix(ns, true) + ":" + ((SoapObject) value).name);
                writeProperties(writer, (SoapObject) value);
            } else if (value == null) {
                writer.attribute(xsi, "null", "true");
            } else {
                String type = value instanceof Integer ? "int" : value.getClass().getSimpleName().toLowerCase();
                writer.attribute(xsi, "type", writer.getPrefix(xsd, true) + ":" + type);
                writer.text(value.toString());
            }
            writer.endTag(ns, object.names.get(i));
        }
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        if (parser.nextTag() != XmlPullParser.START_TAG) {
            return;
        }
        if (parser.getName().equals("Fault")) {
            SoapObject fault = (SoapObject) read(parser, parser.getNamespace(), "Fault");
            bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
        } else {
            bodyIn = read(parser, parser.getNamespace(), parser.getName());
        }
    }

    private static String text(SoapObject object, String name) {
        int index = object.names.indexOf(name);
        return index < 0 ? null : object.values.get(index).toString();
    }

    /** Reads the element the parser is on, up to its end tag. */
    private static Object read(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        // Attributes are ignored here; ksoap2 reads xsi:type and gives null for a nil element.
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                object.addProperty(parser.getName(), read(parser, null, "anyType"));
            }
        }
        if (object == null && text.length() > 0) {
            return new SoapPrimitive(text.toString());
        }
        return object != null ? object : new SoapObject(namespace, name);
    }
}
