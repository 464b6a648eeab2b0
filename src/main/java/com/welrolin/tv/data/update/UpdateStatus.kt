package com.welrolin.tv.data.update

/** Outcome of comparing the installed build against the published manifest. */
sealed interface UpdateStatus {
    /**
     * UpdatePolicy.compare never produces this value.
     */
    data object Unknown : UpdateStatus

    data object UpToDate : UpdateStatus

    /**
     * Carries the manifest fields except versionCode.
     */
    data class Available(
        val versionName: String,
        val url: String,
        val notes: String?,
    ) : UpdateStatus
}
