package app.connect

class ErrorResultHandler(private val deviceShare: DeviceShare):(Pair<String, Int>)->Unit {
    override fun invoke(it: Pair<String, Int>) {

        deviceShare.hideProgressHelper()

        if (deviceShare.getStateMachine().isCanvasActive()) {
            deviceShare.getViewModel().disconnect()
            
        }
    }

}
