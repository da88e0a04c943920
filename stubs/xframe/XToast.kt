// Stand-in for XFrame's XToast: plain toasts.
package com.youth.xframe.widget

import android.widget.Toast
import com.youth.xframe.XFrame

object XToast {
    fun info(msg: String) = Toast.makeText(XFrame.context, msg, Toast.LENGTH_SHORT).show()

    fun error(msg: String) = Toast.makeText(XFrame.context, msg, Toast.LENGTH_LONG).show()
}
