/*
 * Maps an index to a key by applying key to items[index].
 */
package com.welrolin.tv.ui.screens.home

private class ContinueRailKey(
    private val key: (ContinueItem) -> Any,
    private val items: List<ContinueItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
