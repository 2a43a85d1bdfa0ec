/*
 * Builds a populated data object from a ksoap2 SoapObject response by reflection.
 * parseBusinessObject instantiates the named class, indexes its declared fields by name, then
 * walks the response properties in order. Primitive values go through setFieldValue, which
 * converts the text to the field's type. Nested SoapObjects are parsed recursively into a
 * com.lanveza.data class named after the capitalised field name and stored with setFieldValueObj.
 * Properties with no matching field are ignored.
 */
package com.lanveza.data.parse;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Ksoap2ResultParser {

    /**
     * Converts value to the field's declared type and stores it. An empty string leaves the field
     * untouched, and a field of a type outside double, short, int, String, boolean and long is
     * never written. Numbers are parsed with the wrapper valueOf methods, so text such as "12a"
     * throws NumberFormatException, while a boolean becomes true only for "true" in any letter
     * case.
     */
    public static void setFieldValue(Object currentObj, Field field, String value)
            throws NumberFormatException, IllegalArgumentException,
            IllegalAccessException, InstantiationException {
        Class<?> dataClass = field.getType();
        field.setAccessible(true);
        if ((dataClass.equals(Double.class) || dataClass.equals(double.class))
                && value.length() != 0)
            field.set(currentObj, Double.valueOf(value));
        if ((dataClass.equals(Short.class) || dataClass.equals(short.class))
                && value.length() != 0)
            field.set(currentObj, Short.valueOf(value));
        if ((dataClass.equals(Integer.class) || dataClass.equals(int.class))
                && value.length() != 0)
            field.setInt(currentObj, Integer.valueOf(value));
        if (dataClass.equals(String.class) && value.length() != 0)
            field.set(currentObj, value);
        if ((dataClass.equals(Boolean.class) || dataClass
                .equals(boolean.class)) && value.length() != 0)
            field.set(currentObj, Boolean.parseBoolean(value));
        if ((dataClass.equals(Long.class) || dataClass.equals(long.class))
                && value.length() != 0)
            field.set(currentObj, Long.valueOf(value));
    }

    /**
     * This method parses value/object specified in parameter to particular
     * object field.
     *
     * @param currentObj
     *            which is object to be parsed.
     * @param field
     *            which will be object in which value is updated.
     * @param value
     *             to be parsed in object field.
     *
     */
    public static void setFieldValueObj(Object currentObj, Field field, Object value)
            throws IllegalArgumentException, IllegalAccessException,
            InstantiationException {

        // No conversion is done: value must already be assignable to the field's type, otherwise
        // Field.set throws IllegalArgumentException.
        field.set(currentObj, value);

    }
    /**
     * This method parses value of soap service in proper data objects.
     *
     * @param response
     *             received from soap service implemented in ksoap2
     * @param responeObjectName
     *            name of response object to be parsed.
     */
    public static Object parseBusinessObject(SoapObject response, String responeObjectName)
            throws IllegalArgumentException, IllegalAccessException,
            InstantiationException, ClassNotFoundException {
         Object updateObj;

        int propertyCount = response.getPropertyCount();

        // Needs a no-argument constructor on the named class. At the top level a missing class
        // throws ClassNotFoundException to the caller; in nested calls the loop below catches it.
        updateObj = Class.forName(responeObjectName).newInstance();

        Class<? extends Object> objectClass = updateObj.getClass();
        HashMap<String, Field> fieldHashTable = new HashMap<String, Field>();

        // Only fields declared on the class itself are indexed, not inherited ones, so properties
        // that match superclass fields are skipped.
        for (Field field : objectClass.getDeclaredFields()) {
            String fieldName = field.getName();
            field.setAccessible(true);
            fieldHashTable.put(fieldName, field);
        }

        for (int i = 0; i <= propertyCount - 1; i++) {
            // A ClassNotFoundException from a nested class skips only that property and the
            // remaining properties are still parsed; other exceptions abort the whole parse.
            try {

                PropertyInfo propertyInfo = new PropertyInfo();
                response.getPropertyInfo(i, propertyInfo);
                String fieldName = propertyInfo.getName();
                Field objField = fieldHashTable.get(fieldName);

                if (objField != null) {

                    Object currentPropObject = response.getProperty(i);

                    String currentPropObjName = currentPropObject.getClass().getSimpleName();

                    // These two fields are filled only from primitive values; a nested object
                    // under either name is ignored rather than recursed into.
                    if ((fieldName.equals("errorMessage") || fieldName.equals("message"))) {
                        if (currentPropObjName.compareTo("SoapPrimitive") == 0)
                            setFieldValue(updateObj, objField, currentPropObject.toString());
                    } else if (currentPropObjName.compareTo("SoapObject") == 0 && fieldName.compareTo("Ident") != 0) {
                        // Example: a property named "address" maps to the class
                        // com.lanveza.data.Address.
                        String nameClass = "com.lanveza.data."
                                + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);

                        Object caldata = parseBusinessObject((SoapObject) currentPropObject, nameClass);
                        setFieldValueObj(updateObj, objField, caldata);
                        continue;
                    } else if (currentPropObjName.compareTo("SoapPrimitive") == 0) {
                        setFieldValue(updateObj, objField, currentPropObject.toString());
                    }
                }
            } catch (ClassNotFoundException exception) {
            }
        }

        return updateObj;

    }
}
