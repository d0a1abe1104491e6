/*
 * Creates a fresh LruCache holding at most 1,000 entries on each call.
 */
package com.amplitude

import androidx.collection.LruCache

@Suppress("UNCHECKED_CAST")
internal object LruCacheFactory : () -> LruCache<Any, Any> {
    override fun invoke(): LruCache<Any, Any> = LruCache<Any, Any>(1_000)
}
