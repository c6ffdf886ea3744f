/*
 * Holds one remote command's fields and lets Android pass them in a Parcel. writeToParcel flattens
 * the fields, and CREATOR rebuilds a copy through the Parcel constructor, so both must keep the
 * same field order.
 */
package com.garberix.emu.remote

import android.os.Parcel
import android.os.Parcelable

class Command: Parcelable {

    var enabled = false
        private set
    var ip: String? = null
    var payload: String? = null
    var name: String? = null
    /**
     * Stays -1 unless the Int constructor or a parcel sets it, since its setter is private.
     */
    var type = -1
        private set
    var timestamp: Long = 0

    constructor()

    constructor(type: Int) {
        this.type = type
    }

    constructor(parcel: Parcel) {
        // Reads the fields in exactly the order writeToParcel writes them, so reordering either
        // side shifts every later value.
        enabled = parcel.readByte().toInt() != 0
        ip = parcel.readString()
        payload = parcel.readString()
        name = parcel.readString()
        type = parcel.readInt()
        timestamp = parcel.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean travels as a byte, 1 for true and 0 for false, which the read side compares
        // against 0.
        dest.writeByte((if (enabled) 1 else 0).toByte())
        dest.writeString(ip)
        dest.writeString(payload)
        dest.writeString(name)
        dest.writeInt(type)
        dest.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @kotlin.jvm.JvmField val CREATOR: Parcelable.Creator<Command>
                = object : Parcelable.Creator<Command> {
            override fun createFromParcel(inp: Parcel): Command {
                return Command(inp)
            }

            override fun newArray(size: Int): Array<Command?> {
                return arrayOfNulls(size)
            }
        }
    }
}
