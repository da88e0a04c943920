// Stand-in for XFrame's XHttp: a GET through the engine, the reply parsed by fastjson.
package com.youth.xframe.utils.http

import com.alibaba.fastjson.JSON
import java.lang.reflect.ParameterizedType

interface IHttpEngine {
    fun get(url: String, params: Map<String, Any>?, callBack: HttpCallBack<String>)
}

abstract class HttpCallBack<T> {
    abstract fun onSuccess(t: T)

    abstract fun onFailed(error: String?)
}

object XHttp {
    lateinit var engine: IHttpEngine

    fun obtain() = this

    fun <T> get(url: String, params: Map<String, Any>?, callBack: HttpCallBack<T>) {
        val type = (callBack.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        engine.get(url, params, object : HttpCallBack<String>() {
            override fun onSuccess(t: String) = callBack.onSuccess(JSON.parseObject<T>(t, type))

            override fun onFailed(error: String?) = callBack.onFailed(error)
        })
    }
}
