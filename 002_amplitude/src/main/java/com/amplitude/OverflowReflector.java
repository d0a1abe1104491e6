package com.amplitude;

import java.lang.reflect.Method;

public abstract class OverflowReflector {

  /**
   * Loads the named class and its public getOverflow() method. Returns null if either lookup
   * fails.
   */
  public static ScrollMethodProbe loadOverflowAccessor(String scrollViewClassName) {
    Class type;
    Method method;
    try {
      // Passing false loads the class without running its static initializers.
      type = Class.forName(scrollViewClassName, false, OverflowReflector.class.getClassLoader());
      method = type.getMethod("getOverflow", (Class[]) null);
      try {
        // A denied accessibility change is ignored, since getMethod returns only public methods.
        method.setAccessible(true);
      } catch (SecurityException ignored) {
      }
    } catch (Throwable e) {
      return null;
    }
    try {
      return new ScrollMethodProbe(type, method);
    } catch (Throwable e) {
      return null;
    }
  }
}
