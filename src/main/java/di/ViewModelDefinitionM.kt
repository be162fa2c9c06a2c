/*
 * Creates a SearchReceiverViewModel from five dependencies resolved out of the given Koin scope,
 * the same types ViewModelDefinitionD passes to DeviceViewModel.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.display.RenvoDexSenderUseCase
import app.device.db.DeviceDao
import app.searchreceiver.SearchReceiverViewModel
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import app.prefs.AppLogger

/**
 * Declared internal, so it is visible only inside its own compilation module.
 */
internal object ViewModelDefinitionM : Function2<Scope, ParametersHolder, SearchReceiverViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): SearchReceiverViewModel {
        // The canvas argument is named CanvasUseCase with a capital letter, matching the
        // constructor parameter as written; DataSourceHandlers goes to eventSource and AppLogger
        // to sharedPreference.
        return SearchReceiverViewModel(
            renvoDexSenderUseCase = scope.get<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null),
            eventSource = scope.get<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            CanvasUseCase = scope.get<CanvasUseCase>(CanvasUseCase::class, null, null),
            deviceDao = scope.get<DeviceDao>(DeviceDao::class, null, null),
            sharedPreference = scope.get<AppLogger>(AppLogger::class, null, null)
        )
    }
}
