package com.oblenia.quickwallet.adapter.base

/**
 * The view types of chat and group rows. Message types are stored in Realm and in the database, so
 * a plain text message stays 0.
 */
object ChatViewTypes {
    /**
     * Each value, not its position, identifies a type. Renumbering one changes how stored messages
     * are read back.
     */
    const val TEXT_MESSAGE = 0
    const val TRANSACTION = 1
    const val SETTLEMENT = 2
    const val EMPTY_MESSAGE = 3
    const val INFO_MESSAGE = 4
    const val USER_TEXT_MESSAGE = 5
    const val TRANSACTION_SUMMARY = 6
    const val CONTACT = 7

    /** The 1:1 chat rows, by holder. A text goes to the holder that shows its time and side. */
    object MessageType {
        /**
         * msg_user is 5 and msg_opponent is 0, so an opponent's text shares its number with a
         * plain text message.
         */
        const val msg_user = USER_TEXT_MESSAGE
        const val msg_opponent = TEXT_MESSAGE
        const val settle_msg = SETTLEMENT
        const val summary_msg = TRANSACTION_SUMMARY
        const val trans_msg = TRANSACTION
        /**
         * date_msg shares 3 with empty, and time_msg shares 4 with system. A row's number alone
         * cannot tell these apart.
         */
        const val date_msg = EMPTY_MESSAGE
        const val time_msg = INFO_MESSAGE
    }

    /** The 1:1 message kinds, by content. */
    object messageType {
        const val text = TEXT_MESSAGE
        const val transaction = TRANSACTION
        const val settlement = SETTLEMENT
        const val empty = EMPTY_MESSAGE
        const val system = INFO_MESSAGE

        /**
         * Gives the same 0 as the text constant.
         */
        fun text() = TEXT_MESSAGE

        /**
         * Contact has no constant in this object; this function is the only way to get 7 here.
         */
        fun contact() = CONTACT
    }

    fun defaultType() = TEXT_MESSAGE

    /**
     * Status and notification both give 4, the same as commonMessageViewType and
     * ViewTypes.alwaysVisibleType.
     */
    fun getStatusType() = INFO_MESSAGE

    fun getNotificationType() = INFO_MESSAGE

    fun dateViewType() = EMPTY_MESSAGE

    /**
     * A group text message is 0, the same number as a 1:1 opponent text.
     */
    fun groupMessageViewType() = TEXT_MESSAGE

    fun groupTransactionViewType() = TRANSACTION

    fun settleUpViewType() = SETTLEMENT

    fun commonMessageViewType() = INFO_MESSAGE
}
