/*
 * Lets a reflective field assignment accept any Number for a numeric field. isAssignableFrom
 * accepts a value of any Number class for a primitive or boxed numeric field, and convert then
 * widens or narrows the value to that field's exact type.
 */
package com.beltador.gamelib.utils.tlog.helper;

/**
 * Conversions between the numeric types, boxed or primitive, e.g. an Integer parameter into a
 * long field.
 */
public class Numbers {

    public static boolean isAssignableFrom(Class<?> fieldType, Class<?> valueClass) {
        return isNumberType(fieldType) && Number.class.isAssignableFrom(valueClass);
    }

    /**
     * Expects value to be a Number. For example, Integer 7 for a long field becomes 7L, and a
     * Double 3.9 for an int field becomes 3 by truncation.
     */
    public static Object convert(Class<?> fieldType, Object value) {
        Number n = (Number) value;
        if (fieldType == int.class || fieldType == Integer.class) return n.intValue();
        if (fieldType == long.class || fieldType == Long.class) return n.longValue();
        if (fieldType == float.class || fieldType == Float.class) return n.floatValue();
        if (fieldType == double.class || fieldType == Double.class) return n.doubleValue();
        if (fieldType == short.class || fieldType == Short.class) return n.shortValue();
        if (fieldType == byte.class || fieldType == Byte.class) return n.byteValue();
        // A Number field type that none of the lines above name, such as BigDecimal, gets the
        // value unchanged.
        return value;
    }

    private static boolean isNumberType(Class<?> type) {
        return type == int.class || type == long.class || type == float.class || type == double.class
                || type == short.class || type == byte.class || Number.class.isAssignableFrom(type);
    }
}
