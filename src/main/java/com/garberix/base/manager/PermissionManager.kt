/*
 * Permission flow: judgePermission uses hasApply to find any permission not yet granted. If there
 * is one, it stores the listener on the BaseActivity and requests the permissions with
 * Config.PERMISSION_CODE. The activity's result callback is then expected to pass the codes and
 * the listener to handlerPermissionsResult. The listener's next() runs only on success, either at
 * once when all permissions are already granted or after a successful result; nothing is called on
 * denial.
 */
package com.garberix.base.manager

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseActivity
import com.garberix.base.constant.Config
import com.garberix.base.sdk.getTrue

/*
 * 验证权限
 * */
fun hasApply(
    context: Context,
    permissions: Array<String>
): Boolean {
    // Returns true as soon as one permission is not granted. An empty array returns false.
    var deny = false;
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            deny = true;
            break;
        }
    }
    return deny;
}

/*
 * 申请权限
 * */
fun judgePermission(
    activity: BaseActivity, permissions: Array<String>,
    listener: OnNextListener?
) {
    if (hasApply(activity, permissions)) {
        activity.setOnNextListener(listener)
        ActivityCompat.requestPermissions(
            activity,
            permissions, Config.PERMISSION_CODE
        )

    } else {
        applyResult(getTrue(), listener)
    }
}

/*
 * 权限等..请求结果
 * */
fun handlerPermissionsResult(
    requestCode: Int, grantResults: IntArray?,
    totalCount: Int,
    listener: OnNextListener?
) {
    when (requestCode) {
        // Success needs the number of results to equal totalCount and the first entry to be
        // granted; only that first entry is compared.
        Config.PERMISSION_CODE -> applyResult(
            getSize(grantResults) == totalCount &&
                    grantResults.getObj(0) == PackageManager.PERMISSION_GRANTED,
            listener
        )
        else -> {//DO nothing
        }
    }
}


private fun applyResult(isSuccess: Boolean, listener: OnNextListener?) {
    if (isSuccess && listener != null) {
        listener.next()
    }
}
