/*
 * Carries the outcome of a routed call: the originating request, a numeric result code, an
 * optional message, a payload, an optional error and a timestamp. Builder.build normalizes any
 * payload into a map and pulls the result code and message out of it when they are not set
 * explicitly, so the stored data is always that map. The useGson flag is chosen by calling gson or
 * fastjson on the builder. It decides which library later converts data in getDataMap and
 * toString, and newBuilder reapplies it.
 */
package com.dalmeto.sdk.core.api

import com.alibaba.fastjson.JSON
import com.google.gson.reflect.TypeToken
import com.dalmeto.sdk.core.ecxeption.SdkIllegalParameterException
import com.dalmeto.sdk.util.Ktx
import com.dalmeto.sdk.util.Throws
import com.dalmeto.sdk.util.gson.Gsons

/**
 * 命令执行的结果
 *
 * @property request 请求参数
 * @property ret 执行结果
 * @property msg 执行结果提示
 * @property data 具体结果
 * @property exception 执行异常
 * @property timestamp 时间戳
 *
 */
open class RouterResponse(
    private val request: RouterRequest,
    private val ret: Int,
    private val msg: String?,
    private val data: Any?, // 指定 data 对应的对象
    private val exception: Throwable?,
    private val timestamp: Long,
    private val useGson: Boolean
) {
    companion object {

        /**
         * Turns a payload into a mutable map. Null gives an empty map, and the gson path converts
         * through a map TypeToken and falls back to an empty map. A String is parsed directly as
         * JSON text, and any other object is serialized and then parsed back with fastjson.
         */
        private fun toMap(data: Any?, gson: Boolean = false): MutableMap<String, Any> {
            val r: MutableMap<String, Any> = if (data == null) mutableMapOf()
            else if (gson) {
                Gsons.convert<MutableMap<String, Any>>(data, object : TypeToken<MutableMap<String, Any>>() {}.type) ?: mutableMapOf()
            } else if (data is String) {
                JSON.parseObject(data)
            } else {
                JSON.parseObject(JSON.toJSONString(data))
            }
            return r
        }

        @JvmStatic
        fun data(request: RouterRequest, data: Any?): RouterResponse {
            return Builder().request(request).data(data).build()
        }

        @JvmStatic
        fun gson(request: RouterRequest, data: Any?): RouterResponse {
            return Builder().request(request).gson(data).build()
        }

        @JvmStatic
        @JvmOverloads
        fun create(request: RouterRequest, ret: Int, msg: String? = null): RouterResponse {
            return Builder().request(request).ret(ret).msg(msg).build()
        }

    }

    fun request(): RouterRequest = request

    fun ret(): Int =ret

    fun msg(): String? = msg

    fun data(): Any? = data

    fun exception(): Throwable? = exception

    fun timestamp():Long = timestamp

    fun useGson() = useGson

    /**
     * The data here is already the normalized map with its ret, code, msg and info keys removed,
     * and ret is set explicitly. Rebuilding therefore extracts nothing new from the payload, and
     * the original timestamp is kept rather than regenerated.
     */
    open fun newBuilder() = Builder()
        .request(request)
        .ret(ret)
        .msg(msg)
        .exception(exception)
        .timestamp(timestamp).also { b ->
            if (useGson) b.gson(data) else b.data(data)
        }

    override fun toString(): String {
        return if (null == exception) "RouterResponse(request=$request, ret=$ret, msg=$msg, timestamp=$timestamp, data=${getDataMap()})"
        else "RouterResponse(request=$request, ret=$ret, msg=$msg, timestamp=$timestamp, exception=${Throws.rootCause(exception)})"
    }

    fun getDataMap(): Map<String, Any> = toMap(data, useGson)

    open class Builder {
        internal var request: RouterRequest? = null
        internal var ret: Int? = null
        internal var msg: String? = null
        internal var data: Any? = null
        internal var exception: Throwable? = null
        internal var timestamp: Long? = null
        internal var useGson: Boolean = false

        open fun request(request: RouterRequest): Builder {
            this.request = request
            return this
        }

        open fun ret(ret: Int): Builder {
            this.ret = ret
            return this
        }

        open fun msg(msg: String?): Builder {
            this.msg = msg
            return this
        }

        // This is an alias for fastjson, so payloads set through data are later converted with
        // fastjson.
        open fun data(data: Any?): Builder {
            return fastjson(data)
        }

        open fun fastjson(data: Any?): Builder {
            this.data = data
            this.useGson = false
            return this
        }

        open fun gson(data: Any?): Builder {
            this.data = data
            this.useGson = true
            return this
        }

        open fun exception(exception: Throwable?): Builder {
            this.exception = exception
            return this
        }

        open fun timestamp(timestamp: Long): Builder {
            if (timestamp < 0) throw SdkIllegalParameterException("timestamp >= 0 is required")
            this.timestamp = timestamp
            return this
        }

        open fun build(): RouterResponse {
            // Both arrays below are built eagerly, so all four keys are removed from the map even
            // when the builder already supplies ret or msg, and they never remain in data. For
            // example, with no builder ret and data {"code":0,"info":"ok","x":1}, the result is
            // ret 0, msg "ok" and data {"x":1}.
            val map = toMap(this.data, useGson)

            // ret 依次取自 builder、data.ret、data.code
            val ret: Int? = arrayOf<Any?>(this.ret, map.remove("ret"), map.remove("code")).firstNotNullOfOrNull { Ktx.tryGet { (it as Number).toInt() } }

            // msg 依次取自 builder、data.msg、data.info
            val msg: String? = arrayOf<Any?>(this.msg, map.remove("msg"), map.remove("info")) .firstNotNullOfOrNull { it?.toString() }

            val request = this.request ?: error("request == null")

            // The build fails if no source supplies ret. An unset timestamp defaults to the
            // current time in epoch seconds, not milliseconds, and unlike an explicit timestamp it
            // skips the non-negative check.
            return RouterResponse(
                request,
                ret ?: error("ret/data.ret/data.code is null"),
                msg,
                map,
                exception,
                timestamp ?: (System.currentTimeMillis() / 1000),
                useGson
            )
        }
    }

}
