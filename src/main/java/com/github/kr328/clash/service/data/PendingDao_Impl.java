/*
 * Stores pending profiles in Room. Writes go through adapter and callable objects built around the
 * shared database. Reads bind a profile UUID as text into a pooled query. Insert and update both
 * run PendingDao_Impl$4 and differ only in its trailing integer. The three reads run
 * PendingDao_Impl$7 with 0, 1 and 2 in that place and cast what it returns.
 */
package com.github.kr328.clash.service.data;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.UUID;

public final class PendingDao_Impl implements PendingDao {
   public final Database_Impl __db;
   public final PendingDao_Impl$1 __insertionAdapterOfPending;
   public final PendingDao_Impl$2 __updateAdapterOfPending;

   public PendingDao_Impl(Database_Impl database) {
      this.__db = database;
      this.__insertionAdapterOfPending = new PendingDao_Impl$1(this, database, 0);
      this.__updateAdapterOfPending = new PendingDao_Impl$2(this, database, 0);
   }

   @Override
   public void insert(Pending pending) {
      new PendingDao_Impl$4(this, pending, 0).call();
   }

   @Override
   public void update(Pending pending) {
      new PendingDao_Impl$4(this, pending, 1).call();
   }

   @Override
   public void remove(UUID uuid) {
      removeByUUID(__db, "DELETE FROM `pending` WHERE `uuid` = ?", uuid);
   }

   @Override
   public Pending queryByUUID(UUID uuid) {
      return (Pending) new PendingDao_Impl$7(this, byUUID("SELECT * FROM `pending` WHERE `uuid` = ?", uuid), 0).call();
   }

   @Override
   public boolean exists(UUID uuid) {
      return (Boolean) new PendingDao_Impl$7(this, byUUID("SELECT EXISTS(SELECT 1 FROM `pending` WHERE `uuid` = ?)", uuid), 1).call();
   }

   @Override
   @SuppressWarnings("unchecked")
   public List<UUID> queryAllUUIDs() {
      return (List<UUID>) new PendingDao_Impl$7(this, RoomSQLiteQuery.acquire("SELECT `uuid` FROM `pending` ORDER BY `createdAt`", 0), 2).call();
   }

   /**
    * Acquires a pooled query with one argument slot and binds the UUID's string form at index 1,
    * so the SQL passed in must hold exactly one placeholder.
    */
   static RoomSQLiteQuery byUUID(String sql, UUID uuid) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
      query.bindString(1, uuid.toString());
      return query;
   }

   /**
    * Binds the UUID text, then runs the delete inside a transaction. endTransaction in finally
    * rolls back unless setTransactionSuccessful was reached, so a delete that throws leaves the
    * table unchanged.
    */
   static void removeByUUID(Database_Impl database, String sql, UUID uuid) {
      SupportSQLiteStatement statement = database.compileStatement(sql);
      statement.bindString(1, uuid.toString());
      database.beginTransaction();
      try {
         statement.executeUpdateDelete();
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }
   }
}
