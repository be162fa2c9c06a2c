/*
 * Hides progress on each error event and disconnects the canvas session when the state machine
 * reports it active.
 */
package app.connect

class ErrorResultHandler(private val deviceShare: DeviceShare):(Pair<String, Int>)->Unit {
    override fun invoke(it: Pair<String, Int>) {

        deviceShare.hideProgress()

        if (deviceShare.stateMachine.isCanvasActive()) {
            deviceShare.viewModel.disconnect()
            
        }
    }

}
