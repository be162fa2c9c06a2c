/*
 * Builds PresentationViewModel from the two use cases passed to this factory, for
 * ViewModelProvider to request.
 */
package app.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.canvas.session.CanvasUseCase
import app.display.RenvoDexSenderUseCase as AirMediaSenderUseCase

class PresentationViewModelFactory(private val canvasUseCase : CanvasUseCase, private val deviceRenvoDexSenderUseCase : AirMediaSenderUseCase) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass : Class<T>) : T {
        // Check that the passed class is assignable from PresentationViewModel
        if(modelClass.isAssignableFrom(PresentationViewModel::class.java)) {
            // isAssignableFrom is true for PresentationViewModel or any of its supertypes, such as
            // ViewModel, so the cast holds there. Any other class throws IllegalArgumentException.
            @Suppress("UNCHECKED_CAST")
            return PresentationViewModel(canvasUseCase, deviceRenvoDexSenderUseCase) as T
        }

        // Throw an exception for non-assignable ViewModel classes
        throw IllegalArgumentException("ViewModel Not Found")
    }
}
