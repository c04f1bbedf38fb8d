/*
 * Stand-in for the OAID module (com.dalmeto.oaid, a wrapper of the MSA OAID SDK), which is not part
 * of this build. It behaves like a device without OAID support: no version, no cert needed, and
 * every init answers "device not supported" without calling the listener.
 */
package com.dalmeto.oaid;

/**
 * Where the MSA certificate would be read from; this device needs no cert, so none is read.
 */
public interface CertReader {
}
