/*
 * Lets a listener hear which work spec ids have every constraint met and which do not.
 */
package work;

import java.util.List;

public interface ConstraintsCallback {
   void onAllConstraintsMet(List<String> workSpecIds);

   void onAllConstraintsNotMet(List<String> workSpecIds);
}
