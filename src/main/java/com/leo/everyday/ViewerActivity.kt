/*
 * Shows one server image full screen, taking its relative path from the pic extra, with GIF
 * decoding, download progress and read-mode zoom rotated by 90 degrees.
 */
package com.leo.everyday

import android.os.Bundle
import android.widget.ImageView
import me.panpf.sketch.SketchImageView

class ViewerActivity : BaseActivity() {
    internal var image: SketchImageView? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_viewer
    }

    override fun initView() {
        isNeedBackGesture = false

        val pic = intent.getStringExtra("pic")
        image = findViewById(R.id.image) as SketchImageView
        image!!.setShowDownloadProgressEnabled(true)
        image!!.options.isDecodeGifImage = true
        image!!.setShowGifFlagEnabled(R.drawable.ic_gif)

        // A missing pic extra makes the URL end in the text null.
        image!!.displayImage(MyApp.imageUrl + pic)
        // Zoom is enabled before zoomer is dereferenced below.
        image!!.isZoomEnabled = true
        image!!.zoomer!!.isReadMode = true
        image!!.zoomer!!.setScaleType(ImageView.ScaleType.FIT_XY)
        image!!.zoomer!!.rotateTo(90)
    }

    override fun initData(savedInstanceState: Bundle?) {
        init()
    }
}
