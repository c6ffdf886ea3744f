/*
 * Holds an int id, an int enable flag and five non-null strings, and makes them Parcelable.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a WebBean from that
 * same order through the Parcel constructor.
 */
package com.garberix.emu.setting.model.bean

import android.os.Parcel
import android.os.Parcelable

class WebBean() : Parcelable {

    var id = 0
    var createtime = ""
    var module = ""
    var label = ""
    var article_url = ""
    var article_flag = ""
    var is_enable = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * misreads every later field. The !! throws on a null string, which writeToParcel never writes
     * because each field is non-null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        createtime = parcel.readString()!!
        module = parcel.readString()!!
        label = parcel.readString()!!
        article_url = parcel.readString()!!
        article_flag = parcel.readString()!!
        is_enable = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(createtime)
        parcel.writeString(module)
        parcel.writeString(label)
        parcel.writeString(article_url)
        parcel.writeString(article_flag)
        parcel.writeInt(is_enable)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable lookup finds it; newArray returns an all-null
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<WebBean> {
        override fun createFromParcel(parcel: Parcel): WebBean {
            return WebBean(parcel)
        }

        override fun newArray(size: Int): Array<WebBean?> {
            return arrayOfNulls(size)
        }
    }

}
