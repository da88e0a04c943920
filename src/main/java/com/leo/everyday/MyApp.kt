/*
 * Initializes the icon, XFrame, logging, HTTP and ad libraries when the process starts, and keeps
 * app-wide mutable state in a companion object that other screens read and write directly.
 * onCreate loads the ad ids from XFrame preferences and the user id, nickname and avatar from the
 * default SharedPreferences, so these fields hold real values only after it runs. path names a
 * hidden folder under external storage whose database SplashActivity reads into published.
 */
package com.leo.everyday

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager
import com.beardedhen.androidbootstrap.TypefaceProvider
import com.leo.utils.OKHttpEngine
import com.xiaomi.ad.AdSdk
import com.youth.xframe.XFrame
import com.youth.xframe.utils.XPreferencesUtils
import com.youth.xframe.utils.log.XLog
import java.io.File
import java.util.HashMap

class MyApp : Application() {
    companion object {
        var url = "http://backend.example/api/"
        var imageUrl = "http://backend.example/files/"
        var nickname: String? = null
        var avatar: String? = null
        var uid: Int = 0
        var logined: Boolean = false
        var c: Context? = null
        var preferences: SharedPreferences? = null
        var pe: SharedPreferences.Editor? = null
        var pageSize = 10

        val like = "fa-thumbs-o-up"
        val low = "fa-thumbs-o-down"
        val share = "fa-share-square-o"
        val comment = "fa-commenting-o"
        /**
         * Ends with a separator, so names such as cache and the database file are appended
         * directly.
         */
        var path = Environment
                .getExternalStorageDirectory().absolutePath + File.separator +
                ".everyday" + File.separator

        var dbfile = path + "everyday.jpg"

        var published: MutableMap<Int, Int> = HashMap<Int, Int>()

        var adSplashId = ""
        var adBannerId = ""
        var adAppId = ""
    }

    override fun onCreate() {
        super.onCreate()
        TypefaceProvider.registerDefaultIconSets()
        XFrame.init(this)
        XFrame.initXLog().setTag("everyday").setShowThreadInfo(true).isDebug = true
        XFrame.initXHttp(OKHttpEngine())
        // Both ids fall back to an empty string when never stored, and adSplashId is not loaded
        // here.
        adAppId = XPreferencesUtils.get("app_id", "").toString()
        adBannerId = XPreferencesUtils.get("banner_id", "").toString()
        if (adAppId.length != 0) {
            XLog.i("mi ad init")
            AdSdk.initialize(this, adAppId)
        } else {
            XLog.i("no ad appid")
        }
        c = applicationContext
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        pe = preferences?.edit()
        // uid stays 0 when no user id has been saved.
        uid = preferences!!.getInt("uid", 0)
        nickname = preferences?.getString("nickname", "")
        avatar = preferences?.getString("avatar", "")
    }
}
