/*
 * A network-type controller fixed to CONNECTED, which is met whenever the active network is
 * connected, whatever its kind.
 */
package controllers;

import android.content.Context;

import taskexecutor.TaskExecutor;
import work.WorkSpec.NetworkType;

public class NetworkConnectedController extends NetworkTypeController {
   public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
      super(context, taskExecutor, NetworkType.CONNECTED);
   }
}
