/*
 * Runs a native traceroute and turns what it reports into a TraceRouteResult. traceRoute resets
 * shared state and blocks in execute; the private static on_* members and appendResult, never
 * called from Kotlin here, record the header, per-TTL addresses and text, and forward each event
 * to the callback.
 */
package com.beltador.trace

object TraceRoute {

    init {
        System.loadLibrary("trace")
    }

    @Volatile
    private var callback: TraceRouteCallback? = null

    @JvmStatic
    @Volatile
    private var nativeTraceCallback: NativeTraceCallback? = null

    @JvmStatic
    @Volatile
    private var host: String? = null

    @JvmStatic
    @Volatile
    private var hostIp: String? = null

    @JvmStatic
    @Volatile
    private var hops = 0

    @JvmStatic
    @Volatile
    private var bytes = 0

    @Volatile
    private var ttl = -1

    @Volatile
    private var result = StringBuilder()

    private val map = linkedMapOf<Int, ArrayList<String>>()

    @JvmStatic
    private fun clearResult() {
        result.clear()
    }

    @JvmStatic
    private fun appendResult(text: String) {
        result.append(text)
        callback?.onUpdate(text)
    }

    @Synchronized
    @JvmOverloads
    @JvmStatic
    fun traceRoute(hostname: String, callback: TraceRouteCallback? = null): TraceRouteResult {
        return traceRoute(arrayOf("traceroute", hostname), callback)
    }

    @Synchronized
    @JvmOverloads
    @JvmStatic
    fun traceRoute(args: Array<String>, callback: TraceRouteCallback? = null): TraceRouteResult {
        this.callback = callback
        // Both fields hold the same object, which compiles only because TraceRouteCallback is a
        // NativeTraceCallback; appendResult uses the first field, and the hop events use the
        // second.
        this.nativeTraceCallback = callback

        clearResult()
        // A run that reports no header or hop must not return the previous run's values.
        host = null
        hostIp = null
        hops = 0
        bytes = 0
        ttl = -1
        map.clear()
        val code = execute(args)
        // Exit code 0 returns the accumulated text. Any other code, say 1, replaces it with the
        // fixed failure message, which goes to onFailed and then onFinished.
        val result = if (code == 0) {
            this.result.toString()
        } else {
            "execute traceroute failed."
        }

        if (code == 0) {
            callback?.onSuccess(code, result)
        } else {
            callback?.onFailed(code, result)
        }
        callback?.onFinished(code, result)

        // This is a shallow copy, so the returned map keeps its entries when the next run clears
        // the shared one.
        val map = LinkedHashMap(map)
        return TraceRouteResult(code, result, map, ttl, host, hostIp, hops, bytes)
    }

    @JvmStatic
    private fun on_header(name: String, address: String, hops: Int, bytes: Int) {
        this.host = name
        this.hostIp = address
        this.hops = hops
        this.bytes = bytes
        // This drops TTLs recorded before the header, so the map holds only this trace's hops.
        map.clear()
        nativeTraceCallback?.onHeader(name, address, hops, bytes)
    }

    @JvmStatic
    private fun on_ttl(ttl: Int) {
        this.ttl = ttl
        // The list is created only once per TTL, so a repeated TTL keeps its earlier addresses.
        if (map[ttl] == null) {
            map[ttl] = arrayListOf()
        }
        nativeTraceCallback?.onCurrentHop(ttl)
    }

    @JvmStatic
    private fun on_route(name: String, address: String, ttl: Int, first: Boolean) {
        // An address for a TTL that had no prior on_ttl has no list and is dropped.
        map[ttl]?.add(address)
        nativeTraceCallback?.onRoute(name, address)
        nativeTraceCallback?.onRoute(ttl, name, address, first)
    }

    @JvmStatic
    private fun on_delay(time: Double) {
        nativeTraceCallback?.onDelay(time)
    }

    @Synchronized
    external fun execute(args: Array<String>): Int

}
