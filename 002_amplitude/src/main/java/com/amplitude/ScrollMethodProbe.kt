package com.amplitude

import java.lang.reflect.Method

/**
 * A scroll view class and its `getOverflow` method, as [OverflowReflector] found them.
 */
class ScrollMethodProbe(val type: Class<*>, val method: Method)
