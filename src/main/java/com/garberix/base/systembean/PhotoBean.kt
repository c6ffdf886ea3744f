/*
 * Holds a photo's file path and bitmap together; isEmpty is true when either one passes isNull.
 */
package com.garberix.base.systembean

import android.graphics.Bitmap
import com.garberix.base.api.isNull

class PhotoBean(var photoPath: String?, var photoBitmap: Bitmap?) {
    fun isEmpty(): Boolean {
        return isNull(photoPath) or isNull(photoBitmap)
    }
}
