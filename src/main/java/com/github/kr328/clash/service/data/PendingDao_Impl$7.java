/*
 * Runs one prepared read query against the DAO's database and maps the cursor to a result chosen
 * by $r8$classId. Id 0 builds one Pending from the first row, or returns null if there is none. Id
 * 1 reads the first column of the first row as a boolean. Any other id collects the first column
 * of every row as UUIDs. Each path closes the cursor and releases the query in a finally block, so
 * the query must not be reused after call().
 */
package com.github.kr328.clash.service.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import com.github.kr328.clash.service.model.Profile;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class PendingDao_Impl$7 implements Callable {
   public final int $r8$classId;
   public final PendingDao_Impl this$0;
   public final RoomSQLiteQuery val$_statement;

   public PendingDao_Impl$7(PendingDao_Impl dao, RoomSQLiteQuery query, int classId) {
      this.$r8$classId = classId;
      this.this$0 = dao;
      this.val$_statement = query;
   }

   // Class id 0 loads a single Pending, 1 an existence flag, any other id a list of uuids.
   @Override
   public final Object call() {
      int classId = this.$r8$classId;
      RoomSQLiteQuery query;
      if (classId != 0) {
         if (classId != 1) {
            RoomDatabase database = this.this$0.__db;
            query = this.val$_statement;
            Cursor cursor = database.query(query);

            ArrayList uuids;
            try {
               // The list is presized to the cursor's row count.
               uuids = new ArrayList(cursor.getCount());

               while (cursor.moveToNext()) {
                  String value;
                  // A NULL here passes null to UUID.fromString, which throws NullPointerException.
                  // Text that is not in UUID form throws IllegalArgumentException.
                  if (cursor.isNull(0)) {
                     value = null;
                  } else {
                     value = cursor.getString(0);
                  }

                  uuids.add(UUID.fromString(value));
               }
            } finally {
               cursor.close();
               query.release();
            }

            return uuids;
         } else {
            RoomDatabase database = this.this$0.__db;
            query = this.val$_statement;
            Cursor cursor = database.query(query);

            Object exists;
            try {
               // No row yields false. Otherwise any nonzero integer, for example 1 or 5, counts as
               // true, and 0 counts as false.
               if (cursor.moveToFirst()) {
                  if (cursor.getInt(0) != 0) {
                     exists = Boolean.TRUE;
                  } else {
                     exists = Boolean.FALSE;
                  }
               } else {
                  exists = Boolean.FALSE;
               }
            } finally {
               cursor.close();
               query.release();
            }

            return exists;
         }
      } else {
         RoomDatabase database = this.this$0.__db;
         query = this.val$_statement;
         Cursor cursor = database.query(query);

         Pending pending;
         try {
            // Column positions are looked up by name, so the query's column order does not matter.
            // A missing column throws IllegalArgumentException.
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int intervalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "interval");
            int uploadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "upload");
            int downloadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download");
            int totalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total");
            int expireIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expire");
            int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int ageSecretKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ageSecretKey");
            // Only the first row is read; extra rows are ignored, and an empty result yields null.
            if (cursor.moveToFirst()) {
               String uuidValue;
               if (cursor.isNull(uuidIndex)) {
                  uuidValue = null;
               } else {
                  uuidValue = cursor.getString(uuidIndex);
               }

               UUID uuid = UUID.fromString(uuidValue);
               String name;
               if (cursor.isNull(nameIndex)) {
                  name = null;
               } else {
                  name = cursor.getString(nameIndex);
               }

               // Turns the stored enum name back into its constant. A name with no matching
               // constant throws IllegalArgumentException, and NULL throws NullPointerException.
               Profile.Type type = Profile.Type.valueOf(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
               String source;
               if (cursor.isNull(sourceIndex)) {
                  source = null;
               } else {
                  source = cursor.getString(sourceIndex);
               }

               // Numeric columns are read with getLong and have no null check. Only name, source
               // and ageSecretKey can come back as null.
               pending = new Pending(uuid, name, type, source, cursor.getLong(intervalIndex), cursor.getLong(uploadIndex), cursor.getLong(downloadIndex), cursor.getLong(totalIndex), cursor.getLong(expireIndex), cursor.getLong(createdAtIndex), cursor.isNull(ageSecretKeyIndex) ? null : cursor.getString(ageSecretKeyIndex));
            } else {
               pending = null;
            }
         } finally {
            cursor.close();
            query.release();
         }

         return pending;
      }
   }
}
