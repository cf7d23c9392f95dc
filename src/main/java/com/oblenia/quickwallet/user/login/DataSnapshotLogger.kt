/*
 * Logs at info level the value of each snapshot this listener receives, and ignores cancellation.
 */
package com.oblenia.quickwallet.user.login

import com.orhanobut.logger.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class DataSnapshotLogger : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError?) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot?) {
        Logger.i("${dataSnapshot?.value}")
    }
}
