package taskexecutor;

import android.os.Handler;
import android.os.Looper;

/** Runs the controllers' callback notifications on the main thread. */
public class TaskExecutor {
   private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

   public void executeOnMainThread(Runnable runnable) {
      this.mainThreadHandler.post(runnable);
   }
}
