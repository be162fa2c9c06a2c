/*
 * Converts the database DeviceEntity to the DeviceInfo2 model and back, and turns the canvas
 * SessionControlModel into SessionControl, copying each field by position. The two device mappers
 * carry the same six fields in different orders: deviceId comes last for DeviceInfo2 but first for
 * DeviceEntity.
 */
package app.mapper

import app.canvas.SessionControlModel
import app.device.db.DeviceEntity
import receiver.DeviceInfo2
import session.SessionControl

/**
 * Arguments are positional, so reordering DeviceInfo2's constructor parameters would compile and
 * silently swap any values that share a type.
 */
fun toDevice(deviceEntity: DeviceEntity): DeviceInfo2 {
    return DeviceInfo2(
        deviceEntity.hostName,
        deviceEntity.ipAddress,
        deviceEntity.isFavorite,
        deviceEntity.connected,
        deviceEntity.deviceId,
        deviceEntity.productId
    )
}

fun toDeviceEntity(device: DeviceInfo2): DeviceEntity {
    return DeviceEntity(
        device.deviceId,
        device.hostName,
        device.ipAddress,
        device.isFavorite,
        device.connected,
        device.productId
    )
}


fun toSessionState(sessionControl: SessionControlModel): SessionControl {

    // Passes all 26 values by position. Most of them are Booleans, so a shift in SessionControl's
    // parameter order would still compile and mix up the flags.
    return SessionControl(
        sessionControl.canvasUserId,
        sessionControl.sourceSessionId,
        sessionControl.canvasUserName,
        sessionControl.isModerator,
        sessionControl.isFullScreen,
        sessionControl.isMute,
        sessionControl.isPlaying,
        sessionControl.isPaused,
        sessionControl.isStopped,
        sessionControl.isDocked,
        sessionControl.isConnected,
        sessionControl.isDisconnected,
        sessionControl.playSupported,
        sessionControl.dockSupported,
        sessionControl.fullScreenSupported,
        sessionControl.muteSupported,
        sessionControl.unMuteSupported,
        sessionControl.disconnectSupported,
        sessionControl.canPlay,
        sessionControl.canDock,
        sessionControl.canMute,
        sessionControl.canUnMute,
        sessionControl.canFullScreen,
        sessionControl.canDisconnect,
        sessionControl.uuid,
        sessionControl.requestStatus
    )
}
