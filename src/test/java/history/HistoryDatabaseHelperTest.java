/*
 * Exercises the history helper against a Robolectric database: recording reads by uid and sector,
 * listing them as JSON, deleting them and running raw SQL. The assertions expect row ids to start
 * from 1 in each test, so each test begins with an empty table.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseHelperTest {
   private final HistoryDatabaseHelper history = new HistoryDatabaseHelper(RuntimeEnvironment.getApplication());

   @Test
   public void recordingTheSameReadAgainKeepsOneRowAndMovesLastts() {
      history.setHistory("04a1", "1", "ff00");
      // Backdating lastts by raw SQL makes the refreshed timestamp from the repeated record differ
      // visibly, even within the same second.
      history.getWritableDatabase().execSQL("UPDATE history SET lastts='2000-01-01 00:00:00'");
      String before = history.sqlQuery("SELECT _id, lastts FROM history");

      history.setHistory("04a1", "1", "ff00");

      String after = history.sqlQuery("SELECT _id, lastts FROM history");
      assertTrue(before, before.startsWith("[{\"_id\":\"1\",\"lastts\":\"2000-01-01 00:00:00\"}"));
      assertTrue(after, after.startsWith("[{\"_id\":\"1\",\"lastts\":\""));
      assertNotEquals(before, after);
      // The repeat keeps _id 1 and a single row, so an identical read updates the existing row
      // rather than inserting a new one.
      assertEquals("[{\"n\":\"1\"}]", history.sqlQuery("SELECT count(*) AS n FROM history"));
   }

   @Test
   public void getHistoryListsOldestFirstWithOptionalFilters() {
      history.setHistory("04a1", "1", "aa");
      history.setHistory("04a1", "2", "bb");
      history.setHistory("77ff", "1", "cc");

      // Rows are listed in insertion order; the uid and sector filters combine, and a null leaves
      // that filter off.
      assertEquals("[aa, bb, cc]", dataOf(history.getHistory(null, null)));
      assertEquals("[aa, bb]", dataOf(history.getHistory("04a1", null)));
      assertEquals("[aa, cc]", dataOf(history.getHistory(null, "1")));
      assertEquals("[cc]", dataOf(history.getHistory("77ff", "1")));
      assertEquals("[]", history.getHistory("0000", null));
      // The row shape is data, sector, uid, ts, lastts, id in that order, with sector and id as
      // JSON numbers, unlike the all-string values from sqlQuery.
      assertTrue(history.getHistory("77ff", null).matches(
            "\\[\\{\"data\":\"cc\",\"sector\":1,\"uid\":\"77ff\",\"ts\":\"[-0-9: ]+\",\"lastts\":\"[-0-9: ]+\",\"id\":3}]"));
   }

   @Test
   public void deleteAndClearReturnHowManyRowsWent() {
      history.setHistory("04a1", "1", "aa");
      history.setHistory("04a1", "2", "bb");
      history.setHistory("77ff", "1", "cc");
      history.setHistory("77ff", "2", "dd");

      // deleteHistory takes a row id: 1 removes aa, so a second call finds nothing. The clears
      // then remove dd, cc and bb one at a time; if aa were still there, sector 1 would match two
      // rows.
      assertEquals(1, history.deleteHistory(1));
      assertEquals(0, history.deleteHistory(1));
      assertEquals(1, history.clearHistory("77ff", "2"));
      assertEquals(1, history.clearHistory(null, "1"));
      assertEquals(1, history.clearHistory(null, null));
      assertEquals("[]", history.getHistory(null, null));
   }

   @Test
   public void sqlQueryMapsEachRowsColumnsToValues() {
      history.setHistory("04a1", "1", "aa");
      history.setHistory("04a1", "2", "bb");

      // The keys follow the SELECT's column order, and every value, even the sector, comes back as
      // a string.
      assertEquals("[{\"uid\":\"04a1\",\"sector\":\"1\"},{\"uid\":\"04a1\",\"sector\":\"2\"}]",
            history.sqlQuery("SELECT uid, sector FROM history ORDER BY _id"));
   }

   @Test
   public void quotesAndBackslashesInValuesComeBackAsValidJson() throws Exception {
      history.setHistory("04\"a1", "1", "say \"hi\" \\ bye");

      JSONArray listed = new JSONArray(history.getHistory(null, null));
      assertEquals("say \"hi\" \\ bye", listed.getJSONObject(0).getString("data"));
      assertEquals("04\"a1", listed.getJSONObject(0).getString("uid"));
      // The doubled quote in the SQL alias yields a column named d"x, which must also survive JSON
      // escaping.
      JSONArray queried = new JSONArray(history.sqlQuery("SELECT data AS \"d\"\"x\" FROM history"));
      assertEquals("say \"hi\" \\ bye", queried.getJSONObject(0).getString("d\"x"));
   }

   private static String dataOf(String json) {
      // Collapses each object to its data value, so [{"data":"aa",…},{"data":"bb",…}] becomes [aa,
      // bb]. It only handles data made of word characters.
      return json.replaceAll("\\{\"data\":\"(\\w+)\"[^}]*}", "$1").replace(",", ", ");
   }
}
