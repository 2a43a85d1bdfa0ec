/*
 * Parses an XML string into a DOM Document with a new default builder on each call, and logs any
 * parse or setup failure at error level before returning null.
 */
package com.lanveza.utils;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtils {

    /**
     * Parses an XML string; null when it is not well-formed.
     */
    public static Document parseXML(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            L.print(0, "XMLUtils", "parseXML " + e);
            return null;
        }
    }
}
