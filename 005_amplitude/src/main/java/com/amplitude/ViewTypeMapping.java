/*
 * Builds a switch table over ViewType ordinals. Ordinal 0 maps to 1, 3 to 2, 1 to 3 and 2 to 4;
 * any other ordinal stays 0.
 */
package com.amplitude;

public abstract class ViewTypeMapping {
   public static final int[] $SwitchMap$com$amplitude$ViewType;

   static {
      int[] mapping = new int[ViewType.values().length];

      try {
         // Each block reads ViewType.VIEW_GROUP before writing its fixed slot. If that field is
         // missing, the NoSuchFieldError skips only that entry.
         ViewType viewType = ViewType.VIEW_GROUP;
         mapping[0] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         ViewType viewType = ViewType.VIEW_GROUP;
         mapping[3] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         ViewType viewType = ViewType.VIEW_GROUP;
         mapping[1] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         ViewType viewType = ViewType.VIEW_GROUP;
         mapping[2] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$amplitude$ViewType = mapping;
   }
}
