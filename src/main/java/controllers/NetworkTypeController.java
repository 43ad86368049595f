/*
 * Claims work specs by their required network type and judges the constraint from the connectivity
 * service's active network, never from the broadcast itself; connectivity broadcasts only prompt a
 * fresh read. The public constructor fixes the type to METERED, while the package constructor lets
 * the subclasses choose theirs.
 */
package controllers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import taskexecutor.TaskExecutor;
import work.WorkSpec;
import work.WorkSpec.NetworkType;

/** Met when the active network is of the type that the work asks for: here, metered. */
public class NetworkTypeController extends ConstraintController {
   private final NetworkType networkType;
   private final ConnectivityManager connectivityManager;

   public NetworkTypeController(Context context, TaskExecutor taskExecutor) {
      this(context, taskExecutor, NetworkType.METERED);
   }

   NetworkTypeController(Context context, TaskExecutor taskExecutor, NetworkType networkType) {
      super(context, taskExecutor, ConnectivityManager.CONNECTIVITY_ACTION);
      this.networkType = networkType;
      // Fetched once at construction; every later check reads the active network through it.
      this.connectivityManager = context.getSystemService(ConnectivityManager.class);
   }

   @Override
   boolean hasConstraint(WorkSpec workSpec) {
      return workSpec.requiredNetworkType == this.networkType;
   }

   @Override
   boolean isConstraintMet(Intent intent) {
      NetworkInfo network = this.connectivityManager.getActiveNetworkInfo();
      // No network, or one that is not connected, fails for every type before the type is looked
      // at.
      if (network == null || !network.isConnected()) {
         return false;
      }
      switch (this.networkType) {
         case UNMETERED:
            return !this.connectivityManager.isActiveNetworkMetered();
         case NOT_ROAMING:
            return !network.isRoaming();
         case METERED:
            return this.connectivityManager.isActiveNetworkMetered();
         // CONNECTED, and any type not listed above, needs only the connection already checked.
         default:
            return true;
      }
   }
}
