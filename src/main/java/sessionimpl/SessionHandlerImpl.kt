package sessionimpl

import connection.ConnectionManager
import session.SessionHandler

class SessionHandlerImpl(private val connectionManager: ConnectionManager) : SessionHandler {
    override fun endSession() = connectionManager.disconnect()
}
