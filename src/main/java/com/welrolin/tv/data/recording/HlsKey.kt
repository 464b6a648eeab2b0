/*
 * Holds an HLS key's method string, with an optional URI and IV.
 */
package com.welrolin.tv.data.recording

data class HlsKey(val method: String, val uri: String?, val iv: String?)
