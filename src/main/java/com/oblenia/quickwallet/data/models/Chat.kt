package com.oblenia.quickwallet.data.models

import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.data.realmModels.ChatLocal

class Chat {

    lateinit var creatorId: String
    lateinit var creatorName: String
    var lastUpdate: Long = 0
    lateinit var opponentId: String
    lateinit var opponentName: String
    lateinit var chatID: String


    constructor()

    /**
     * Compares against the "uid" stored through Hawk, defaulting to ""; when the current user created
     * the chat, the other party is the opponent.
     */
    fun displayName(): String {
        return if (creatorId == Hawk.get("uid", "")) opponentName else creatorName
    }

    fun userOpponentID(): String {
        return if (creatorId == Hawk.get("uid", "")) opponentId else creatorId
    }

    /**
     * lastUpdate is copied here, but the no-argument constructor leaves the lateinit fields unset
     * until assigned.
     */
    constructor(chatLocal: ChatLocal) {
        this.creatorId = chatLocal.creatorId
        this.lastUpdate = chatLocal.lastUpdate
        this.creatorName = chatLocal.creatorName
        this.opponentId = chatLocal.opponentId
        this.chatID = chatLocal.chatID
        this.opponentName = chatLocal.opponentName
    }

}
