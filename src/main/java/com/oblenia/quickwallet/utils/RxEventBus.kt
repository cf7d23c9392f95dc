/*
 * Provides one process-wide event bus that maps each subject name to a PublishSubject created on
 * first use. It groups subscriptions by a lifecycle owner in a CompositeDisposable, so a single
 * unsubscribe drops all of that owner's listeners. Published events go only to listeners already
 * subscribed and are never stored.
 */
package com.oblenia.quickwallet.utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.util.HashMap

object RxEventBus {

    var settledFilter = "hideSettled"
        private set

    private val subjects: HashMap<String, PublishSubject<Any>> = HashMap()
    private val disposables: HashMap<Any, CompositeDisposable> = HashMap()

    private fun subjectFor(subjectName: String): PublishSubject<Any> {
        var subject: PublishSubject<Any>? = subjects[subjectName]
        if (subject == null) {
            subject = PublishSubject.create()
            // subscribeOn's result is not kept, so subscribers run at once on the publisher's
            // thread; the screens publish from the main thread and rely on that.
            subject.subscribeOn(AndroidSchedulers.mainThread())
            subjects[subjectName] = subject
        }
        return subject
    }

    private fun disposableFor(lifecycle: Any): CompositeDisposable {
        // The owner object is the map key, so its equals and hashCode decide which subscriptions
        // share a container.
        var disposable: CompositeDisposable? = disposables[lifecycle]
        if (disposable == null) {
            disposable = CompositeDisposable()
            disposables[lifecycle] = disposable
        }
        return disposable
    }

    fun subscribe(subject: String, lifecycle: Any, action: Consumer<Any>) {
        val disposable = subjectFor(subject).subscribe(action)
        disposableFor(lifecycle).add(disposable)
    }

    fun unsubscribe(lifecycle: Any) {
        // Removing the entry and clearing it disposes every subscription of that owner, and a
        // later subscribe with the same owner starts a new container; an unknown owner does
        // nothing.
        disposables.remove(lifecycle)?.clear()
    }

    fun publish(subject: String, message: Any) {
        // With no current subscribers the message is simply lost, because a PublishSubject does
        // not replay.
        subjectFor(subject).onNext(message)
    }
}
