/*
 * Replacement of the ksoap2 library's SoapObject: a named element with ordered, named properties (String,
 * Boolean, Integer and nested SoapObject values in a request; SoapObject and SoapPrimitive in a response).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The first property with this name; like ksoap2, an unknown name throws. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    /**
     * Only the name is filled here; ksoap2 also copies the namespace, type and value.
     */
    public void getPropertyInfo(int index, PropertyInfo info) {
        info.name = names.get(index);
    }

    /** As ksoap2 prints it, e.g. "anyType{error=0; errorMessage=anyType{}; }". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
