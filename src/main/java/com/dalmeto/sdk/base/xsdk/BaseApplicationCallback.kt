/*
 * When the application is created, listens for InitService initialisation and then copies a
 * numeric clientId from that service's router parameters into AppUtil.
 */
package com.dalmeto.sdk.base.xsdk

import android.app.Application
import com.dalmeto.sdk.base.utils.AppUtil
import com.dalmeto.sdk.core.XServiceManager
import com.dalmeto.sdk.core.impl.SimpleApplicationCallback
import com.dalmeto.sdk.core.service.InitService

class BaseApplicationCallback : SimpleApplicationCallback() {
    override fun onCreate(app: Application) {
        XServiceManager.getServiceOrNull<InitService>()?.onInitSticky(object :
            InitService.OnInitListener {
            override fun onInit(config: Map<String, Any>) {
                // The id comes from routerParams, not from the config argument, and must be a
                // String; "42" sets 42, while "abc" is dropped by the empty catch.
                val clientId = XServiceManager.getServiceOrNull<InitService>()?.routerParams?.get("clientId") as? String
                clientId?.let {
                    try {
                        AppUtil.setClientId(it.toInt())
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        })
    }

}
