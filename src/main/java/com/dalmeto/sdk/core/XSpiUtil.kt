/*
 * Turns service descriptor lines into instances and wraps objects in dynamic proxies of a given
 * interface.
 */
@file:JvmName("XSpiUtil")

package com.dalmeto.sdk.core

import com.dalmeto.sdk.core.ecxeption.SdkException
import com.dalmeto.sdk.core.internal.Clog
import com.dalmeto.sdk.core.proxy.InterfacesHandler
import com.dalmeto.sdk.core.proxy.NotNullHandler
import java.lang.reflect.Proxy

@Throws(SdkException::class)
fun <T> parseLine(str: String?, type: Class<T>): T? {
    // Blank lines and lines starting with # give null instead of an instance.
    val clazzName = parseText(str) ?: return null
    try {
        val impl = Class.forName(clazzName)
        // An enum class yields its first constant and skips the assignability check below.
        if (impl.isEnum) {
            val members: Array<out Any?> = impl.enumConstants
            if (members.isEmpty()) {
                throw SdkException("enum class $impl at least declared member")
            }
            if (members.size > 1) {
                Clog.w("$impl members: ${members.joinToString(",")}, only ${members[0]} applied")
            }
            return members[0] as T
        }
        if (!type.isAssignableFrom(impl)) {
            throw ClassCastException("$type unAssignableFrom $impl")
        }
        // Needs a no-argument constructor, which may be private because it is made accessible
        // first.
        return impl.getDeclaredConstructor().apply {
            isAccessible = true
        }.newInstance() as T
    } catch (e: Throwable) {
        // Every failure, including the SdkException thrown above, is rethrown wrapped in a new
        // SdkException.
        throw SdkException(e.message, e)
    }
}

fun parseText(line: String?) = line?.trim()
    ?.takeIf { it.isNotEmpty() && !it.startsWith("#") }


fun <T> asCollection(c: Collection<T>, type: Class<out T>): T {
    return Proxy.newProxyInstance(
        type.classLoader, arrayOf(type),
        InterfacesHandler(c)
    ) as T
}

fun <T> notNullInstance(obj: T?, type: Class<out T>): T {
    return Proxy.newProxyInstance(type.classLoader, arrayOf(type), NotNullHandler(obj)) as T
}

/**
 * Same as notNullInstance with a null object.
 */
fun <T> Class<T>.notNullInstance(): T = notNullInstance(null, this)
