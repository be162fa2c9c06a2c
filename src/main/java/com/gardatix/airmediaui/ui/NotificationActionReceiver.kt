/*
 * Turns a tapped action on a presentation-request notification into a decision: the broadcast's
 * "Action" extra picks approve or reject, the CanvasUseCase from Koin sends it, and the
 * notification is then dismissed.
 */
package com.gardatix.airmediaui.ui

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import logging.Logger2 as Logger
import app.canvas.ApprovalDecision
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.canvas.session.CanvasUseCase

class NotificationActionReceiver : BroadcastReceiver(), KoinComponent {

    lateinit var notificationManager: NotificationManager

    override fun onReceive(context: Context?, intent: Intent?) {

        context?.apply {
            // Looked up again on every broadcast, because the cancel call at the end needs this
            // field set first.
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val bundle: Bundle? = intent?.extras
        val message: String? = bundle?.getString("Action")
        val canvasUseCase: CanvasUseCase = get()
        // Only an exact match with the Approve name approves; a missing extra or any other text
        // falls through to Reject.
        if (message.equals(ApprovalDecision.Approve.name)) {
            Logger.e("NotificationActionReceiver", "Presentation request notification, Approved action taken")
            canvasUseCase.sendResponse(ApprovalDecision.Approve)
        } else {
            Logger.e("NotificationActionReceiver", "Presentation request notification, Reject action taken")
            canvasUseCase.sendResponse(ApprovalDecision.Reject)
        }
        notificationManager.cancel(12345)
    }
}
