// Stand-in for XFrame's XActivity: layout, initData, initView; permission answers.
package com.youth.xframe.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.youth.xframe.utils.permission.XPermission

abstract class XActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData(savedInstanceState)
        initView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        XPermission.onRequestPermissionsResult(grantResults)
    }
}
