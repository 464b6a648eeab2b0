package com.welrolin.tv.data.recording

import java.io.IOException

/** Thrown when the app-storage free-space floor is reached. */
class StorageFullException : IOException(STORAGE_FULL_MESSAGE)
