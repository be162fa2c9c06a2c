package sessionimpl

import connection.ConnectionManager
import session.SessionMonitor

class SessionMonitorImpl(private val connectionManager: ConnectionManager) : SessionMonitor {
    override fun isSessionActive() = connectionManager.isConnected()
}
