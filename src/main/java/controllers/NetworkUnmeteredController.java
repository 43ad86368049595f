/*
 * A network-type controller fixed to UNMETERED, which is met when the active network is connected
 * and not metered.
 */
package controllers;

import android.content.Context;

import taskexecutor.TaskExecutor;
import work.WorkSpec.NetworkType;

public class NetworkUnmeteredController extends NetworkTypeController {
   public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
      super(context, taskExecutor, NetworkType.UNMETERED);
   }
}
