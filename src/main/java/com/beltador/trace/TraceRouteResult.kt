/*
 * One traceroute run: exit code, message, addresses per TTL, last TTL and header values.
 */
package com.beltador.trace

data class TraceRouteResult(
    var code: Int,
    var message: String,
    val ttlMap: LinkedHashMap<Int, ArrayList<String>> = linkedMapOf(),
    var ttl: Int = -1,
    var host: String? = null,
    var hostIp: String? = null,
    var hops: Int = 0,
    var bytes: Int = 0
)
