/*
 * Keeps one XService implementation per service interface and loads missing ones on demand from
 * asset descriptor files. Every lookup first maps the requested class to its service interface. On
 * a miss, it searches the descriptor file names for that interface and registers each class the
 * file lists through parseLine. getService returns a proxy that resolves the implementation on
 * each call, while getServiceOrNull returns the registered instance or null.
 */
package com.dalmeto.sdk.core

import com.dalmeto.sdk.core.internal.Clog
import com.dalmeto.sdk.core.proxy.ProxyServiceHandler
import com.dalmeto.sdk.core.service.XService
import com.dalmeto.sdk.util.Apps
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

object XServiceManager {
    private val serviceMap = ConcurrentHashMap<Class<out XService>, XService>()

    // sorted service descriptor names, searched by binary search
    private val serviceNames by lazy {
        // Sorting is what makes the binary search in tryRegisterService valid; a missing directory
        // yields an empty list.
        Apps.getApplication().assets.list("com/dalmeto/service")?.sorted().orEmpty()
    }

    @JvmStatic
    fun register(service: XService) {
        // A second implementation of the same interface replaces the first.
        serviceMap[getServiceInterface(service::class.java)] = service
    }

    @JvmStatic
    fun unregister(service: XService) {
        serviceMap.remove(getServiceInterface(service::class.java))
    }

    fun <T : XService> isRegistered(clazz: Class<T>): Boolean {
        return serviceMap.containsKey(getServiceInterface(clazz))
    }

    @JvmStatic
    fun <T : XService> getService(clazz: Class<T>): T {
        val type = getServiceInterface(clazz)
        Clog.i("getService $clazz of type $type")
        if (!isRegistered(type)) {
            tryRegisterService(type)
        }
        // The proxy is returned even when no implementation was found, so a service registered
        // later is still reached through it.
        return Proxy.newProxyInstance(
            clazz.classLoader, arrayOf(type),
            ProxyServiceHandler {
                // Read on each lambda call, so the lookup uses the current map, keyed by the
                // service interface.
                serviceMap[type]
            }
        ) as T
    }

    @JvmStatic
    fun <T : XService> getServiceOrNull(clazz: Class<T>): T? {
        val type = getServiceInterface(clazz)
        Clog.i("getService $clazz of type $type")
        if (!isRegistered(type)) {
            tryRegisterService(type)
        }
        return serviceMap[type] as T?
    }

    inline fun <reified T : XService> getService(): T {
        return getService(T::class.java)
    }

    inline fun <reified T : XService> getServiceOrNull(): T? {
        return getServiceOrNull(T::class.java)
    }

    private fun <T : XService> tryRegisterService(clazz: Class<T>) {
        try {
            Clog.i("tryRegisterService $clazz")
            // Only a file named exactly like the interface's fully qualified name matches;
            // otherwise the method returns without registering anything.
            val serviceName = serviceNames.binarySearch { it.compareTo(clazz.name) }
                .takeIf { it >= 0 }
                ?.let { serviceNames[it] }
                ?: return
            val servicePath = "com/dalmeto/service/$serviceName"
            Clog.i("tryRegisterService path $servicePath")
            Apps.getApplication().assets.open(servicePath).reader().readLines().forEach { line ->
                val impl = parseLine(line, clazz) ?: return@forEach
                register(impl)
                Clog.d("auto load $clazz impl: $impl")
            }
        } catch (ex: Exception) {
            Clog.d(ex.stackTraceToString())
        }
    }

    private fun <T : XService> getServiceInterface(clazz: Class<T>) = run {
        if (clazz.isInterface && XService::class.java.isAssignableFrom(clazz)) {
            //is user define interface of service
            return@run clazz
        } else {
            // For a concrete class only its directly declared interfaces are checked, and first
            // throws NoSuchElementException if none of them extends XService.
            clazz.interfaces
                .first {
                    XService::class.java.isAssignableFrom(it)
                } as Class<out XService>
        }
    }

}
