/*
 * Replacement of the ksoap2 library's SoapEnvelope (ksoap2 is not served by any registry): the SOAP envelope
 * frame, written before and read after an HTTP call; the body is handled by SoapSerializationEnvelope.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    /** SOAP 1.1 with the 1999 XML Schema namespaces. */
    public static final int VER10 = 100;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    public Object bodyIn;
    public Object bodyOut;
    public final int version;
    public final String xsd;
    public final String xsi;

    public SoapEnvelope(int version) {
        this.version = version;
        xsd = version == VER10 ? "http://www.w3.org/1999/XMLSchema" : "http://www.w3.org/2001/XMLSchema";
        xsi = xsd + "-instance";
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", ENC);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    /** Reads Envelope, skips any Header, and hands the Body's content to parseBody. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        // The Envelope and Body tags are matched in any namespace here; ksoap2 requires the SOAP
        // envelope namespace.
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        parser.nextTag();
        // Header elements are dropped here; ksoap2 keeps them in headerIn.
        if (parser.getName().equals("Header")) {
            for (int depth = 1; depth > 0; ) {
                int event = parser.next();
                depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        parseBody(parser);
    }

    public abstract void writeBody(XmlSerializer writer) throws IOException;

    public abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
