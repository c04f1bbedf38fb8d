package com.beltador.gamelib.utils.tlog;

import android.text.TextUtils;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.utils.ReflectUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldProvider {
    /**
     * Get the provider class that supplies the field's value
     * @return the provider class
     */
    Class<? extends Provider<?>> value();

    /**
     * Base for field value providers. One instance per provider class is created lazily and reused
     * from providerPool.
     */
    abstract class Provider<T> {
        public static final String NULL = "null";
        private static final Map<Class<? extends Provider<?>>, Provider<?>> providerPool = new HashMap<>();

        public static Object inquire(Field f) {
            FieldProvider fieldProvider = f.getAnnotation(FieldProvider.class);
            if (fieldProvider != null) {
                Class<? extends Provider<?>> providerClass = fieldProvider.value();
                Provider<?> provider = providerPool.get(providerClass);
                if (provider == null) {
                    try {
                        // Needs an accessible no-argument constructor. On failure nothing is
                        // cached, so the next inquire tries again.
                        provider = providerClass.newInstance();
                        providerPool.put(providerClass, provider);
                        PGLog.d("new instance of: " + providerClass);

                    } catch (Throwable e) {
                        PGLog.w(e);
                    }
                }

                if (provider != null) {
                    return provider.get();
                }
            }

            // Used for fields without the annotation, or whose provider could not be created.
            return ReflectUtil.defaultValue(f.getType());
        }

        public static String formattedId(Object id) {
            // Null and empty both become "null", so the result is never empty.
            if (id == null) {
                return NULL;
            }
            String string = id.toString();
            return TextUtils.isEmpty(string) ? NULL : string;
        }

        /**
         * A device id which maybe used to identify a device uniquely.
         *
         * @param id the device id to detect
         * @return false if {@code id} is {@code null}, empty, made only of '0' and '-', "unknown" or "null", true otherwise
         */
        public static boolean isEffectiveId(String id) {
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            String lc = id.toLowerCase();
            // Lowercasing makes "UNKNOWN" and "Null" count as well. For example, "00-000" and
            // "---" are rejected, while "00a0" is accepted.
            return !lc.matches("[0-]+") && !lc.equals("unknown") && !lc.equals("null");
        }

        public abstract T get();
    }
}
