package com.welrolin.tv.data.recording

import java.io.IOException

/** Reason a destination can't be opened. */
class SinkOpenException(message: String) : IOException(message)
