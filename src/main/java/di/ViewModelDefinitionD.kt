package di

import app.display.RenvoDexSenderUseCase
import app.connect.DeviceViewModel
import app.device.db.DeviceDao
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import app.prefs.AppLogger

object ViewModelDefinitionD : Function2<df.a_2, af.a_2, DeviceViewModel> {

    override fun invoke(scope: df.a_2, params: af.a_2): DeviceViewModel {
        return DeviceViewModel(
            clientUseCase = scope.y<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null),
            dataSourceHandlers = scope.y<DataSourceHandlers>(DataSourceHandlers::class, null, null),
            canvasUseCase = scope.y<CanvasUseCase>(CanvasUseCase::class, null, null),
            deviceDao = scope.y<DeviceDao>(DeviceDao::class, null, null),
            logger = scope.y<AppLogger>(AppLogger::class, null, null)
        )
    }
}
