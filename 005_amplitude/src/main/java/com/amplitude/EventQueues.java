/*
 * Holds three raw-typed lists for pending events, sessions and completed events, each empty at
 * construction.
 */
package com.amplitude;

import java.util.ArrayList;

public final class EventQueues {
  public final ArrayList pendingEvents = new ArrayList();

  public final ArrayList sessions = new ArrayList();

  public final ArrayList completedEvents = new ArrayList();
}
