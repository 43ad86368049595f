/*
 * Holds icon and background resource IDs in static ints assigned at class load.
 */
package history;

public abstract class ResourceIds {
   public static int iconResId;
   public static int backgroundResId;

   static {
      iconResId = 2131230874;
      backgroundResId = 2131230996;
   }
}
