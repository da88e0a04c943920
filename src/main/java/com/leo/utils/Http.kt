/*
 * One shared AsyncHttpClient serves every POST; the handler passed in decides how the reply is
 * read.
 */
package com.leo.utils

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.ResponseHandlerInterface

object Http {
    private val client = AsyncHttpClient()

    fun post(url: String, params: RequestParams, handler: ResponseHandlerInterface) = client.post(url, params, handler)
}
