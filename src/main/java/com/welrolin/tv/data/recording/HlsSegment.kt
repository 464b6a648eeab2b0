/*
 * Describes one media segment by URI, sequence number and discontinuity flag.
 */
package com.welrolin.tv.data.recording

data class HlsSegment(val uri: String, val sequence: Long, val discontinuity: Boolean)
