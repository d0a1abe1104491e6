/*
 * Groups three separate, initially empty array lists in one holder object.
 */
package com.amplitude;

import java.util.ArrayList;

public final class EventQueues {
    public final ArrayList queue = new ArrayList();
    public final ArrayList sent = new ArrayList();
    public final ArrayList failed = new ArrayList();
}
