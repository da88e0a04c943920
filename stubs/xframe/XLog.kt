// Stand-in for XFrame's XLog: logcat lines under the set tag.
package com.youth.xframe.utils.log

import android.util.Log

object XLog {
    private var tag = "XFrame"
    private var showThreadInfo = false
    var isDebug = false

    fun setTag(tag: String) = apply { this.tag = tag }

    fun setShowThreadInfo(show: Boolean) = apply { showThreadInfo = show }

    fun i(msg: String?) {
        if (isDebug) Log.i(tag, text(msg))
    }

    fun e(msg: String?) {
        if (isDebug) Log.e(tag, text(msg))
    }

    private fun text(msg: String?) = (if (showThreadInfo) Thread.currentThread().name + ": " else "") + msg
}
