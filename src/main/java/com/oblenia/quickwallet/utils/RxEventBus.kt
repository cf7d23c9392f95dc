package com.oblenia.quickwallet.utils

import io.reactivex.subjects.PublishSubject

import java.util.HashMap

object RxEventBus {

    var settledFilter = "hideSettled"
        private set

    /**
     * There is one subject per name, created on first use. The maps are plain HashMaps, so calls
     * are expected from a single thread.
     */
    private val subjects: HashMap<String, PublishSubject<Any>> = HashMap()
    private val disposables: HashMap<Any, io.reactivex.disposables.a> = HashMap()

    private fun subjectFor(subjectName: String): PublishSubject<Any> {
        var subject: PublishSubject<Any>? = subjects[subjectName]
        if (subject == null) {
            subject = PublishSubject.c()
            // Every subject observes on the scheduler set up when it is created, so subscribers do
            // not run on the publisher's thread.
            subject!!.b(io.reactivex.a.b.a.a())
            subjects[subjectName] = subject
        }
        return subject
    }

    private fun disposableFor(lifecycle: Any): io.reactivex.disposables.a {
        var disposable: io.reactivex.disposables.a? = disposables[lifecycle]
        if (disposable == null) {
            disposable = io.reactivex.disposables.a()
            disposables[lifecycle] = disposable
        }
        return disposable
    }

    /**
     * Subscriptions are grouped by their lifecycle key, so one unsubscribe call disposes of all
     * subscriptions made under that key.
     */
    fun subscribe(subject: String, lifecycle: Any, action: io.reactivex.b.d<Any>) {
        val disposable = subjectFor(subject).a(action)
        disposableFor(lifecycle).a(disposable)
    }

    fun unsubscribe(lifecycle: Any) {
        // Removing the group means a later subscribe with the same key starts a new, live
        // container.
        disposables.remove(lifecycle)?.c()
    }

    fun publish(subject: String, message: Any) {
        // A PublishSubject only delivers to current subscribers, so any message published before a
        // subscribe is lost for that subscriber.
        subjectFor(subject).a_(message)
    }
}
