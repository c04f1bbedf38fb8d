/*
 * Builds a dynamic proxy of ActivityLifecycleListener. The proxy answers Object methods itself,
 * using identity, and replays every interface method reflectively on the current DALREMEX
 * listeners. Unlike a plain loop, it catches a listener's exception per listener, and each
 * forwarded call returns null.
 */
package com.beltador.gamelib.sdk;

import com.beltador.eki_library.log.PGLog;
import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.callback.ActivityLifecycleListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * An ActivityLifecycleListener proxy whose every call is made on each listener registered on
 * DALREMEX, in registration order; a listener that throws is logged and the others still run.
 */
public class ActivityLifecycleInvocationHandler implements InvocationHandler {

    public static ActivityLifecycleListener proxyInstance() {
        return (ActivityLifecycleListener) Proxy.newProxyInstance(
                ActivityLifecycleListener.class.getClassLoader(),
                new Class[]{ActivityLifecycleListener.class},
                new ActivityLifecycleInvocationHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered by the proxy with identity semantics, so it
        // behaves normally in sets and maps and is not forwarded to listeners.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "ActivityLifecycleProxy@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        for (ActivityLifecycleListener listener : DALREMEX.getInstance().getActivityLifeCycleListener()) {
            try {
                // A listener's own exception arrives wrapped in InvocationTargetException;
                // getCause logs the real error. Other reflective failures are not caught and
                // propagate to the caller.
                method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                PGLog.w(method.getName() + " failed in " + listener.getClass().getName(), e.getCause());
            }
        }
        // Null is returned for every forwarded call, which fits only methods that return void.
        return null;
    }
}
