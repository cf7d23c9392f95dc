/*
 * Dismisses the dialog whichever button is pressed; the shared instance lets callers reuse one
 * stateless listener.
 */
package com.oblenia.quickwallet.chats.groups

import android.content.DialogInterface

internal class CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick( dialogInterface: DialogInterface,  which: Int) {
        dialogInterface.dismiss()
    }

    companion object {
        val instance = CloseDialogListener()
    }
}
