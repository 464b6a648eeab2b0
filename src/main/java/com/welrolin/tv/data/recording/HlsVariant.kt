/*
 * Pairs a variant stream's URI with its bandwidth value.
 */
package com.welrolin.tv.data.recording

data class HlsVariant(val bandwidth: Long, val uri: String)
