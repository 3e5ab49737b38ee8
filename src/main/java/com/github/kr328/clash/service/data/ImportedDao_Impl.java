/*
 * Implements the imported-profile DAO with direct SQLite calls. Writes go through an insertion or
 * update adapter inside a transaction. Reads run a Room query, walk the cursor, then release both.
 * Deletion and UUID binding reuse static helpers on PendingDao_Impl, and the column helpers map
 * rows back to Imported.
 */
package com.github.kr328.clash.service.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.github.kr328.clash.service.model.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ImportedDao_Impl implements ImportedDao {
   public final Database_Impl __db;
   public final PendingDao_Impl$1 __insertionAdapterOfImported;
   public final PendingDao_Impl$2 __updateAdapterOfImported;

   public ImportedDao_Impl(Database_Impl database) {
      this.__db = database;
      this.__insertionAdapterOfImported = new PendingDao_Impl$1(this, database, 1);
      this.__updateAdapterOfImported = new PendingDao_Impl$2(this, database, 1);
   }

   @Override
   public void insert(Imported imported) {
      write(imported, true);
   }

   @Override
   public void update(Imported imported) {
      write(imported, false);
   }

   private void write(Imported imported, boolean insert) {
      // The adapter is picked once, so the same object is acquired and released.
      EntityInsertionAdapter adapter = insert ? __insertionAdapterOfImported : __updateAdapterOfImported;
      __db.beginTransaction();
      try {
         SupportSQLiteStatement statement = adapter.acquire();
         try {
            if (insert) {
               __insertionAdapterOfImported.bind(statement, imported);
               statement.executeInsert();
            } else {
               __updateAdapterOfImported.bind(statement, imported);
               statement.executeUpdateDelete();
            }
         } finally {
            // Released even when binding or execution throws, so the statement goes back to its
            // adapter.
            adapter.release(statement);
         }
         // Marked successful only when the write finished; otherwise endTransaction rolls it back.
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
      }
   }

   @Override
   public void remove(UUID uuid) {
      PendingDao_Impl.removeByUUID(__db, "DELETE FROM `imported` WHERE `uuid` = ?", uuid);
   }

   @Override
   public Imported queryByUUID(UUID uuid) {
      RoomSQLiteQuery query = PendingDao_Impl.byUUID("SELECT * FROM `imported` WHERE `uuid` = ?", uuid);
      Cursor cursor = __db.query(query);
      try {
         // No matching row gives null; only the first row is read.
         if (!cursor.moveToFirst()) return null;
         // Columns are looked up by name; a type string that names no Profile.Type constant makes
         // valueOf throw.
         return new Imported(UUID.fromString(text(cursor, "uuid")), text(cursor, "name"),
               Profile.Type.valueOf(text(cursor, "type")), text(cursor, "source"),
               number(cursor, "interval"), number(cursor, "upload"), number(cursor, "download"),
               number(cursor, "total"), number(cursor, "expire"), number(cursor, "createdAt"),
               text(cursor, "ageSecretKey"));
      } finally {
         // The cursor and query are released on every path, including a failed row mapping.
         cursor.close();
         query.release();
      }
   }

   private static String text(Cursor cursor, String column) {
      int index = cursor.getColumnIndexOrThrow(column);
      // SQL NULL maps to Java null.
      return cursor.isNull(index) ? null : cursor.getString(index);
   }

   private static long number(Cursor cursor, String column) {
      return cursor.getLong(cursor.getColumnIndexOrThrow(column));
   }

   @Override
   public boolean exists(UUID uuid) {
      RoomSQLiteQuery query = PendingDao_Impl.byUUID("SELECT EXISTS(SELECT 1 FROM `imported` WHERE `uuid` = ?)", uuid);
      Cursor cursor = __db.query(query);
      try {
         // EXISTS yields one row holding 0 or 1, so a nonzero value means the UUID is present.
         return cursor.moveToFirst() && cursor.getInt(0) != 0;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public List<UUID> queryAllUUIDs() {
      // Oldest first by createdAt, which sets the order of the imported part of queryAll.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `uuid` FROM `imported` ORDER BY `createdAt`", 0);
      Cursor cursor = __db.query(query);
      try {
         // Sized from the row count to avoid regrowth.
         List<UUID> uuids = new ArrayList<>(cursor.getCount());
         while (cursor.moveToNext()) uuids.add(UUID.fromString(cursor.getString(0)));
         return uuids;
      } finally {
         cursor.close();
         query.release();
      }
   }
}
