package com.dalrera.android.services.authent.ws.cas

import java.io.IOException

/**
 * The server answered with an HTML page (the front load balancer's) where JSON was expected.
 */
class F5Exception(message: String? = null) : IOException(message)
