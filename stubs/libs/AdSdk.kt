// Plain stand-in for the Xiaomi ad SDK (an ad service): it shows no ads.
package com.xiaomi.ad

import android.content.Context

object AdSdk {
    fun initialize(context: Context, appId: String) {}
}
