/*
 * Compares two SessionCounter objects by lastTime with the arguments swapped, so larger times sort
 * first. Times 5 and 9 end up ordered 9, 5. Any other argument type throws ClassCastException.
 */
package com.amplitude;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SessionTimeComparator implements Comparator {
   // Orders counters by most recent time first.
   @Override
   public final int compare(Object first, Object second) {
      return ComparisonsKt.compareValues(((SessionCounter)second).lastTime, ((SessionCounter)first).lastTime);
   }
}
