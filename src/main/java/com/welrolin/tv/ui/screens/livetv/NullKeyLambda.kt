/*
 * Returns null for any argument, whatever item it is given.
 */
package com.welrolin.tv.ui.screens.livetv

internal object NullKeyLambda : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
