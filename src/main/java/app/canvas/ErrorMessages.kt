/*
 * Turns an error code name, received as a string, into a message a user can read. The input is
 * matched exactly against names of the imported ErrorCode enum, which is aliased here as
 * DeviceStateMachine. Some codes get their own message, a fixed group shares one generic text, and
 * any other input comes back unchanged.
 */
package app.canvas

import app.rpc2.ErrorCode as DeviceStateMachine

fun getErrorDescription(responseType: String): String {
    var res = responseType

    res = when (responseType) {
        DeviceStateMachine.E1002.name -> {
            "Receiver internal error.Please again try."
        }
        DeviceStateMachine.E1003.name -> {
            "Receiver not ready.Please try again."

        }
        DeviceStateMachine.E1004.name -> {
            "Receiver is busy.Please wait and retry."

        }
        DeviceStateMachine.E1008.name -> {
            "This operation is not supported."

        }
        DeviceStateMachine.E1012.name -> {
            "User doesn’t exist."

        }
        DeviceStateMachine.E1013.name -> {
            "Operation timed-out.Please try again."

        }
        DeviceStateMachine.E1014.name -> {
            "No network detect.Please connect to network."

        }
        DeviceStateMachine.E1015.name -> {
            "The device is not available.Please recheck device address."

        }
        DeviceStateMachine.E1016.name -> {
            "Projection failed because the screen position is occupied by other presenters.Please try later"
        }
        // These codes all map to one generic message, so callers cannot tell them apart by the
        // text alone.
        DeviceStateMachine.E1000.name, DeviceStateMachine.E1001.name, DeviceStateMachine.E1005.name, DeviceStateMachine.E1006.name, DeviceStateMachine.E1007.name,
        DeviceStateMachine.E1009.name, DeviceStateMachine.E1010.name, DeviceStateMachine.E1011.name, DeviceStateMachine.E1017.name, DeviceStateMachine.E1018.name,
        DeviceStateMachine.E1019.name, DeviceStateMachine.E1020.name -> {
            "Unexpected Error"
        }

        else -> {
            // Input that matches none of the listed names is returned exactly as given, for
            // example "Success" or a lowercase "e1004".
            responseType
        }
    }
    return res
}
