package example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import history.HistoryDatabaseHelper;

/** The example: a page's script records two reads and lists them. Run: mvn -B test -Dtest=HistoryExample */
@RunWith(RobolectricTestRunner.class)
public class HistoryExample {
   @Test
   public void recordAndListReads() {
      Context context = RuntimeEnvironment.getApplication().getApplicationContext();
      // an app opens the helper like this before it hands it to a WebView with addJavascriptInterface
      HistoryDatabaseHelper history = new HistoryDatabaseHelper(context);

      history.setHistory("04a1b2c3", "0", "00112233445566778899aabbccddeeff");
      history.setHistory("04a1b2c3", "1", "ffeeddccbbaa99887766554433221100");
      System.out.println(history.getHistory(null, null));
   }
}
