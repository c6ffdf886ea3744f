/*
 * Parcelable response wrapper with two status-code and message pairs and an optional typed result;
 * only the four status fields go into a Parcel, in the order code, message, succ, msg.
 */
package com.garberix.emu.cache

import android.os.Parcel
import android.os.Parcelable

class BaseData<T>() : Parcelable {

    var code: Int = 0 // errorcode 状态错误码
    var message: String = "" //错误描述
    var succ: Int = 200 // errorcode 状态错误码
    var msg: String = "" //错误描述

    /**
     * data is never written to or read from the Parcel, so an instance rebuilt from a Parcel
     * always has data null.
     */
    val data: T? = null // 结果集

    constructor(parcel: Parcel) : this() {
        code = parcel.readInt()
        // The read order must match writeToParcel exactly; the !! throws if the parcel holds a
        // null string here.
        message = parcel.readString()!!
        succ = parcel.readInt()
        msg = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeInt(succ)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseData<*>> {
        override fun createFromParcel(parcel: Parcel): BaseData<*> {
            // T is erased at runtime, so the creator builds a BaseData<Parcelable> for every
            // element type.
            return BaseData<Parcelable>(parcel)}

        override fun newArray(size: Int): Array<BaseData<*>?> {
            return arrayOfNulls(size)
        }
    }


}
