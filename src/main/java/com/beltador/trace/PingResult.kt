package com.beltador.trace

/**
 * The replies of one ping run against host (resolved to ip), out of count requests.
 */
class PingResult(val host: String, val ip: String, val count: Int) {
    var icmps: Array<Icmp> = emptyArray()
}
