/*
 * IOException subtype carrying only a message, so existing IOException handlers also catch it.
 */
package com.welrolin.tv.data.xtream

import java.io.IOException

class XtreamVodUnavailableException(
    message: String,
) : IOException(message)
