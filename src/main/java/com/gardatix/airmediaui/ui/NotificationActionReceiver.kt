package com.gardatix.airmediaui.ui

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import logging.Logger2 as Logger
import app.canvas.ApprovalDecision
import te.c_2
import app.canvas.session.CanvasUseCase

class NotificationActionReceiver : BroadcastReceiver(), c_2 {

    lateinit var notificationManager: NotificationManager

    override fun onReceive(context: Context?, intent: Intent?) {

        context?.apply {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val bundle: Bundle? = intent?.extras
        val message: String? = bundle?.getString("Action")
        val canvasUseCase: CanvasUseCase = B().N().n().y(CanvasUseCase::class, null, null)
        if (message.equals(ApprovalDecision.Approve.name)) {
            Logger.e("NotificationActionReceiver", "Presentation request notification, Approved action taken")
            canvasUseCase.setApprovalDecision(ApprovalDecision.Approve)
        } else {
            Logger.e("NotificationActionReceiver", "Presentation request notification, Reject action taken")
            canvasUseCase.setApprovalDecision(ApprovalDecision.Reject)
        }
        notificationManager.cancel(12345)
    }
}
