package util;

import java.util.Arrays;

public final class HashUtils {
   private HashUtils() {
   }

   /** One hash over the values, in order. */
   public static int hash(Object... values) {
      return Arrays.hashCode(values);
   }
}
