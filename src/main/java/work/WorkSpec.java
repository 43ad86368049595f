/*
 * An immutable record that the constraint controllers read: each boolean flag and the network type
 * decide which controller claims the spec, by its id.
 */
package work;

/** A piece of work: its id and the constraints that it asks for. */
public class WorkSpec {
   /**
    * NOT_REQUIRED is claimed by none of the network-type controllers; each other value is claimed
    * by one of them.
    */
   public enum NetworkType { NOT_REQUIRED, CONNECTED, UNMETERED, NOT_ROAMING, METERED }

   public final String id;
   public final boolean requiresCharging;
   public final boolean requiresBatteryNotLow;
   public final boolean requiresStorageNotLow;
   public final NetworkType requiredNetworkType;

   public WorkSpec(String id, boolean requiresCharging, boolean requiresBatteryNotLow, boolean requiresStorageNotLow, NetworkType requiredNetworkType) {
      this.id = id;
      this.requiresCharging = requiresCharging;
      this.requiresBatteryNotLow = requiresBatteryNotLow;
      this.requiresStorageNotLow = requiresStorageNotLow;
      this.requiredNetworkType = requiredNetworkType;
   }
}
