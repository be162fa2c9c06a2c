package app.logging

import logging.Logger2

/** A debug line of the sender data source in the app's log. */
fun ppp(message: String) = Logger2.debug("ppp", message)
