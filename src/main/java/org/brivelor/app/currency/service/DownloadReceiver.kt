/*
 * Forwards each result sent to this ResultReceiver to one replaceable listener; results that
 * arrive while no listener is set are dropped.
 */
package org.brivelor.app.currency.service

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

class DownloadReceiver(handler: Handler?) : ResultReceiver(handler) {

    private var listener: DownloadReceiver.ResultListener? = null

    interface ResultListener {
        fun onResult(resultCode: Int, resultData: Bundle?)
    }

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    /**
     * Runs on the given Handler's thread when one was passed.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        listener?.onResult(resultCode, resultData)
    }
}
