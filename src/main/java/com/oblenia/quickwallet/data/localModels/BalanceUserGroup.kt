package com.oblenia.quickwallet.data.localModels

/**
 * One member's net balance in a group, with the "Pay …" / "Take …" lines that settle it.
 */
class BalanceUserGroup {
    var name: String = ""
    var number: String? = null
    var amount: Double = 0.0
    /**
     * This is a val list, so callers add lines to it rather than replace it.
     */
    val balances = ArrayList<String>()
}
