/*
 * Runs a native ping and packages its outcome as a PingResult. ping resets shared state, stores
 * the listener and blocks in native_ping; onParseHost and onReceived, which no Kotlin code here
 * calls, fill the host, ip and reply list that ping then reads.
 */
package com.beltador.trace

import java.util.Collections

object Trace {

    init {
        System.loadLibrary("trace")
    }

    @JvmStatic
    @Volatile
    private var onRecvIcmp: OnRecvIcmp? = null

    @Volatile
    private var host: String = ""

    @Volatile
    private var ip: String = ""

    @Volatile
    private var loss: Int = 0

    @Volatile
    private var avg = 0.0

    private val list = Collections.synchronizedList(mutableListOf<Icmp>())

    @Synchronized
    @JvmOverloads
    @JvmStatic
    fun ping(domain: String, onReceiveIcmp: OnRecvIcmp? = null, count: Int = 4, timeout: Int = 1000): PingResult {
        // The reset must come before the native call, or the previous run's replies and host would
        // end up in this result.
        init()
        this.onRecvIcmp = onReceiveIcmp

        native_ping(domain, count, timeout)

        val result = PingResult(host, ip, count)
        result.icmps = list.toTypedArray()

        return result
    }

    private fun init() {
        list.clear()
        avg = 0.0
        host = ""
        ip = ""
    }

    @JvmStatic
    private fun onReceived(len: Int, from: String, seq: Int, ttl: Int, time: Double) {
        // The listener sees each reply before it is stored.
        onRecvIcmp?.onReceived(len, from, seq, ttl, time)
        list.add(Icmp(len, from, seq, ttl, time))
    }

    @JvmStatic
    private fun onParseHost(host: String, ip: String) {
        this.host = host
        this.ip = ip
    }

    // 创建 ping
    @Synchronized
    @JvmStatic
    external fun native_ping(domain: String, count: Int, timeout: Int)

    interface OnRecvIcmp {
        fun onReceived(len: Int, from: String, seq: Int, ttl: Int, time: Double)
    }

}
