package com.amplitude;

import java.util.ArrayList;

/**
 * Three lists filled while a replay is assembled.
 */
public final class ReplayCollections {
    public final ArrayList pendingNodes = new ArrayList();
    public final ArrayList pendingEvents = new ArrayList();
    public final ArrayList pendingMutations = new ArrayList();
}
