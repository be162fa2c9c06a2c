/*
 * Creates a DeviceViewModel from five dependencies pulled out of the given Koin scope: the sender
 * use case, data source handlers, canvas use case, DeviceDao and AppLogger.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.display.RenvoDexSenderUseCase
import app.connect.DeviceViewModel
import app.device.db.DeviceDao
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import app.prefs.AppLogger

object ViewModelDefinitionD : Function2<Scope, ParametersHolder, DeviceViewModel> {

    override fun invoke(scope: Scope, params: ParametersHolder): DeviceViewModel {
        // Parameter names differ from type names here: DataSourceHandlers goes to eventSource and
        // AppLogger to sharedPreference; a missing binding for any of the five makes Koin throw.
        return DeviceViewModel(
            renvoDexSenderUseCase = scope.get<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null),
            eventSource = scope.get<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            canvasUseCase = scope.get<CanvasUseCase>(CanvasUseCase::class, null, null),
            deviceDao = scope.get<DeviceDao>(DeviceDao::class, null, null),
            sharedPreference = scope.get<AppLogger>(AppLogger::class, null, null)
        )
    }
}
