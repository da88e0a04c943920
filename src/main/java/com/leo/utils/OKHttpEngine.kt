/*
 * Carries XHttp's GETs over OkHttp. Each param is added as a query parameter using its toString,
 * and the call is enqueued asynchronously. A transport error and an HTTP reply both reach the
 * callback through the main-looper Handler.
 */
package com.leo.utils

import android.os.Handler
import android.os.Looper
import com.youth.xframe.utils.http.HttpCallBack
import com.youth.xframe.utils.http.IHttpEngine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** XFrame's HTTP engine on OkHttp, answering on the main thread. */
class OKHttpEngine : IHttpEngine {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    override fun get(url: String, params: Map<String, Any>?, callBack: HttpCallBack<String>) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, on the caller's thread
        // and before any callback.
        val address = HttpUrl.get(url).newBuilder()
        params?.forEach { address.addQueryParameter(it.key, it.value.toString()) }
        client.newCall(Request.Builder().url(address.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Only the exception's message is passed on, and it may be null.
                main.post { callBack.onFailed(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body on OkHttp's thread; a non-2xx reply passes this
                // body text to onFailed instead of a parsed error.
                val body = response.body()!!.string()
                main.post { if (response.isSuccessful) callBack.onSuccess(body) else callBack.onFailed(body) }
            }
        })
    }
}
