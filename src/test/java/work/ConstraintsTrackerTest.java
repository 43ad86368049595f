/*
 * Drives the tracker end to end under Robolectric with real controllers. It seeds a sticky
 * discharging battery broadcast and a connected wifi network, hands over four specs, and checks
 * which ids the combined callback reports as met or not met, then how a charging broadcast changes
 * that. Finally, reset must leave no receivers registered.
 */
package work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import taskexecutor.TaskExecutor;
import work.WorkSpec.NetworkType;

@RunWith(RobolectricTestRunner.class)
public class ConstraintsTrackerTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private final List<String> met = new ArrayList<>();
   private final List<String> notMet = new ArrayList<>();

   @Test
   public void tellsWhichSpecsHaveAllTheirConstraintsMetAsTheStateChanges() {
      // registerReceiver hands back a sticky broadcast, so the battery controllers start from
      // discharging at level 50 of 100.
      app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING));
      shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      ConstraintsTracker tracker = new ConstraintsTracker(app, new TaskExecutor(), new ConstraintsCallback() {
         @Override
         public void onAllConstraintsMet(List<String> workSpecIds) {
            met.addAll(workSpecIds);
         }

         @Override
         public void onAllConstraintsNotMet(List<String> workSpecIds) {
            notMet.addAll(workSpecIds);
         }
      });

      // free carries no constraints; chargingOnWifi needs charging, battery not low and unmetered;
      // storage needs storage not low and a connection.
      tracker.replaceWorkSpecs(Arrays.asList(
            new WorkSpec("charging", true, false, false, NetworkType.NOT_REQUIRED),
            new WorkSpec("chargingOnWifi", true, true, false, NetworkType.UNMETERED),
            new WorkSpec("storage", false, false, true, NetworkType.CONNECTED),
            new WorkSpec("free", false, false, false, NetworkType.NOT_REQUIRED)));

      // storage has two constraints that both hold (no storage broadcast, connected wifi) and is
      // expected twice. chargingOnWifi appears only among the unmet: its not-low and unmetered
      // constraints hold, but charging fails. These first reports arrive without idling the
      // looper.
      assertEquals(Arrays.asList("storage", "storage"), met);
      assertEquals(Arrays.asList("charging", "chargingOnWifi"), notMet);
      assertFalse(tracker.areConstraintsMet("chargingOnWifi"));
      assertTrue(tracker.areConstraintsMet("storage"));
      // A spec with no constraints counts as met.
      assertTrue(tracker.areConstraintsMet("free"));

      met.clear();
      // The new sticky charging broadcast reaches the registered receiver, whose report is posted
      // to the main looper, so the looper must be idled before checking.
      app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(Arrays.asList("charging", "chargingOnWifi"), met);
      assertTrue(tracker.areConstraintsMet("chargingOnWifi"));

      // reset must unregister the receiver of every controller.
      tracker.reset();
      assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
   }

   private static Intent battery(int status) {
      return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
   }
}
