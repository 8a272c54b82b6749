/*
 * Checks the game's data layer against the bundled puzzle database: the gcd helper, the puzzle
 * lookup by level, the saved level state, the score table and the reference counting of the shared
 * database. Before each test, FreshApp resets the application and the DatabaseManager singleton,
 * and a launched main screen copies the database. The tests then call GameDao and DatabaseManager
 * directly.
 */
package app.game;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsavex.game24.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
  @Before
  public void setUp() throws Exception {
    // This runs before building the activity, so that the copy and every later acquire use this
    // test's application and a new DatabaseManager.
    FreshApp.start();
    // The main screen copies the bundled database, as at the app's first start.
    Robolectric.buildActivity(MainActivity.class).setup();
  }

  @Test
  public void gcdFollowsEuclidInEitherOrder() {
    assertEquals(6, MathUtils.gcd(12, 18));
    assertEquals(6, MathUtils.gcd(18, 12));
    // A zero second argument is the base case: the gcd is the other number.
    assertEquals(5, MathUtils.gcd(5, 0));
  }

  @Test
  public void everyLevelHasAPuzzleAndTheGameStartsAtTheFirst() {
    assertEquals("(1+1+1)*8", GameDao.queryExpression(1));
    assertNotNull(GameDao.queryExpression(22615));
    // Level 22615 still has a puzzle and 22616 has none, so 22615 is the last level.
    assertNull(GameDao.queryExpression(22616));
    // On a fresh copy the first entry is level 1 and the other two are 0.
    assertArrayEquals(new int[] {1, 0, 0}, GameDao.querySolveInfo());
  }

  @Test
  public void saveResultWritesTheScoreRowAndTheLevelState() {
    assertTrue(GameDao.saveResult(5, 100, 200, 6, 3, 2));
    assertArrayEquals(new int[] {6, 3, 2}, GameDao.querySolveInfo());
    // Each acquire here is matched by a release in the finally block, so the manager's count ends
    // where it began.
    SQLiteDatabase database = DatabaseManager.getInstance().acquire();
    try (Cursor cursor = database.rawQuery("SELECT exp_id, begin_time, end_time FROM score", null)) {
      assertEquals(1, cursor.getCount());
      cursor.moveToFirst();
      assertArrayEquals(new long[] {5, 100, 200},
          new long[] {cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)});
    } finally {
      DatabaseManager.getInstance().release();
    }
  }

  /**
   * Two acquires return the same object, and the database stays open until the second release.
   */
  @Test
  public void theDatabaseClosesOnlyWhenItsLastHolderReleasesIt() {
    DatabaseManager manager = DatabaseManager.getInstance();
    SQLiteDatabase first = manager.acquire();
    assertSame(first, manager.acquire());
    manager.release();
    assertTrue(first.isOpen());
    manager.release();
    assertFalse(first.isOpen());
  }
}
