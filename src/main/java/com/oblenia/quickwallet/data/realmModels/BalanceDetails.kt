/*
 * Plain holder for a balance plus lent and borrowed amounts, all mutable.
 */
package com.oblenia.quickwallet.data.realmModels

class BalanceDetails(var balance: Double, var lent: Double, var borrowed: Double) {


}
