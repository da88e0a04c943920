// Stand-in for PhotoPicker's intent: the picker answers with the extra SELECTED_PHOTOS.
package me.iwf.photopicker.utils

import android.content.Context
import android.content.Intent

class PhotoPickerIntent(context: Context) : Intent() {
    fun setPhotoCount(photoCount: Int) = putExtra("MAX_COUNT", photoCount)

    fun setShowCamera(showCamera: Boolean) = putExtra("SHOW_CAMERA", showCamera)
}
