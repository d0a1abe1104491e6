/*
 * Property-to-WeakValueCache map that weakScopedValue locks and fills.
 */
package com.amplitude;

import java.util.LinkedHashMap;

public final class SessionManager {
    public final LinkedHashMap entries = new LinkedHashMap<>();
}
