/*
 * Holds presentation-screen state and forwards calls to the canvas and sender use cases.
 * releaseResources resets the canvas use case and clears the sender use case, and onCleared runs
 * it automatically when the ViewModel is destroyed.
 */
package app.presentation

import android.app.Activity
import android.app.Dialog
import androidx.lifecycle.ViewModel
import app.canvas.ApprovalDecision
import action.PendingAction
import app.canvas.session.CanvasUseCase
import app.display.RenvoDexSenderUseCase as AirMediaSenderUseCase
import kotlinx.coroutines.flow.filterNotNull
import logging.Logger2

class PresentationViewModel(private val canvasUseCase : CanvasUseCase, private val deviceRenvoDexSenderUseCase : AirMediaSenderUseCase) : ViewModel() {

    /**
     * Starts true and changes only through setActive. Within this class, only isActive reads it.
     */
    private var active = true
    var pendingRequest : PendingAction? = null
    var dialog : Dialog? = null

    /**
     * Cleanup runs before super.onCleared, so both use cases are released whenever the owning
     * scope ends.
     */
    override fun onCleared() {
        Logger2.e(this@PresentationViewModel::class.java.simpleName, "onCleared")
        releaseResources()
        super.onCleared()
    }

    fun releaseResources() {
        canvasUseCase.reset()
        deviceRenvoDexSenderUseCase.clear()
    }

    /**
     * This is a getter, so each read logs and builds a new flow from observeDevices with null
     * emissions filtered out.
     */
    val sessionState get() = run {
        Logger2.e(this@PresentationViewModel::class.java.simpleName, "handlePresentationRequest sessionViewModel -> ")
        canvasUseCase.observeDevices().filterNotNull()
    }

    fun clearPendingRequest() {
        pendingRequest = null
    }

    fun isActive() : Boolean = active

    fun setActive(active : Boolean) {
        this.active = active
    }

    fun startRenvoDex(mainActivity: Activity) {
        deviceRenvoDexSenderUseCase.attachActivity(mainActivity)
    }

    fun updateStatus(status: ApprovalDecision) {
        canvasUseCase.sendResponse(status)
    }
}
