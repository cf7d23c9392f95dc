/*
 * Downloads three currency images for a chosen currency and stores their local paths with Hawk,
 * and also starts Firebase phone-number verification. onBeginLogin reads three URLs from Firebase
 * Remote Config and starts one download per image through downloadFile. Each download runs
 * FileDownloadCallable on the io scheduler and delivers the result on the main thread.
 * DownloadSuccessConsumer saves the path under a Hawk key chosen from the file name, and
 * DownloadErrorConsumer only logs. The shared CompositeDisposable holds the running downloads so a
 * later call can cancel them.
 */
package com.oblenia.quickwallet.user.login

import android.content.Context
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.base.BasePresenter
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class LoginPresenter : BasePresenter<LoginView>() {

    /**
     * Holds only the three downloads of the latest onBeginLogin call, since each call clears it
     * before adding new ones.
     */
    private val disposables = CompositeDisposable()

    fun verifyPhoneNumber(phoneNumber: String, activity: BaseActivity, mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) {
        Logger.i("Getting code")
        // The 60-second timeout and the activity go to Firebase with the callbacks, and the
        // verification outcome arrives only through mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity, mCallbacks)
    }

    fun onBeginLogin(currencyBucket: String, context: Context) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The stored paths are removed first, so a key stays absent when its new download fails,
        // rather than still pointing at an older currency's file.
        Hawk.delete("currency_url")
        Hawk.delete("currency_red")
        Hawk.delete("currency_green")

        // Each call cancels downloads still running from an earlier call, so only the latest
        // currency's files get stored.
        disposables.clear()
        var remoteUrl: String
        // The plain image's config key is the bare currency bucket, while the red and green images use
        // "_red" and "_green" suffixes; a key missing from config gives an empty string, which
        // URL() rejects, so that download returns null.
        var disposable = downloadFile(remoteConfig.getString(currencyBucket), "$currencyBucket.png", context)
        disposables.add(disposable)

        remoteUrl = remoteConfig.getString("${currencyBucket}_red")
        disposable = downloadFile(remoteUrl, "${currencyBucket}_red.png", context)
        disposables.add(disposable)

        remoteUrl = remoteConfig.getString("${currencyBucket}_green")
        disposable = downloadFile(remoteUrl, "${currencyBucket}_green.png", context)
        disposables.add(disposable)
    }

    /**
     * A null from the callable reaches DownloadErrorConsumer as an error, because RxJava 2 rejects
     * null values from fromCallable, so no Hawk key is written for that image.
     */
    private fun downloadFile(remoteUrl: String, fileName: String, context: Context): Disposable {
        val observable = Flowable.fromCallable(FileDownloadCallable(context, fileName, remoteUrl))
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DownloadSuccessConsumer(fileName), DownloadErrorConsumer(fileName))
    }

    /**
     * Writes the downloaded bytes into the app's internal files directory under fileName. It
     * returns that full path, or null on any exception.
     */
    private class FileDownloadCallable internal constructor(private val context: Context,
                                                            private val fileName: String,
                                                            private val url: String) : Callable<String?> {

        @Throws(Exception::class)
        override fun call(): String? {
            return downloadToFile()
        }

        private fun downloadToFile(): String? {
            var input: InputStream? = null
            var output: OutputStream? = null
            val absolutePath = context.filesDir.absolutePath
            // The name is fixed per image, for example "inr_red.png", so a repeat download
            // replaces the earlier file, since FileOutputStream truncates it.
            val outputFilePath = "$absolutePath/$fileName"
            try {
                val url = URL(url)
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()

                // a non-200 response is only logged, the body is still read
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Logger.e("Server returned 404")
                }
                //check file is not empty
                val fileLength = connection.contentLength
                input = connection.inputStream
                output = FileOutputStream(outputFilePath)

                // Copies the body in 4096-byte chunks, and read returns -1 at end of stream.
                val data = ByteArray(4096)
                var count = input.read(data)
                while (count != -1) {
                    // When the server sends no Content-Length, contentLength is -1 and the bytes
                    // are written all the same.
                    if (fileLength != 0) {
                        output.write(data, 0, count)
                    }
                    count = input.read(data)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                // The output is closed before the input, and a close failure is swallowed so that
                // the path is still returned.
                try {
                    output?.close()
                    input?.close()
                } catch (ignored: IOException) {
                }
            }
            // Reached only when no exception was thrown. If Content-Length was 0, the file exists
            // but nothing was written to it.
            return outputFilePath
        }
    }

    /**
     * Runs on the main thread and maps a file name to one of the three Hawk keys that onBeginLogin
     * cleared.
     */
    private class DownloadSuccessConsumer internal constructor(private val fileName: String) : Consumer<String?> {
        override fun accept(s: String?) {
            Logger.i("Downloaded file $fileName")
            if (!s.isNullOrEmpty()) {
                // The suffix is checked before the plain case, so "inr_red.png" goes to
                // currency_red and "inr.png" falls through to currency_url.
                if (fileName.contains("_red")) {
                    Hawk.put("currency_red", s)
                } else if (fileName.contains("_green")) {
                    Hawk.put("currency_green", s)
                } else {
                    Hawk.put("currency_url", s)
                }
            }
            else Logger.i("Empty path")
        }
    }

    private class DownloadErrorConsumer internal constructor(private val fileName: String) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger.e("error saving file $fileName")
        }
    }
}
