/*
 * Combines the verdicts of seven constraint controllers on a set of work items and reports to one
 * callback. replaceWorkSpecs hands the same list to every controller, and they call back through
 * onConstraintsMet or onConstraintsNotMet. A "met" report from one controller is rechecked against
 * all of them before it is forwarded. Every entry point takes the same lock, so reports, checks
 * and replacements never interleave.
 */
package work;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import taskexecutor.TaskExecutor;

import controllers.BatteryChargingController;
import controllers.BatteryNotLowController;
import controllers.ConstraintController;
import controllers.ConstraintController.OnConstraintUpdatedCallback;
import controllers.NetworkConnectedController;
import controllers.NetworkNotRoamingController;
import controllers.NetworkTypeController;
import controllers.NetworkUnmeteredController;
import controllers.StorageNotLowController;

public class ConstraintsTracker implements OnConstraintUpdatedCallback {
   private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
   private final ConstraintsCallback callback;
   private final ConstraintController[] controllers;
   private final Object lock;

   public ConstraintsTracker(Context context, TaskExecutor taskExecutor, ConstraintsCallback callback) {
      // Only the application context is passed to the controllers, so they do not keep a
      // shorter-lived context such as an Activity.
      context = context.getApplicationContext();
      this.callback = callback;
      ConstraintController[] allControllers = new ConstraintController[]{new BatteryNotLowController(context, taskExecutor), new BatteryChargingController(context, taskExecutor), new NetworkTypeController(context, taskExecutor), new StorageNotLowController(context, taskExecutor), new NetworkConnectedController(context, taskExecutor), new NetworkNotRoamingController(context, taskExecutor), new NetworkUnmeteredController(context, taskExecutor)};
      this.controllers = allControllers;
      this.lock = new Object();
   }

   @Override
   public void onConstraintsMet(List<String> workSpecIds) {
      // One controller reporting "met" does not mean the others agree, so each ID is rechecked.
      // For example, if the network becomes connected but the battery is low, the ID is dropped.
      // The callback may receive an empty list.
      synchronized(this.lock) {
         List<String> unconstrainedWorkSpecIds = new ArrayList<>();

         for (String workSpecId : workSpecIds) {
            if (this.areConstraintsMet(workSpecId)) {
               Logger.get().debug(ConstraintsTracker.TAG, String.format("Constraints met for %s", workSpecId));
               unconstrainedWorkSpecIds.add(workSpecId);
            }
         }

         ConstraintsCallback callback = this.callback;
         if (callback != null) {
            callback.onAllConstraintsMet(unconstrainedWorkSpecIds);
         }

      }
   }

   @Override
   public void onConstraintsNotMet(List<String> workSpecIds) {
      // The IDs are forwarded without filtering, since a single unmet controller is enough to
      // block the work.
      synchronized(this.lock) {
         ConstraintsCallback callback = this.callback;
         if (callback != null) {
            callback.onAllConstraintsNotMet(workSpecIds);
         }

      }
   }

   /**
    * Stops at the first controller that still constrains the ID and returns false; returns true
    * only when none do.
    */
   public boolean areConstraintsMet(String workSpecId) {
      synchronized(this.lock) {
         for(ConstraintController controller : this.controllers) {
            if (controller.isConstrained(workSpecId)) {
               Logger.get().debug(TAG, String.format("Work %s constrained by %s", workSpecId, controller.getClass().getSimpleName()));
               return false;
            }
         }

         return true;
      }
   }

   public void replaceWorkSpecs(Iterable workSpecs) {
      synchronized(this.lock) {
         // Callbacks are cleared before the work lists are swapped and restored afterwards, so
         // this tracker is not notified while some controllers hold the new list and others still
         // hold the old one.
         for(ConstraintController controller : this.controllers) {
            controller.setCallback(null);
         }

         for(ConstraintController controller : this.controllers) {
            controller.replace(workSpecs);
         }

         for(ConstraintController controller : this.controllers) {
            controller.setCallback(this);
         }

      }
   }

   /**
    * Resets every controller while holding the lock, so no check or report runs during the reset.
    */
   public void reset() {
      synchronized(this.lock) {
         for(ConstraintController controller : this.controllers) {
            controller.reset();
         }

      }
   }
}
