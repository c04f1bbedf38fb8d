/*
 * Holds a routed call's target api plus its arguments in two mirrored forms, a JSON string and a
 * map, and decodes the JSON into typed objects with fastjson or Gsons. Every instance comes from
 * Builder.build, which fills whichever form is missing from the other. The companion factories and
 * newBuilder both go through that builder.
 */
package com.dalmeto.sdk.core.api

import com.alibaba.fastjson.JSON
import com.google.gson.internal.UnsafeAllocator
import com.dalmeto.sdk.util.gson.Gsons
import java.lang.reflect.Type

/**
 * 路由请求参数
 *
 * @property [api] 指定相应的 api 接口
 * @property [json] 请求参数(json格式)
 * @property [params] 参数 (和 json 一一对应)
 */
class RouterRequest(
    val api: String,
    val json: String,
    val params: Map<String, Any>
) {
    companion object {

        @JvmStatic
        fun api(api: String): RouterRequest {
            return Builder().api(api).build()
        }

        @JvmStatic
        fun create(api: String, params: Map<String, Any>): RouterRequest {
            return Builder()  .api(api).params(params).build()
        }

        @JvmStatic
        fun create(api: String, json: String): RouterRequest {
            return Builder().api(api).json(json).build()
        }
    }


    /**
     * Copies only api and params, so build regenerates json from the map. A request made from json
     * alone still round-trips, because build has already parsed that json into params.
     */
    fun newBuilder() = Builder().api(api).params(params.toMap())

    /**
     * 按照指定类型解析 [json]
     */
    fun <T> parametersOf(type: Type): T {
        return JSON.parseObject(json, type)
    }

    fun <T> parametersOf(clazz: Class<T>): T {
        // When parsing yields null, this falls back to an instance allocated without running any
        // constructor, so its fields keep JVM default values.
        return JSON.parseObject<T>(json, clazz) ?: newInstance(clazz)
    }

    fun <T> parametersOfGson(type: Type): T {
        return Gsons.convert(json, type)
    }

    fun <T> parametersOfGson(clazz: Class<T>): T {
        return Gsons.convert(json, clazz) ?: newInstance(clazz)
    }

    override fun toString(): String {
        return "RouterRequest(api='$api', params=$params)"
    }

    open class Builder {
        internal var api: String? = null
        internal var json: String? = null
        internal var params = mutableMapOf<String, Any>()


        open fun api(api: String): Builder {
            this.api = api
            return this
        }

        open fun json(json: String): Builder {
            this.json = json
            return this
        }

        open fun params(params: Map<String, Any>): Builder{
            this.params.putAll(params)
            return this
        }

        open fun params(key: String, value: Any): Builder{
            this.params[key] = value
            return this
        }

        open fun build(): RouterRequest {
            // For example, params a=1 with no json gives json {"a":1}. An explicitly set json is
            // kept as it is, even when params were also supplied.
            json = json ?: JSON.toJSONString(params)

            // An empty map is rebuilt by parsing json. Unparseable json leaves the map empty
            // instead of failing the build.
            params = params.takeIf { it.isNotEmpty() } ?: try {
                JSON.parseObject(json)
            } catch (e: Exception) {
                mutableMapOf()
            }

            return RouterRequest(
                api ?: error("api == null"),
                json ?: error("Required value was null."),
                params
            )
        }

    }

}

private val unsafeAllocator = UnsafeAllocator.create()

private fun <T> newInstance(type: Class<T>): T {
    return unsafeAllocator.newInstance(type)
}
