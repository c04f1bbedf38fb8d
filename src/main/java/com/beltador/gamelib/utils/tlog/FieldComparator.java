/*
 * Comparator that sorts reflected fields by their FieldOrder value.
 */
package com.beltador.gamelib.utils.tlog;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Orders FieldOrder fields by their order value, ascending.
 */
public class FieldComparator implements Comparator<Field> {
    @Override
    public int compare(Field o1, Field o2) {
        return Float.compare(order(o1), order(o2));
    }

    private static float order(Field field) {
        FieldOrder order = field.getAnnotation(FieldOrder.class);
        // A field without the annotation gets Float.MAX_VALUE and sorts after every annotated
        // field. Float.compare puts 1.5 between 1 and 2.
        return order == null ? Float.MAX_VALUE : order.value();
    }
}
