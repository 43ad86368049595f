/*
 * Provides one shared instance that writes debug messages to the Android log, and a helper that
 * puts "WM-" in front of a tag.
 */
package logging;

import android.util.Log;

public class Logger {
   private static final String TAG_PREFIX = "WM-";
   private static final Logger INSTANCE = new Logger();

   public static String tagWithPrefix(String tag) {
      return TAG_PREFIX + tag;
   }

   public static Logger get() {
      return INSTANCE;
   }

   public void debug(String tag, String message) {
      Log.d(tag, message);
   }
}
