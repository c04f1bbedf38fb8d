/*
 * Persistence kept in a java.util.Properties file at the given path. The constructor loads the
 * file into memory once. After that, every read comes from the in-memory Properties, and every
 * write or removal updates it and then rewrites the whole file. Values are stored as their
 * toString text and parsed back into the requested type on read.
 */
package com.dalmeto.sdk.util.persis

import com.dalmeto.sdk.util.internal.UtilLog
import com.dalmeto.sdk.util.tryGet
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.util.Properties
import kotlin.reflect.KClass

class JavaPersistence(
    private val pathname: String,
) : Persistence {

    private val properties = Properties()

    init {
        tryGet {
            val file = File(pathname)
            // Creating the parent directories lets a later put create the file. Opening an absent
            // file for reading still throws, and that exception is left to tryGet.
            if (!file.exists()) {
                file.parentFile?.mkdirs()
            }
            InputStreamReader(FileInputStream(file), Charsets.UTF_8).use { properties.load(it) }
            file
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> get(key: String, clazz: KClass<*>): T? {
        // A missing key returns null, so each typed getter falls back to its defValue.
        val value1 = properties[key]?.toString() ?: return null
        return when (clazz) {
            // Text that doesn't parse, such as "abc" read as Int, gives null and so the default.
            Int::class -> value1.toIntOrNull()
            Long::class -> value1.toLongOrNull()
            // toBoolean is true only for "true", ignoring case; any other stored text reads as
            // false, not as the default.
            Boolean::class -> value1.toBoolean()
            String::class -> value1
            Float::class -> value1.toFloatOrNull()
            Double::class -> value1.toDoubleOrNull()
            else -> properties[key]
        } as T?
    }

    private fun put(key: String, value: Any?) {
        when {
            value == null -> properties.remove(key)
            // Only the types listed in supportedTypes are accepted, and each is stored as its
            // toString text.
            value::class in supportedTypes -> properties[key] = value.toString()
            else -> throw UnsupportedOperationException("unsupported put value with type: ${value.javaClass}")
        }

        var writer: Writer? = null
        try {
            writer = OutputStreamWriter(FileOutputStream(File(pathname)), Charsets.UTF_8)
            // The stream truncates the file, so store rewrites every entry and uses the key as the
            // header comment.
            properties.store(writer, key)
        } catch (e: Exception) {
            // If the write fails, the change is only logged, and it stays in memory, so reads see
            // it until the process restarts.
            UtilLog.w(e)
        } finally {
            writer?.close()
        }
    }

    override fun getString(key: String, defValue: String?): String? {
        return get(key, String::class) ?: defValue
    }

    override fun getInt(key: String, defValue: Int): Int {
        return get(key, Int::class) ?: defValue
    }

    override fun getLong(key: String, defValue: Long): Long {
        return get(key, Long::class) ?: defValue
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return get(key, Float::class) ?: defValue
    }

    override fun getDouble(key: String, defValue: Double): Double {
        return get(key, Double::class) ?: defValue
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return get(key, Boolean::class) ?: defValue
    }

    override fun putString(key: String, value: String?) {
        put(key, value)
    }

    override fun putInt(key: String, value: Int) {
        put(key, value)
    }

    override fun putLong(key: String, value: Long) {
        put(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        put(key, value)
    }

    override fun putDouble(key: String, value: Double) {
        put(key, value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        put(key, value)
    }

    override fun remove(key: String) {
        put(key, null)
    }

    override fun getAll(): Map<String, Any?> {
        // The result is a new map with keys turned to strings and values still stored as text.
        return properties.entries.associate { it.key.toString() to it.value }
    }

    override fun get(key: String): Any? {
        return properties[key]
    }

    override fun set(key: String, value: Any?) {
        return put(key, value)
    }

    companion object {
        /**
         * These are the exact classes put accepts; any other non-null value throws
         * UnsupportedOperationException.
         */
        private val supportedTypes = arrayOf(
            Int::class,
            Long::class,
            Boolean::class,
            String::class,
            Float::class,
            Double::class,
        )
    }
}
