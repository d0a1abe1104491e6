/*
 * Maps each MaskLevel ordinal to a case number for switches: LIGHT to 1, MEDIUM to 2 and
 * CONSERVATIVE to 3. Any other ordinal stays 0.
 */
package com.amplitude;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public abstract class MaskLevelMapping {
   public static final int[] $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel;

   static {
      int[] mapping = new int[MaskLevel.values().length];

      // Each entry is guarded on its own, so a constant missing from MaskLevel at runtime leaves
      // its slot at 0 without stopping class setup.
      try {
         mapping[MaskLevel.LIGHT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         mapping[MaskLevel.MEDIUM.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         mapping[MaskLevel.CONSERVATIVE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel = mapping;
   }
}
