// Stand-in for XFrame's XPermission: grants what is held, else asks and hears XActivity.
package com.youth.xframe.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.support.v4.app.ActivityCompat

object XPermission {
    private var listener: OnPermissionListener? = null

    interface OnPermissionListener {
        fun onPermissionGranted()

        fun onPermissionDenied()
    }

    fun requestPermissions(activity: Activity, requestCode: Int, permissions: Array<String>, listener: OnPermissionListener) {
        if (permissions.all { activity.checkCallingOrSelfPermission(it) == PERMISSION_GRANTED }) return listener.onPermissionGranted()
        this.listener = listener
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun onRequestPermissionsResult(grantResults: IntArray) {
        val listener = listener ?: return
        this.listener = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PERMISSION_GRANTED }) listener.onPermissionGranted() else listener.onPermissionDenied()
    }

    fun showTipsDialog(context: Context) {
        AlertDialog.Builder(context).setMessage("请在设置中打开存储权限").setPositiveButton("确定", null).show()
    }
}
