/*
 * An SQLiteOpenHelper for game24.db whose onCreate and onUpgrade do nothing.
 */
package app.game;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDbHelper extends SQLiteOpenHelper {
  private final Context context;
  public GameDbHelper(Context context) {
    super(context, "game24.db", null, 1);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {}

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

  @Override
  public synchronized SQLiteDatabase getWritableDatabase() {
    // Opens or creates the file directly instead of going through the superclass, so onCreate and
    // onUpgrade are not called on this path.
    return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("game24.db"), null);
  }
}
