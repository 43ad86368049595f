/*
 * Treats the charging constraint as met when the latest battery-changed broadcast reports the
 * status charging or full. It claims only the work specs that require charging.
 */
package controllers;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import taskexecutor.TaskExecutor;
import work.WorkSpec;

public class BatteryChargingController extends ConstraintController {
   public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
      super(context, taskExecutor, Intent.ACTION_BATTERY_CHANGED);
   }

   @Override
   boolean hasConstraint(WorkSpec workSpec) {
      return workSpec.requiresCharging;
   }

   @Override
   boolean isConstraintMet(Intent intent) {
      // A null intent or a missing extra gives status -1, which matches neither state, so the
      // constraint counts as unmet.
      int status = intent == null ? -1 : intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
   }
}
