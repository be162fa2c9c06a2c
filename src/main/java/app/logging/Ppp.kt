package app.logging

import logging.Logger2

/** A debug line in the app's log. */
fun ppp(message: String) = Logger2.debug("RenvoDex", message)
