/*
 * Static data access to the game database: each public method borrows the shared connection from
 * DatabaseManager, runs its query or write, and releases the connection before returning.
 * saveResult updates solveInfo and appends a score row inside one transaction, so the two writes
 * commit together.
 */
package app.game;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;

public class GameDao {
  public static String queryExpression(int expId) {
    SQLiteDatabase database = DatabaseManager.getInstance().acquire();
    String[] columns = new String[] {"exp"};
    String selection = "_id =? ";
    String[] selectionArgs = new String[] {String.valueOf(expId)};
    Cursor cursor = database.query("exp24", columns, selection, selectionArgs, null, null, null);
    // Stays null when no row has the given id.
    String expression = null;
    if (cursor.moveToFirst()) {
      expression = cursor.getString(cursor.getColumnIndex("exp"));
    }
    cursor.close();
    DatabaseManager.getInstance().release();
    return expression;
  }

  public static int[] querySolveInfo() {
    SQLiteDatabase database = DatabaseManager.getInstance().acquire();
    String[] columns = new String[] {"present", "total", "solved"};
    Cursor cursor = database.query("solveInfo", columns, null, null, null, null, null);
    // The array holds present, total and solved in that order, and stays all zeros when solveInfo
    // has no rows.
    int[] solveInfo = new int[3];
    if (cursor.moveToFirst()) {
      solveInfo[0] = cursor.getInt(cursor.getColumnIndex("present"));
      solveInfo[1] = cursor.getInt(cursor.getColumnIndex("total"));
      solveInfo[2] = cursor.getInt(cursor.getColumnIndex("solved"));
    }
    cursor.close();
    DatabaseManager.getInstance().release();
    return solveInfo;
  }

  private static boolean insertScore(
      SQLiteDatabase database, int expId, long beginTime, long endTime) {
    ContentValues values = new ContentValues();
    values.put("exp_id", expId);
    values.put("begin_time", beginTime);
    values.put("end_time", endTime);
    // insert returns -1 on failure, so any other row id counts as success.
    return database.insert("score", null, values) != -1;
  }

  private static boolean updateSolveInfo(
      SQLiteDatabase database, int present, int total, int solved) {
    ContentValues values = new ContentValues();
    values.put("present", present);
    values.put("total", total);
    values.put("solved", solved);
    // There is no where clause, so every solveInfo row is rewritten; the result is false when the
    // table is empty.
    return database.update("solveInfo", values, null, null) > 0;
  }

  public static boolean saveResult(
      int expId, long beginTime, long endTime, int present, int total, int solved) {
    boolean result = false;
    SQLiteDatabase database = DatabaseManager.getInstance().acquire();
    try {
      database.beginTransaction();
      // Short-circuit: if the update touches no rows, the insert is skipped and the result is
      // false, yet the transaction is still marked successful.
      result =
          updateSolveInfo(database, present, total, solved)
              && insertScore(database, expId, beginTime, endTime);
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      LogUtils.e(ex);
    } finally {
      database.endTransaction();
      DatabaseManager.getInstance().release();
    }
    return result;
  }
}
