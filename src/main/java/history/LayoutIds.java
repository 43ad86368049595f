/*
 * Holds a layout resource ID in a static int assigned when the class loads.
 */
package history;

public abstract class LayoutIds {
   public static int layoutResId;

   static {
      layoutResId = 2131427357;
   }
}
