package di

import renvodex.presenting.PresentingViewModel
import app.display.RenvoDexSenderUseCase
import android.content.Context
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import connection.ConnectionState

object ViewModelDefinitionN : Function2<df.a_2, af.a_2, PresentingViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): PresentingViewModel {
        return PresentingViewModel(
            renvoDexSenderUseCase = scope.y<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null),
            dataSourceHandlers = scope.y<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            canvasUseCase = scope.y<CanvasUseCase>(CanvasUseCase::class, null, null),
            context = scope.y<Context>(Context::class, null, null),
            connectionState = scope.y<ConnectionState>(ConnectionState::class, null, null)
        )
    }
}
