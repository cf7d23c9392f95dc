/*
 * Stores a user's profile and lent and borrowed totals in Realm. The init block gives most fields
 * non-null defaults before any secondary constructor body runs. Each secondary constructor then
 * overwrites only the fields it copies. The setters for uid, firebaseId, name, number and
 * countryCode accept only non-null strings, while their getters return nullable types.
 */
package com.oblenia.quickwallet.data.realmModels

import com.oblenia.quickwallet.data.models.User
import io.realm.RealmObject

@Suppress("ConvertSecondaryConstructorToPrimary")
open class UserLocal() : RealmObject() {
    @JvmField var uid: String? = null
    @JvmField var firebaseId: String? = null
    @JvmField var deviceId: String? = null
    @JvmField var name: String? = null
    @JvmField var number: String? = null
    /**
     * Nullable even though init sets it to false; setOnline can store null again.
     */
    @JvmField var isOnline: Boolean? = null
    @JvmField var totalLent: Float? = null
    @JvmField var totalBorrowed: Float? = null
    @JvmField var isTempUser = false
    @JvmField var countryCode: String? = null

    //Local store specific field
    @JvmField var isSynced = false

    /**
     * Runs as part of the primary constructor, before the secondary constructor bodies. deviceId
     * and isTempUser are not set here, so they stay null and false.
     */
    init {
        this.uid = ""
        this.firebaseId = ""
        this.name = ""
        this.number = ""
        this.isOnline = false
        this.totalLent = 0.0f
        this.totalBorrowed = 0.0f
        this.countryCode = ""
    }

    /**
     * Copies only isTempUser, name, number and isSynced; uid, firebaseId and countryCode stay ""
     * and both totals stay 0.0f.
     */
    constructor(user: UserLocal) : this() {
        this.isTempUser = user.isTempUser
        this.name = user.name
        this.number = user.number
        this.isSynced = user.isSynced
    }

    /**
     * Copies identity fields from User; isOnline stays false, the totals stay 0.0f and isSynced
     * stays false.
     */
    constructor(user: User) : this() {
        this.uid = user.uid
        this.firebaseId = user.firebaseId
        this.deviceId = user.deviceId
        this.countryCode = user.countryCode
        this.isTempUser = user.isTempUser
        this.name = user.name
        this.number = user.number
    }

    fun getUid(): String? {
        return uid
    }

    fun setUid(uid: String) {
        this.uid = uid
    }

    fun getFirebaseId(): String? {
        return firebaseId
    }

    fun setFirebaseId(firebaseId: String) {
        this.firebaseId = firebaseId
    }

    fun getDeviceId(): String? {
        return deviceId
    }

    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    fun getName(): String? {
        return name
    }

    fun setName(name: String) {
        this.name = name
    }

    fun getNumber(): String? {
        return number
    }

    fun setNumber(number: String) {
        this.number = number
    }

    fun isOnline(): Boolean? {
        return isOnline
    }

    fun setOnline(online: Boolean?) {
        isOnline = online
    }

    fun getTotalLent(): Float? {
        return totalLent
    }

    fun setTotalLent(totalLent: Float?) {
        this.totalLent = totalLent
    }

    fun getTotalBorrowed(): Float? {
        return totalBorrowed
    }

    fun setTotalBorrowed(totalBorrowed: Float?) {
        this.totalBorrowed = totalBorrowed
    }

    fun isTempUser(): Boolean {
        return isTempUser
    }

    fun setTempUser(tempUser: Boolean) {
        isTempUser = tempUser
    }

    fun getCountryCode(): String? {
        return countryCode
    }

    fun setCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }

    fun isSynced(): Boolean {
        return isSynced
    }

    fun setSynced(synced: Boolean) {
        isSynced = synced
    }
}
