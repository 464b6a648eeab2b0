package com.welrolin.tv.data.recording

/** Opens a [RecordingSink] for the given file name and MIME type. */
fun interface SinkOpener {
    /**
     * Takes no location, so the implementation alone fixes where the file goes.
     */
    fun open(fileName: String, mimeType: String): RecordingSink
}
