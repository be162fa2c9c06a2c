package di

import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import connection.ConnectionState

object SingleDefinitionI : Function2<df.a_2, af.a_2, ConnectionState> {
    override fun invoke(scope: df.a_2, params: af.a_2): ConnectionState {
        return ConnectionState(
            dataSourceHandlers = scope.y<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            canvasUseCase = scope.y<CanvasUseCase>(CanvasUseCase::class, null, null)
        )
    }
}
