/*
 * Holds an integer code with message and data strings and carries them through a Parcel.
 * writeToParcel and the Parcel constructor must use the same order (int, then message, then data),
 * and CREATOR rebuilds instances by reading that order back.
 */
package com.garberix.emu.cache.bean

import android.os.Parcel
import android.os.Parcelable

class Version():Parcelable {
    var code: Int = 0
    var message: String = ""
    var data: String = ""

    constructor(parcel: Parcel) : this() {
        code = parcel.readInt()
        // readString can return null, so the non-null assertion throws if a null string was
        // written here.
        message = parcel.readString()!!
        data = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeString(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Version> {
        override fun createFromParcel(parcel: Parcel): Version {
            return Version(parcel)
        }

        override fun newArray(size: Int): Array<Version?> {
            return arrayOfNulls(size)
        }
    }

}
