/*
 * Gives every item the null content type, whatever the item is.
 */
package com.welrolin.tv.ui.screens.home

object RecordingsRailNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
