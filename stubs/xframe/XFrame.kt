// Stand-in for XFrame (com.youth.xframe): only the members this app calls.
package com.youth.xframe

import android.content.Context
import com.youth.xframe.utils.http.IHttpEngine
import com.youth.xframe.utils.http.XHttp
import com.youth.xframe.utils.log.XLog

object XFrame {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    fun initXLog() = XLog

    fun initXHttp(engine: IHttpEngine) {
        XHttp.engine = engine
    }
}
