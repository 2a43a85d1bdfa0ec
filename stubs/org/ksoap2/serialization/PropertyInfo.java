/*
 * Replacement of the ksoap2 library's PropertyInfo: the name of a SoapObject property, filled by
 * SoapObject.getPropertyInfo.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;

    public String getName() {
        return name;
    }
}
