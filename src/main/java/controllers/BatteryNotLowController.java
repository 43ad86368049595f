/*
 * Claims the work specs that require the battery not low. It judges the constraint from the level
 * and scale in the latest battery-changed broadcast, and treats a missing broadcast as unmet.
 */
package controllers;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import taskexecutor.TaskExecutor;
import work.WorkSpec;

public class BatteryNotLowController extends ConstraintController {
   private static final float LOW_BATTERY_FRACTION = 0.15f;

   public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
      super(context, taskExecutor, Intent.ACTION_BATTERY_CHANGED);
   }

   @Override
   boolean hasConstraint(WorkSpec workSpec) {
      return workSpec.requiresBatteryNotLow;
   }

   @Override
   boolean isConstraintMet(Intent intent) {
      if (intent == null) {
         return false;
      }
      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // The bound is strict: with scale 100 it is 100 × 0.15 = 15, so level 16 passes and 15
      // fails. A zero or missing (-1) scale fails outright.
      return scale > 0 && level > scale * LOW_BATTERY_FRACTION;
   }
}
