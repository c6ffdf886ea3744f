/*
 * Shared helpers for view inflation, screen metrics, fragment transactions, permission requests,
 * unit conversion and MD5 hashing. Resource and system lookups go through getApplication, which
 * takes the Application from BaseApplication.build(). This lets them work without a Context
 * argument, but that application must exist. The createView overloads all end in
 * LayoutInflater.inflate with attachToRoot false. The fragment helpers tolerate a null
 * FragmentManager and commit each transaction themselves.
 */
package com.garberix.base.sdk

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.isEquals
import com.garberix.base.api.isNull
import com.garberix.base.common.BaseActivity
import com.garberix.base.common.BaseApplication
import com.garberix.base.manager.judgePermission

import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * General methods using the activity system
 */

//---------------------------------------apis------------------------------------------


fun ViewGroup.createView(layout :Int):View = createView(context,layout,this)

fun createView(context: Context, layout :Int, parent: ViewGroup?):View = LayoutInflater.from(context).createView(parent,layout)

/**
 * With attachToRoot false, the inflated layout root is returned unattached, and the parent, when
 * given, only supplies its layout params.
 */
fun LayoutInflater.createView(parent: ViewGroup?, layout :Int):View = inflate(layout,parent,getFalse())

fun createView(context:Context, @LayoutRes layout:Int):View = createView(context,layout,getNull())

/**
 * to judge the activity is at the top of the task stack
 * @param cls
 * @param context
 * @return
 */
fun isActivityTop(cls: Class<*>, context: Context):Boolean{
    var isTop = false
    try {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Since Android 5.0 getRunningTasks may report only the caller's own tasks; an empty list
        // throws here and, like any failure, yields false.
        val cpn = am.getRunningTasks(1)[0].topActivity
        val cName = cpn.className
        isTop = isEquals(cls.name, cName)
    }catch (e:Exception){

    }
    return isTop
}

fun getScreenWidth() = getScreen(getApplication()).widthPixels

fun getScreenHeight() = getScreen(getApplication()).heightPixels

fun getScreen(context:Context) = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run{
    DisplayMetrics().apply {
        // getMetrics fills the new object in place, with sizes in pixels for the default display.
        defaultDisplay.getMetrics(this)
    }
}

//-------------------------same<T>:View----------------------

/**
 * to find view
 * @param id
 * @return an instance of the T type
 */
fun <T : View> View.getView(@IdRes id:Int):T = findViewById<View>(id) as T


fun addFragment(fm: FragmentManager?, @IdRes fmId:Int,  fragment: Fragment){
    fm?.apply {
        val beginTransaction = beginTransaction()
        beginTransaction.add(fmId,fragment)
        beginTransaction.addToBackStack(null)
        beginTransaction.commit()
    }
}

fun addAnimFragment(fm: FragmentManager?, @IdRes fmId:Int,  fragment: Fragment, animArray : IntArray) {
    fm?.apply {
        val beginTransaction = beginTransaction()
        // animArray must hold at least four ids, used in order as the enter, exit, pop enter and
        // pop exit animations.
        beginTransaction.setCustomAnimations(animArray[0],animArray[1],animArray[2],animArray[3])
        beginTransaction.add(fmId,fragment)
        beginTransaction.addToBackStack(null)
        beginTransaction.commit()
    }
}

fun backFragment(fm: FragmentManager?) {
    try{
        if(isNull(fm)){
            return
        }
        // The pop is queued rather than run at once; exceptions thrown here are logged instead of
        // propagated.
        fm?.popBackStack()
    }catch (e:Exception){
        Log.e("fragment back","error: ${e.message}")
    }
}

fun applyFilePermission(activity:BaseActivity,listener: OnNextListener) {
    judgePermission(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE), listener)
}

fun applyCameraPermission(activity:BaseActivity,listener: OnNextListener) {
    judgePermission(activity, arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE), listener)
}

//--------------------------static methods-------------------------------------------------------------------------------------

/**
 * conver dp to the int value
 * @param dpValue
 * @return the px value
 */
fun dip2px(dpValue: Float) = (dpValue * getResources().displayMetrics.density + 0.5f).toInt()


