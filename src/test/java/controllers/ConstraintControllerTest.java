/*
 * Checks, under Robolectric, how each constraint controller reads device state and which work
 * specs it claims, then walks one storage controller through registering, reacting to broadcasts
 * and unregistering. The state checks call isConstraintMet directly, with hand-built intents or a
 * shadowed connectivity service. The last test sends real broadcasts through the application and
 * idles the main looper so the reports posted through the task executor run.
 */
package controllers;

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
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import taskexecutor.TaskExecutor;
import work.WorkSpec;
import work.WorkSpec.NetworkType;

@RunWith(RobolectricTestRunner.class)
public class ConstraintControllerTest {
   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * A real executor posts to the main looper, so callback reports wait until a test idles it.
    */
   private final TaskExecutor executor = new TaskExecutor();

   @Test
   public void batteryControllersReadTheBatteryBroadcast() {
      ConstraintController charging = new BatteryChargingController(app, executor);
      // The level does not matter for charging: CHARGING at 5 and FULL at 100 pass, DISCHARGING at
      // 100 fails, and a null intent reads status -1.
      assertTrue(charging.isConstraintMet(battery(BatteryManager.BATTERY_STATUS_CHARGING, 5)));
      assertTrue(charging.isConstraintMet(battery(BatteryManager.BATTERY_STATUS_FULL, 100)));
      assertFalse(charging.isConstraintMet(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 100)));
      assertFalse(charging.isConstraintMet(null));

      ConstraintController notLow = new BatteryNotLowController(app, executor);
      // The not-low bound is 100 × 0.15 = 15 and is strict, so 16 passes and 15 fails even while
      // charging.
      assertTrue(notLow.isConstraintMet(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 16)));
      assertFalse(notLow.isConstraintMet(battery(BatteryManager.BATTERY_STATUS_CHARGING, 15)));
      assertFalse(notLow.isConstraintMet(null));
   }

   @Test
   public void storageIsNotLowUntilABroadcastSaysItIs() {
      ConstraintController storage = new StorageNotLowController(app, executor);
      // No broadcast yet counts as not low; only the LOW action turns the constraint off.
      assertTrue(storage.isConstraintMet(null));
      assertFalse(storage.isConstraintMet(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW)));
      assertTrue(storage.isConstraintMet(new Intent(Intent.ACTION_DEVICE_STORAGE_OK)));
   }

   @Test
   public void networkControllersReadTheActiveNetwork() {
      // The order in metOf's result is connected, unmetered, not roaming, then the default
      // controller, which requires a metered network.
      List<ConstraintController> network = Arrays.asList(new NetworkConnectedController(app, executor),
            new NetworkUnmeteredController(app, executor), new NetworkNotRoamingController(app, executor),
            new NetworkTypeController(app, executor));

      // With no network or a disconnected one, all four fail before the type is checked.
      setNetwork(null);
      assertEquals("[false, false, false, false]", metOf(network));
      setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
      assertEquals("[false, false, false, false]", metOf(network));
      // The shadow reports this connected wifi as unmetered and not roaming, so only the metered
      // controller fails.
      setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      assertEquals("[true, true, true, false]", metOf(network));
      // A roaming mobile network is metered and roaming, so connected and metered hold while
      // unmetered and not roaming fail.
      NetworkInfo roamingMobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
      roamingMobile.setRoaming(true);
      setNetwork(roamingMobile);
      assertEquals("[true, false, false, true]", metOf(network));
   }

   @Test
   public void eachControllerTakesOnlyTheSpecsThatCarryItsConstraint() {
      // The specs are in the same order as the controllers, so controller c must claim spec c and
      // nothing else. The eighth spec, free, has no matching index among the seven controllers, so
      // none may claim it.
      List<WorkSpec> specs = Arrays.asList(new WorkSpec("charging", true, false, false, NetworkType.NOT_REQUIRED),
            new WorkSpec("batteryNotLow", false, true, false, NetworkType.NOT_REQUIRED),
            new WorkSpec("storageNotLow", false, false, true, NetworkType.NOT_REQUIRED),
            new WorkSpec("connected", false, false, false, NetworkType.CONNECTED),
            new WorkSpec("unmetered", false, false, false, NetworkType.UNMETERED),
            new WorkSpec("notRoaming", false, false, false, NetworkType.NOT_ROAMING),
            new WorkSpec("metered", false, false, false, NetworkType.METERED),
            new WorkSpec("free", false, false, false, NetworkType.NOT_REQUIRED));
      List<ConstraintController> controllers = Arrays.asList(new BatteryChargingController(app, executor),
            new BatteryNotLowController(app, executor), new StorageNotLowController(app, executor),
            new NetworkConnectedController(app, executor), new NetworkUnmeteredController(app, executor),
            new NetworkNotRoamingController(app, executor), new NetworkTypeController(app, executor));

      for (int c = 0; c < controllers.size(); c++) {
         for (int s = 0; s < specs.size(); s++) {
            // The message names the spec and the controller index, so a failure shows which pair
            // disagreed.
            assertEquals(specs.get(s).id + " in " + c, c == s, controllers.get(c).hasConstraint(specs.get(s)));
         }
      }
   }

   @Test
   public void watchesWhileItHasSpecsAndTellsEachChangeOfState() {
      List<String> heard = new ArrayList<>();
      ConstraintController storage = new StorageNotLowController(app, executor);
      // Setting the callback while no ids are held reports nothing, because notifyCallback returns
      // early on an empty list.
      storage.setCallback(new ConstraintController.OnConstraintUpdatedCallback() {
         @Override
         public void onConstraintsMet(List<String> workSpecIds) {
            heard.add("met " + workSpecIds);
         }

         @Override
         public void onConstraintsNotMet(List<String> workSpecIds) {
            heard.add("not met " + workSpecIds);
         }
      });

      // A spec without the storage constraint leaves the list empty, so no receiver is registered.
      storage.replace(Collections.singletonList(new WorkSpec("free", false, false, false, NetworkType.NOT_REQUIRED)));
      assertEquals(0, shadowOf(app).getRegisteredReceivers().size());

      // The first claimed spec registers the receiver. With no storage broadcast sent, the initial
      // intent is null, which counts as not low, so s is not constrained.
      storage.replace(Collections.singletonList(new WorkSpec("s", false, false, true, NetworkType.NOT_REQUIRED)));
      assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
      assertFalse(storage.isConstrained("s"));
      // The second LOW matches the state already held, so only one report is posted; idling the
      // looper delivers it.
      app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
      app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(storage.isConstrained("s"));
      app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
      shadowOf(Looper.getMainLooper()).idle();
      // There are exactly two reports, one for each change of state, and each carries a copy of
      // the held ids.
      assertEquals(Arrays.asList("not met [s]", "met [s]"), heard);

      // An empty list unregisters the receiver, and with no ids held nothing is constrained,
      // whatever the last state was.
      storage.replace(Collections.emptyList());
      assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
      assertFalse(storage.isConstrained("s"));
   }

   /**
    * Builds a battery-changed intent on a scale of 100, so the level reads directly as a
    * percentage.
    */
   private static Intent battery(int status, int level) {
      return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100);
   }

   /**
    * The network controllers ignore the intent and ask the connectivity service, so the test swaps
    * the shadow's active network instead.
    */
   private void setNetwork(NetworkInfo network) {
      shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
   }

   private static String metOf(List<ConstraintController> controllers) {
      List<Boolean> met = new ArrayList<>();
      for (ConstraintController controller : controllers) {
         // A null intent is enough, because the network controllers read only the active network.
         met.add(controller.isConstraintMet(null));
      }
      return met.toString();
   }
}
