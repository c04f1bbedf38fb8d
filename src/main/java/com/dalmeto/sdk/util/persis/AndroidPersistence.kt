/*
 * Persistence backed by one Android SharedPreferences file chosen by name. Every typed put, remove
 * and set goes through one private put, which dispatches on the runtime type, writes the value and
 * commits. Reads go straight to the preferences. SharedPreferences has no double type, so doubles
 * are stored as text and parsed back on read.
 */
package com.dalmeto.sdk.util.persis

import android.content.Context
import android.content.SharedPreferences

class AndroidPersistence(
    val context: Context,
    val name: String,
) : Persistence {

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private val sp: SharedPreferences = context.getSharedPreferences(name, 0)

    private fun put(key: String, value: Any?) {
        val edit = sp.edit()
        when (value) {
            is Int -> edit.putInt(key, value)
            is Long -> edit.putLong(key, value)
            is String -> edit.putString(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is Float -> edit.putFloat(key, value)
            // doubles are kept as strings, see getDouble
            is Double -> edit.putString(key, value.toString())
            // Null deletes the key, so putString(key, null), set(key, null) and remove(key) behave
            // the same.
            null -> edit.remove(key)
            else -> throw UnsupportedOperationException("unsupported put value with type: ${value.javaClass}")
        }
        // commit writes synchronously and blocks the caller until the value is stored on disk.
        edit.commit()
    }

    override fun getString(key: String, defValue: String?): String? {
        return sp.getString(key, defValue)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return sp.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return sp.getLong(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return sp.getFloat(key, defValue)
    }

    override fun getDouble(key: String, defValue: Double): Double {
        // A key written by putDouble holds text such as "2.5". A key holding non-numeric text, or
        // no value, returns defValue; a key holding a non-string type would make getString throw.
        return sp.getString(key, null)?.toDoubleOrNull() ?: defValue
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sp.getBoolean(key, defValue)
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
        @Suppress("UNCHECKED_CAST")
        return sp.all as Map<String, Any?>
    }

    override fun get(key: String): Any? {
        // Each call fetches the whole preferences map just to look up one key.
        return sp.all[key]
    }

    override fun set(key: String, value: Any?) {
        put(key, value)
    }
}
