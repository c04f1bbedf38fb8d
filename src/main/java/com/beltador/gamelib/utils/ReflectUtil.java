package com.beltador.gamelib.utils;

public class ReflectUtil {

    /**
     * The value a field or return of this type has when nothing was set: 0, false or '\0' (boxed)
     * for primitives, null for void and objects.
     */
    public static Object defaultValue(Class<?> type) {
        if (type == null || !type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) return Boolean.FALSE;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return 0d;
    }
}
