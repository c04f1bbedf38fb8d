package com.beltador.trace

/**
 * One echo reply of a ping: its size, sender, sequence number, ttl and round-trip time in ms.
 */
data class Icmp(val len: Int, val from: String, val seq: Int, val ttl: Int, val time: Double)
