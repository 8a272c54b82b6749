/*
 * Shares one SQLite connection through a lazily created singleton and a reference count: acquire
 * opens the database for the first holder, and release closes it when the count drops back to
 * zero, so each acquire must be paired with exactly one release.
 */
package app.game;

import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
  private static DatabaseManager instance;
  private final GameDbHelper helper;
  private final AtomicInteger refCount;
  private SQLiteDatabase database;

  private DatabaseManager() {
    this.helper = new GameDbHelper(Utils.getApp());
    this.refCount = new AtomicInteger(0);
  }

  public static synchronized DatabaseManager getInstance() {
    if (instance == null) {
      instance = new DatabaseManager();
    }
    return instance;
  }

  // The first holder opens the database; the last one to release closes it.
  public synchronized SQLiteDatabase acquire() {
    if (refCount.incrementAndGet() == 1) {
      // The database is opened only when the count goes from 0 to 1; later holders get the same
      // handle.
      database = helper.getWritableDatabase();
    }
    return database;
  }

  public synchronized void release() {
    if (refCount.decrementAndGet() == 0) {
      database.close();
    }
  }
}
