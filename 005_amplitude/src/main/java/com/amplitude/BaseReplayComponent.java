/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.amplitude;

public abstract class BaseReplayComponent {}
