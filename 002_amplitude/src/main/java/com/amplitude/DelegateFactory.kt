/*
 * Creates a read-only one-receiver property reference for the given owner class, property name,
 * JVM signature and flags, obtained through the Kotlin Reflection factory; each create call builds
 * a new instance only to produce it.
 */
package com.amplitude

import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty1

internal class DelegateFactory(private val owner: Class<*>, private val name: String, private val signature: String, private val flags: Int) {
    companion object {
        fun create(owner: Class<*>, name: String, signature: String, flags: Int): KProperty1<*, *> {
            return DelegateFactory(owner, name, signature, flags).createPropertyReference()
        }
    }

    private fun createPropertyReference(): KProperty1<*, *> {
        return Reflection.property1(PropertyReference1Impl(owner, name, signature, flags))
    }
}
