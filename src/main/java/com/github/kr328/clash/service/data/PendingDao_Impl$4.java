/*
 * Wraps one write of a single Pending entity as a Callable that returns Unit when done. Id 0 uses
 * the DAO's insertion adapter (INSERT OR REPLACE into pending), and any other id uses its update
 * adapter. Each write opens a transaction on the DAO's database, then acquires, binds, executes
 * and releases a statement. It marks the transaction successful before ending it.
 */
package com.github.kr328.clash.service.data;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class PendingDao_Impl$4 implements Callable {
   public final int $r8$classId;
   public final PendingDao_Impl this$0;
   public final Pending val$pending;

   public PendingDao_Impl$4(PendingDao_Impl dao, Pending pending, int classId) {
      this.$r8$classId = classId;
      this.this$0 = dao;
      this.val$pending = pending;
   }

   // Class id 0 inserts the pending row, any other id updates it, each in its own transaction.
   @Override
   public final Object call() {
      int classId = this.$r8$classId;
      if (classId != 0) {
         PendingDao_Impl dao = this.this$0;
         RoomDatabase database = dao.__db;
         database.beginTransaction();

         try {
            PendingDao_Impl$2 updateAdapter = dao.__updateAdapterOfPending;
            Pending pending = this.val$pending;
            // The finally block releases the acquired statement back to the adapter even if bind
            // or execute throws.
            SupportSQLiteStatement statement = updateAdapter.acquire();

            try {
               updateAdapter.bind(statement, pending);
               // The count of changed rows is discarded, so an update for an unknown uuid
               // completes normally.
               statement.executeUpdateDelete();
            } finally {
               updateAdapter.release(statement);
            }

            // Reached only when execution did not throw. Otherwise endTransaction in the finally
            // block ends the transaction without marking it successful, so the write is rolled
            // back.
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
         } finally {
            database.endTransaction();
         }
      } else {
         PendingDao_Impl dao = this.this$0;
         RoomDatabase database = dao.__db;
         database.beginTransaction();

         try {
            PendingDao_Impl$1 insertAdapter = dao.__insertionAdapterOfPending;
            Pending pending = this.val$pending;
            SupportSQLiteStatement statement = insertAdapter.acquire();

            try {
               insertAdapter.bind(statement, pending);
               // The row id from executeInsert is dropped; the callable yields only Unit.
               statement.executeInsert();
            } finally {
               insertAdapter.release(statement);
            }

            database.setTransactionSuccessful();
            return Unit.INSTANCE;
         } finally {
            database.endTransaction();
         }
      }
   }
}