/**
 * Example with density 2.0: 31 px gives 15.5 + 0.5 = 16.0, so 16 dp; the added 0.5 rounds positive
 * values to the nearest integer.
 */
fun px2dip(pxValue: Float) = (pxValue / getResources().displayMetrics.density + 0.5f).toInt()

fun px2sp(pxValue: Float) = (pxValue / getResources().displayMetrics.scaledDensity + 0.5f).toInt()

fun sp2px(spValue: Float) = (spValue * getResources().displayMetrics.scaledDensity + 0.5f).toInt()

fun getFileMd5Code(path:String?) = getFileMD5(File(path))

// hashes at most the first 2 MB of the file
fun getFileMD5(file:File?):String? {
    // Only an existing path that is not a regular file returns early; a null file reaches
    // FileInputStream, throws there and ends in the catch with null.
    if (file != null && !file.isFile) {
    return null;
}
    val buffer = ByteArray(1024)
    var digest: MessageDigest? = null
    var len : Int = 0
    var count = 0
    try {
        digest = MessageDigest.getInstance("MD5")
        var inData = FileInputStream(file)
        len = inData.read(buffer,0,1024)
        while (len != -1 && count < 2*1024*1024) {
            Log.e("file len","size: ${len}")
            digest.update(buffer, 0, len)
            len = inData.read(buffer,0,1024)
            count+=1024
        }
        inData.close()
    } catch (e:Exception) {
        Log.e("get file md5 Exception", "md5 error: ${e.message}")
        e.printStackTrace()
        return null;
    }

    // Signum 1 makes the digest a positive number, and toString(16) drops leading zero digits, so
    // unlike md5Decode the result can be shorter than 32 characters.
    val bigInt = BigInteger(1, digest!!.digest())
    return bigInt.toString(16)
}

fun getString(@StringRes strId:Int):String = getResources().getString(strId)

fun switchFragment(fm: FragmentManager?, fmId:Int,  fragment: Fragment?) {
    if (isNull(fm) || isNull(fragment)) {
        return
    }
    val transaction = fm!!.beginTransaction()
    // replace removes the fragments already in the container and adds no back stack entry, so Back
    // does not return to the previous fragment.
    transaction.replace(fmId, fragment!!)
    transaction.commit()
}

fun jumpActivity(context: Context, clss: Class<*>) = context.startActivity(Intent(context,clss))

fun getSizeDimen(dimenId: Int) = getResources().getDimensionPixelSize(dimenId)

/**
 * startActivity throws ActivityNotFoundException when no app handles the parsed Uri.
 */
fun jumpWebBrower(context: Context, url:String){
    val intent = Intent().apply{
        action = Intent.ACTION_VIEW
        data = Uri.parse(url)
    }
    context.startActivity(intent)
}

fun getResources() : Resources = getApplication().resources

fun getContentResolver() : ContentResolver = getApplication().contentResolver

fun getApplication() : Application = BaseApplication.build().getApplication()

fun getColor(color: Int) = ActivityCompat.getColor(getApplication(), color)

fun String.md5Decode():String{
    return try {
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(toByteArray(charset("UTF-8")))
        val md5Bytes = md5.digest()
        val sb = StringBuffer()
        for (j in md5Bytes.indices) {
            // Masking with 0xff turns the signed byte into 0..255, and one-digit values get a
            // leading zero. So byte -6 becomes 250 and then "fa", byte 10 becomes "0a", and the
            // result is 32 hex characters.
            val byteValue = md5Bytes[j].toInt() and 0xff
            if (Integer.toHexString(byteValue).length == 1) {
                sb.append("0").append(Integer.toHexString(byteValue))
            } else {
                sb.append(Integer.toHexString(byteValue))
            }
        }
        sb.toString()

    } catch (e: NoSuchAlgorithmException) {
        getDefaultString()
    } catch (e: UnsupportedEncodingException) {
        getDefaultString()
    }

}

fun getDefaultString() = ""


/**
 * Returns null typed to whatever T the call site needs, such as the ViewGroup? parent that
 * createView passes on.
 */
fun <T> getNull() : T? = null

fun getFalse() : Boolean = false

fun getTrue() : Boolean = true
