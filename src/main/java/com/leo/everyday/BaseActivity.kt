package com.leo.everyday

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.MotionEvent
import com.leo.utils.Http
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.youth.xframe.base.XActivity
import com.youth.xframe.widget.XToast
import cz.msebera.android.httpclient.Header
import org.json.JSONObject

abstract class BaseActivity : XActivity() {
    var toolbar: Toolbar? = null

    /** While true, a fling to the right finishes the screen. */
    var isNeedBackGesture = true

    private var downX = 0f

    /** The layout's toolbar, where it has one, as the action bar, with a home button. */
    fun init() {
        toolbar = findViewById(R.id.toolbar) as Toolbar?
        if (toolbar != null) setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun initData(savedInstanceState: Bundle?) = init()

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) downX = ev.x
        // The fling: a stroke of over 200 px to the right within half a second.
        if (ev.action == MotionEvent.ACTION_UP && isNeedBackGesture && ev.x - downX > 200 && ev.eventTime - ev.downTime < 500) finish()
        return super.dispatchTouchEvent(ev)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    /** POSTs to MyApp.url + path; a refusal shows the backend's message. */
    fun post(path: String, params: RequestParams, onSuccess: (JSONObject) -> Unit) {
        Http.post(MyApp.url + path, params, object : JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject) = onSuccess(response)

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, errorResponse: JSONObject?) {
                XToast.error(errorResponse?.optString("msg") ?: "网络错误, 请稍后再试!")
            }
        })
    }
}
