/*
 * Extension helpers serialize any value to JSON and convert values by round-tripping them through
 * JSON, all using one shared Gson instance. That instance's builder reads untyped JSON numbers as
 * the narrowest numeric type. newBuilder returns a fresh builder that starts from the same
 * settings.
 */
@file:JvmName("Gsons")

package com.dalmeto.sdk.util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalmeto.sdk.util.SdkUtil
import java.lang.reflect.Type

// Parses untyped JSON numbers into the narrowest fitting type
private val defaultGsonBuilder: GsonBuilder = GsonBuilder().setObjectToNumberStrategy {
    val s = it.nextString()
    // For example, "42" becomes Int, "3000000000" overflows Int and becomes Long, and "1.5" falls
    // through to Double; text no parser accepts yields null.
    s.toIntOrNull() ?: s.toLongOrNull() ?: s.toBigIntegerOrNull() ?: s.toDoubleOrNull()
    ?: s.toBigDecimalOrNull()
}

private val gson: Gson = defaultGsonBuilder.create()

val newBuilder: GsonBuilder get() = gson.newBuilder()

val Any?.json: String get() = gson.toJson(this)

@Suppress("UNCHECKED_CAST")
fun <T> Any?.convert(type: Type): T? {
    val json: String = if (this is String) this else gson.toJson(this)
    // A String target skips parsing, so a map converted to String comes back as its JSON text.
    if (type == String::class.java) {
        return json as T
    }
    return try {
        gson.fromJson(json, type)
    } catch (e: Throwable) {
        SdkUtil.w(e)
        null
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> Any?.convert(type: Class<T>): T? {
    val json: String = if (this is String) this else gson.toJson(this)
    if (type == String::class.java) {
        return json as T
    }
    return try {
        gson.fromJson(json, type)
    } catch (e: Throwable) {
        SdkUtil.w(e)
        null
    }
}

/**
 * The anonymous TypeToken keeps the full generic type, so List<Foo> keeps its element type instead
 * of erasing to List.
 */
inline fun <reified T> Any?.convert(): T? = convert<T>(object : TypeToken<T>() {}.type)
