/*
 * Launches camera, gallery and file pickers. callCamera creates a new jpg file and its Uri and
 * stores them in photoFile and photoURI, then passes the Uri as the capture output, so the caller
 * reads the photo through those properties once the result arrives. getFilePath turns a returned
 * Uri into a path, or null.
 */
package com.garberix.base.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.MediaStore

import com.garberix.base.R
import com.garberix.base.sdk.getString
import com.garberix.base.tools.randomJpgName

import java.io.File

@Throws(Exception::class)
fun callCamera(act: Activity, requestCode:Int){
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    // With no camera app, nothing starts and photoFile and photoURI keep their old values.
    if (intent.resolveActivity(act.packageManager) != null) {
        photoFile = createPhotoFile()
        photoURI = getUriFromFile(act, photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        act.startActivityForResult(intent,requestCode)
    }
}

fun createPhotoFile() = createFile(randomJpgName(3))

fun callAlbum(act: Activity, requestCode:Int){
    val photoPickerIntent = Intent(Intent.ACTION_PICK)
    photoPickerIntent.type = "image/*"
    act.startActivityForResult(photoPickerIntent,requestCode)
}

fun callFile(activity: Activity, file:File?,requestCode:Int){
    val intent = Intent(Intent.ACTION_PICK)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
    }
    val uri = Uri.fromFile(file)
    intent.setDataAndType(uri, "*/*")
    intent.addCategory("android.intent.category.DEFAULT")
    activity.startActivityForResult(Intent.createChooser(intent, getString(R.string.string_open)), requestCode)
}


var photoFile: File? = null
private set

/**
 * Java callers see this getter as getPhotoUri.
 */
@get:JvmName("getPhotoUri")
var photoURI: Uri? = null
    private set

fun getFilePath(uri: Uri?) = getFileFromUri(uri)?.path
