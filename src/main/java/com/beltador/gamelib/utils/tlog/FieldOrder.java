package com.beltador.gamelib.utils.tlog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column of a TLog line; columns are written in ascending value order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldOrder {
    float value();

    /**
     * Filled from the builder parameters (and checked) already when the report is created.
     */
    boolean custom() default false;

    /**
     * May be missing from the parameters even under the STRICT check.
     */
    boolean ignored() default false;
}
