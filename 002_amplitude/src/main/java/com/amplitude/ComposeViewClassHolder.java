/*
 * Holds two lazily computed values, one from ComposeAvailabilityCheck.INSTANCE and one from
 * getComposeViewClassLookup(). PUBLICATION mode lets racing threads each run an initializer, but
 * only the first stored result is returned.
 */
package com.amplitude;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class ComposeViewClassHolder {
  public static final Lazy primaryLazy;
  public static final Lazy secondaryLazy;

  static {
    primaryLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ComposeAvailabilityCheck.INSTANCE);
    secondaryLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, ComposeViewClassLookupKt.getComposeViewClassLookup());
  }
}
