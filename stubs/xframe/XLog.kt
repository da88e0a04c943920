// Stand-in for XFrame's XLog: logcat lines under the set tag.
package com.youth.xframe.utils.log

import android.util.Log

object XLog {
    private var tag = "XFrame"
    var isDebug = false

    fun setTag(tag: String) = apply { this.tag = tag }

    fun setShowThreadInfo(show: Boolean) = this

    fun i(msg: String?) {
        if (isDebug) Log.i(tag, "$msg")
    }

    fun e(msg: String?) {
        if (isDebug) Log.e(tag, "$msg")
    }
}
