/*
 * Creates a PresentingViewModel from five dependencies resolved from the given Koin scope: the
 * sender use case, data source handlers, canvas use case, the Android Context and a
 * ConnectionState.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import renvodex.presenting.PresentingViewModel
import app.display.RenvoDexSenderUseCase
import android.content.Context
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import connection.ConnectionState

object ViewModelDefinitionN : Function2<Scope, ParametersHolder, PresentingViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): PresentingViewModel {
        // ConnectionState is passed as stateMachine and DataSourceHandlers as eventSource; lookups
        // run top to bottom, and a missing binding for any of the five types makes Koin throw.
        return PresentingViewModel(
            renvoDexSenderUseCase = scope.get<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null),
            eventSource = scope.get<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            canvasUseCase = scope.get<CanvasUseCase>(CanvasUseCase::class, null, null),
            context = scope.get<Context>(Context::class, null, null),
            stateMachine = scope.get<ConnectionState>(ConnectionState::class, null, null)
        )
    }
}
