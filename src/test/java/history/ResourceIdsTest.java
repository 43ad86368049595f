/*
 * Checks that the ids held in LayoutIds and ResourceIds point at real resources: the layout
 * inflates to a FrameLayout root and both drawables load.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
   @Test
   public void layoutInflatesAndBothDrawablesLoad() {
      Context context = RuntimeEnvironment.getApplication();

      // With no parent given, the inflater returns the layout's own root view, whose class the
      // next assertion checks.
      View root = LayoutInflater.from(context).inflate(LayoutIds.layoutResId, null);

      assertEquals(FrameLayout.class, root.getClass());
      assertNotNull(context.getDrawable(ResourceIds.iconResId));
      assertNotNull(context.getDrawable(ResourceIds.backgroundResId));
   }
}
