package com.beltador.trace

/**
 * The events the native traceroute reports while it runs.
 */
interface NativeTraceCallback {
    fun onHeader(name: String, address: String, hops: Int, bytes: Int) {}
    fun onCurrentHop(ttl: Int) {}
    fun onRoute(name: String, address: String) {}
    fun onRoute(ttl: Int, name: String, address: String, first: Boolean) {}
    fun onDelay(time: Double) {}
}
