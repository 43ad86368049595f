/*
 * Claims the work specs that require storage not low. It listens to both the storage-low and
 * storage-ok broadcasts, so an OK broadcast can bring the constraint back after a LOW one has
 * turned it off.
 */
package controllers;

import android.content.Context;
import android.content.Intent;

import taskexecutor.TaskExecutor;
import work.WorkSpec;

public class StorageNotLowController extends ConstraintController {
   public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
      super(context, taskExecutor, Intent.ACTION_DEVICE_STORAGE_LOW, Intent.ACTION_DEVICE_STORAGE_OK);
   }

   @Override
   boolean hasConstraint(WorkSpec workSpec) {
      return workSpec.requiresStorageNotLow;
   }

   /** Storage is not low until a broadcast tells that it is. */
   @Override
   boolean isConstraintMet(Intent intent) {
      return intent == null || !Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction());
   }
}
