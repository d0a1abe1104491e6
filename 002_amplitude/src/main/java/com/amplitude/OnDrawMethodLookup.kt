/*
 * Finds View.onDraw(Canvas) by reflection and makes it accessible; any failure, including a
 * refused access change, yields null instead of throwing.
 */
package com.amplitude

import android.graphics.Canvas
import android.view.View
import java.lang.reflect.Method

internal object OnDrawMethodLookup : () -> Method? {
    override fun invoke(): Method? {
        return try {
            val method = View::class.java.getDeclaredMethod("onDraw", Canvas::class.java)
            method.isAccessible = true
            method
        } catch (e: Throwable) {
            null
        }
    }
}
