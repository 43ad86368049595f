/*
 * A network-type controller fixed to NOT_ROAMING, which is met when the active network is
 * connected and not roaming.
 */
package controllers;

import android.content.Context;

import taskexecutor.TaskExecutor;
import work.WorkSpec.NetworkType;

public class NetworkNotRoamingController extends NetworkTypeController {
   public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
      super(context, taskExecutor, NetworkType.NOT_ROAMING);
   }
}
