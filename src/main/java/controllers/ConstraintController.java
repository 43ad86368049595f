package controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import taskexecutor.TaskExecutor;
import work.WorkSpec;

/**
 * Keeps the ids of the work specs that carry one constraint, and watches the state that the
 * constraint rests on while there are any: a receiver of the given broadcasts, and the state
 * read at once when it starts. A change of state tells the callback the ids, met or not met.
 */
public abstract class ConstraintController {
   public interface OnConstraintUpdatedCallback {
      void onConstraintsMet(List<String> workSpecIds);

      void onConstraintsNotMet(List<String> workSpecIds);
   }

   private final List<String> workSpecIds = new ArrayList<>();
   private final Context context;
   private final TaskExecutor taskExecutor;
   private final IntentFilter intentFilter = new IntentFilter();
   private final BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         boolean met = isConstraintMet(intent);
         if (met != constraintMet) {
            constraintMet = met;
            taskExecutor.executeOnMainThread(ConstraintController.this::notifyCallback);
         }
      }
   };
   private OnConstraintUpdatedCallback callback;
   private boolean tracking;
   private boolean constraintMet;

   protected ConstraintController(Context context, TaskExecutor taskExecutor, String... actions) {
      this.context = context;
      this.taskExecutor = taskExecutor;
      for (String action : actions) {
         this.intentFilter.addAction(action);
      }
   }

   abstract boolean hasConstraint(WorkSpec workSpec);

   /** The state now, from the broadcast that told of it (null when none has come yet). */
   abstract boolean isConstraintMet(Intent intent);

   public void replace(Iterable<WorkSpec> workSpecs) {
      this.workSpecIds.clear();
      for (WorkSpec workSpec : workSpecs) {
         if (hasConstraint(workSpec)) {
            this.workSpecIds.add(workSpec.id);
         }
      }

      if (this.workSpecIds.isEmpty()) {
         stopTracking();
      } else if (!this.tracking) {
         this.tracking = true;
         this.constraintMet = isConstraintMet(this.context.registerReceiver(this.receiver, this.intentFilter));
      }
   }

   public void reset() {
      this.workSpecIds.clear();
      stopTracking();
   }

   public boolean isConstrained(String workSpecId) {
      return !this.constraintMet && this.workSpecIds.contains(workSpecId);
   }

   public void setCallback(OnConstraintUpdatedCallback callback) {
      if (this.callback != callback) {
         this.callback = callback;
         notifyCallback();
      }
   }

   private void stopTracking() {
      if (this.tracking) {
         this.tracking = false;
         this.context.unregisterReceiver(this.receiver);
      }
   }

   private void notifyCallback() {
      if (this.callback == null || this.workSpecIds.isEmpty()) {
         return;
      }
      if (this.constraintMet) {
         this.callback.onConstraintsMet(new ArrayList<>(this.workSpecIds));
      } else {
         this.callback.onConstraintsNotMet(new ArrayList<>(this.workSpecIds));
      }
   }
}
