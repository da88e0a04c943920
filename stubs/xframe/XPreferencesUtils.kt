// Stand-in for XFrame's XPreferencesUtils: its own file, apart from the one MyApp.pe edits.
package com.youth.xframe.utils

import com.youth.xframe.XFrame

object XPreferencesUtils {
    private val preferences get() = XFrame.context.getSharedPreferences("xframe", 0)

    fun get(key: String, defaultValue: String) = preferences.getString(key, defaultValue)!!

    fun put(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
