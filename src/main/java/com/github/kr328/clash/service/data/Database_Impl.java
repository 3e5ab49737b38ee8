/*
 * Backs the profiles Room database with two tables of the same shape, pending and imported. Both
 * are created on first open and watched by the invalidation tracker. The open helper comes from
 * the configuration's factory with a RoomOpenHelper callback, and each DAO is built lazily once
 * per database object, then reused.
 */
package com.github.kr328.clash.service.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/** Room implementation of Database, written by hand in the shape of Room's generated code. */
public final class Database_Impl extends Database {
   /**
    * Shared by both tables, so a row moves between pending and imported column for column. uuid is
    * the primary key, so each table holds one row per profile.
    */
   private static final String COLUMNS = "(`uuid` TEXT NOT NULL, `name` TEXT, `type` TEXT, `source` TEXT, `interval` INTEGER NOT NULL, `upload` INTEGER NOT NULL, `download` INTEGER NOT NULL, `total` INTEGER NOT NULL, `expire` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `ageSecretKey` TEXT, PRIMARY KEY(`uuid`))";

   private volatile PendingDao _pendingDao;
   private volatile ImportedDao _importedDao;

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `pending` " + COLUMNS);
            db.execSQL("CREATE TABLE IF NOT EXISTS `imported` " + COLUMNS);
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `pending`");
            db.execSQL("DROP TABLE IF EXISTS `imported`");
         }

         @Override
         public void onCreate(SupportSQLiteDatabase db) {
         }

         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            // Recording the open database and starting the tracker here is what lets queries and
            // invalidation work after open.
            mDatabase = db;
            internalInitInvalidationTracker(db);
         }
      }, "profiles-1", "profiles-1");
      return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name).callback(callback).build());
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // Tracks only the two profile tables; the empty maps mean no shadow tables or views.
      return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), "pending", "imported");
   }

   @Override
   public void clearAllTables() {
      SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
      // Deletes the rows but keeps the tables and schema.
      db.execSQL("DELETE FROM `pending`");
      db.execSQL("DELETE FROM `imported`");
   }

   @Override
   public PendingDao openPendingDao() {
      // Double-checked locking on a volatile field: concurrent first calls still build only one
      // DAO.
      if (_pendingDao == null) {
         synchronized (this) {
            if (_pendingDao == null) _pendingDao = new PendingDao_Impl(this);
         }
      }
      return _pendingDao;
   }

   @Override
   public ImportedDao openImportedDao() {
      if (_importedDao == null) {
         synchronized (this) {
            if (_importedDao == null) _importedDao = new ImportedDao_Impl(this);
         }
      }
      return _importedDao;
   }
}
