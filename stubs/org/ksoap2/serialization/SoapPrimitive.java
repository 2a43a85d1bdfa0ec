/*
 * Replacement of the ksoap2 library's SoapPrimitive: an element of a response that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    /** The element's text. */
    @Override
    public String toString() {
        return value;
    }
}
