package com.beltador.trace

/**
 * The text of a traceroute as it grows, then its end: onSuccess or onFailed, and always onFinished.
 */
interface TraceRouteCallback : NativeTraceCallback {
    fun onUpdate(text: String) {}
    fun onSuccess(code: Int, result: String) {}
    fun onFailed(code: Int, result: String) {}
    fun onFinished(code: Int, result: String) {}
}
