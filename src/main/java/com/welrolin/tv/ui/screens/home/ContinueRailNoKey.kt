/*
 * Returns null for every item, ignoring the item passed in.
 */
package com.welrolin.tv.ui.screens.home

private object ContinueRailNoKey : (ContinueItem) -> Any? {
    override fun invoke(item: ContinueItem): Any? = null
}
