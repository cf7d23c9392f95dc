/*
 * Plain holder for who paid, an amount's text and its numeric value.
 */
package com.oblenia.quickwallet.data.realmModels

class AmountDetails {
    var paidBy: String? = null
    var amountText: String? = null
    var amount: Double = 0.0
}
