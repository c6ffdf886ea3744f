/*
 * Single-method interface that delivers a PhotoBean to its implementer.
 */
package com.garberix.base.aidl

import com.garberix.base.systembean.PhotoBean

/**
 * 选择照片返回页面的监听
 */
interface OnSelectPhotoBackListener {

    fun photoBack(photoBean: PhotoBean)
}
