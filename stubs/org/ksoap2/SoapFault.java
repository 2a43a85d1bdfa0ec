/*
 * Replacement of the ksoap2 library's SoapFault: a SOAP Fault received in a response body, thrown by
 * SoapSerializationEnvelope.getResponse().
 */
package org.ksoap2;

import java.io.IOException;

/**
 * This stub has no faultactor or detail fields, unlike ksoap2's SoapFault.
 */
public class SoapFault extends IOException {

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
