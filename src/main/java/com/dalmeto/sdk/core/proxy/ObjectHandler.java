/*
 * Base InvocationHandler for dynamic proxies. It answers equals, hashCode and toString itself,
 * using identity and the proxy's interfaces, and routes every other call to actualInvoke, which
 * subclasses override. When actualInvoke returns null, a zero value matching the method's return
 * type is substituted. This stops primitive-returning interface methods from failing when the
 * proxy unboxes the result. The base actualInvoke always returns null, so an unmodified handler
 * makes every method return zero, false or null.
 */
package com.dalmeto.sdk.core.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ObjectHandler implements InvocationHandler {

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean isObjectMethod = method.getDeclaringClass() == Object.class;
        if (isObjectMethod) {
            String methodName = method.getName();
            if ("equals".equals(methodName)) {
                // Equality is identity, so a proxy equals only itself.
                return equals(proxy, args[0]);
            } else if ("hashCode".equals(methodName)) {
                return hashCode(proxy);
            } else if ("toString".equals(methodName)) {
                return toString(proxy);
            }
        }
        Object ret = actualInvoke(proxy, method, args);
        // A null from actualInvoke cannot be told apart from "no answer"; for reference return
        // types defaultReturn yields null anyway.
        if (ret != null) {
            return ret;
        }
        return defaultReturn(method.getReturnType());
    }

    public int hashCode(Object proxy) {
        int hashCode = 0;
        // Sums the hash codes of the implemented interfaces. Proxies with the same interfaces
        // share a hash, which is consistent with identity equality.
        for (Class<?> c : proxy.getClass().getInterfaces()) {
            hashCode += c.hashCode();
        }
        return hashCode;
    }

    public String toString(Object proxy) {
        StringBuilder sb = new StringBuilder("[");
        int index = 0;
        for (Class<?> c : proxy.getClass().getInterfaces()) {
            // Adds a separator before every name except the first, so two interfaces print as
            // "[a.B, c.D]".
            if (index++ > 0) {
                sb.append(", ");
            }
            sb.append(c.getCanonicalName());
        }
        sb.append("]");
        return sb.toString();
    }

    public Object actualInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }

    public boolean equals(Object proxy, Object obj) {
        return proxy == obj;
    }

    public static Object defaultReturn(Class<?> type) {
        // void and reference return types fall through to null.
        if (type.isPrimitive() && type != void.class) {
            // boxed zero must match the primitive type, or the proxy fails to unbox it
            if (type == int.class) {
                return 0;
            } else if (type == long.class) {
                return 0L;
            } else if (type == char.class) {
                return (char) 0;
            } else if (type == short.class) {
                return (short) 0;
            } else if (type == byte.class) {
                return (byte) 0;
            } else if (type == float.class) {
                return 0f;
            } else if (type == double.class) {
                return 0d;
            } else {
                // The only primitive left at this point is boolean.
                return false;
            }
        }
        return null;
    }
}
