/*
 * Maps a list index to the key of the entry at that position.
 */
package com.pelnedor.app

class AppsItemsKey(
    val key: Function1<AppEntry, Any?>,
    val items: List<AppEntry>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items.get(index))
}
