/*
 * Creates a ConnectionState from two dependencies resolved out of the given Koin scope,
 * DataSourceHandlers and CanvasUseCase.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import connection.ConnectionState

object SingleDefinitionI : Function2<Scope, ParametersHolder, ConnectionState> {
    override fun invoke(scope: Scope, params: ParametersHolder): ConnectionState {
        // The lookups run in the order written, handlers first; if either type has no binding,
        // Koin throws before any ConnectionState is built.
        return ConnectionState(
            dataSourceHandlers = scope.get<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            canvasUseCase = scope.get<CanvasUseCase>(CanvasUseCase::class, null, null)
        )
    }
}
