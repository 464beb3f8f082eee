package com.pelnedor.app

/** Default content type of the apps list: none. */
object AppsItemsNull : Function1<Any?, Nothing?> {
    /**
     * Returning null gives every row the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
