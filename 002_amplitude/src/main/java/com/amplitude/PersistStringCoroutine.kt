/*
 * Returns a coroutine block that deletes content from storage cast to BaseSessionStorage.
 */
package com.amplitude

import kotlinx.coroutines.CoroutineScope

internal fun ContinuationUtils.persistString(content: String): suspend CoroutineScope.() -> Unit = {
    (storage as BaseSessionStorage).delete(content)
}
