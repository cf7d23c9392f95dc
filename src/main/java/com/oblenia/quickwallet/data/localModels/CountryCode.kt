/*
 * Carries one country's name, code, dialing prefix, currency and currency bucket as an Android
 * Parcelable, so it can travel inside a Bundle or Intent.
 */
package com.oblenia.quickwallet.data.localModels

import android.os.Parcel
import android.os.Parcelable

class CountryCode(val countryName: String, val countryCode: String, val numberPrefix: String, val currency: String, val currencyBucket: String):Parcelable {
    /**
     * Reads the five strings back in the same order writeToParcel writes them; changing either
     * order puts values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryName)
        parcel.writeString(countryCode)
        parcel.writeString(numberPrefix)
        parcel.writeString(currency)
        parcel.writeString(currencyBucket)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that field to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CountryCode> {
        override fun createFromParcel(parcel: Parcel): CountryCode {
            return CountryCode(parcel)
        }

        override fun newArray(size: Int): Array<CountryCode?> {
            return arrayOfNulls(size)
        }
    }

}
