/*
 * Starts a photo pick from the camera or the album once the matching permission step lets it go
 * on, then turns the returned picture into a PhotoBean handed to a listener. selectPhotoWay first
 * stores the listener on the activity and then launches the request. handlerPhotoResult takes the
 * activity's result, picks the Uri from the Intent or falls back to the shared photoURI, and
 * decodes a downsampled bitmap. When the shared photoFile has a path, the bitmap is also rotated
 * by its EXIF orientation before it is handed back.
 */
package com.garberix.base.sdk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.text.TextUtils
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.aidl.OnSelectPhotoBackListener
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BaseActivity
import com.garberix.base.constant.Config
import com.garberix.base.manager.callAlbum
import com.garberix.base.manager.callCamera
import com.garberix.base.manager.getFilePath
import com.garberix.base.manager.photoFile
import com.garberix.base.manager.photoURI
import com.garberix.base.systembean.PhotoBean
import java.io.IOException

/**
 * <pre>
 * desc: 选择图片选择结果
 * </pre>
 *
 */
/**
 * 选择图片方式 FROM_CAMERA 拍照、FROM_ALBUM 相册
 *
 * @param activity
 * @param code
 */
fun selectPhotoWay(activity: BaseActivity, code: Int, listener: OnSelectPhotoBackListener?) {
    activity.setSelectPhotoBackListener(listener)
    // Only FROM_CAMERA and FROM_ALBUM have an effect; any other code just stores the listener.
    when (code) {
        Config.FROM_CAMERA -> fromCamera(activity) // 拍照
        Config.FROM_ALBUM -> fromAlbum(activity) // 相册
    }
}

fun fromCamera(activity: BaseActivity) =
        applyCameraPermission(activity, object : OnNextListener {
            override fun next() {
                callCamera(activity, Config.FROM_CAMERA)
            }
        })

fun fromAlbum(activity: BaseActivity) =
        applyFilePermission(activity, object : OnNextListener {
            override fun next() {
                callAlbum(activity, Config.FROM_ALBUM)
            }
        })

/**
 * 对选择图片的结果进行处理
 *
 * @param requestCode
 * @param data
 */
fun BaseActivity.handlerPhotoResult(requestCode: Int, data: Intent?, listener: OnSelectPhotoBackListener?) {
    when (requestCode) {
        Config.FROM_CAMERA, Config.FROM_ALBUM -> handlerPhoto(this, getUriFromIntent(data), listener)
    }
}

/**
 * 获取Intent中的Uri
 *
 * @param intent
 */
private fun getUriFromIntent(intent: Intent?): Uri {
    // A data Uri in the Intent wins; with a null Intent or null data the photoURI kept by the
    // manager is used, and the !! throws if that is null as well.
    return intent?.data ?: photoURI!!
}

/**
 * 处理选择图片的结果
 *
 * @param activity
 * @param uri
 */
private fun handlerPhoto(activity: BaseActivity, uri: Uri, listener: OnSelectPhotoBackListener?) {
    // A non-empty photoFile path selects the EXIF-rotation branch with that path; otherwise the
    // path is resolved from the Uri through getFilePath and the bitmap goes back unrotated.
    val path = photoFile?.absolutePath
    val photo = getBitmapFormUri(activity.currActivity, uri)
    if (!TextUtils.isEmpty(path)) {
        degreePhoto(path, photo, listener)
    } else {
        val filePath = getFilePath(uri)
        resultPhoto(filePath, photo, listener)
    }
}

/**
 * 处理图片
 *
 * @param path
 * @param photo
 */
private fun degreePhoto(path: String?, photo: Bitmap?, listener: OnSelectPhotoBackListener?) {
    // Nothing reaches the listener when either the decoded bitmap or the path is null.
    photo?.let {
        path?.let {
            val degree = getBitmapDegree(path)
            val rotated = rotateBitmapByDegree(photo, degree)
            resultPhoto(path, rotated, listener)
        }
    }
}

/**
 * 返回结果
 *
 * @param path
 * @param photo
 */
private fun resultPhoto(path: String?, photo: Bitmap?, listener: OnSelectPhotoBackListener?) {
    val bean = PhotoBean(path, photo)
    // A null listener or a bean that reports isEmpty drops the result without any callback.
    if (isNoneNull(listener) && !bean.isEmpty()) {
        listener?.photoBack(bean)
    }
}

/**
 * Decodes the picture behind the uri, scaled down by powers of two to at most 1280 px a side.
 */
fun getBitmapFormUri(activity: Activity, uri: Uri): Bitmap? {
    val resolver = activity.contentResolver
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    (resolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
    // Example: bounds of 4000x3000 give 4000, then 2000, then 1000, which is within 1280, so the
    // sample is 4 and the result is about 1000x750. The first stream only fills bounds and is used
    // up, so a second stream is opened for the real decode.
    var sample = 1
    while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1280) {
        sample *= 2
    }
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
}

/**
 * The rotation a camera recorded in the picture's EXIF data, in degrees.
 */
fun getBitmapDegree(path: String): Int = try {
    // Flips, transposes and a missing tag all fall to 0, as does an IOException while reading the
    // file.
    when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
} catch (e: IOException) {
    0
}

fun rotateBitmapByDegree(bitmap: Bitmap, degree: Int): Bitmap {
    if (degree == 0) {
        return bitmap
    }
    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())
    // The matrix rotation yields a new bitmap, and its width and height swap for 90 and 270.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}
