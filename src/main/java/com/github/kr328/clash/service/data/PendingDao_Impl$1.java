/*
 * Supplies Room insert statements. createQuery picks the SQL text by $r8$classId, and bind fills
 * its eleven placeholders from one entity's fields in the same column order. Room's
 * EntityInsertionAdapter builds a statement from createQuery, then calls bind for each entity
 * before executing it. Both methods branch on the same id. With id 0 the adapter writes Pending
 * rows using INSERT OR REPLACE, and with id 1 it writes Imported rows using INSERT OR ABORT.
 */
package com.github.kr328.clash.service.data;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PendingDao_Impl$1 extends EntityInsertionAdapter {
   /**
    * Fixed at construction. It chooses both the SQL text and the entity class that bind casts to,
    * so it must match the type of the entities passed in.
    */
   public final int $r8$classId;
   public final Object this$0;

   /**
    * Hands the database to the Room base class, which builds its statement from createQuery.
    */
   public PendingDao_Impl$1(Object owner, Database_Impl database, int classId) {
      super(database);
      this.$r8$classId = classId;
      this.this$0 = owner;
   }

   // Class id 0 binds a Pending row, any other id an Imported row.
   public void bind(SupportSQLiteStatement statement, Object entity) {
      int classId = this.$r8$classId;
      if (classId != 0) {
         Imported imported = (Imported) entity;
         // Bind indexes are 1-based and follow the column list in createQuery, so placeholder 1 is
         // `uuid`, stored as the UUID's text form.
         statement.bindString(1, imported.uuid.toString());
         String name = imported.name;
         if (name == null) {
            statement.bindNull(2);
         } else {
            statement.bindString(2, name);
         }

         // Stores the enum constant's name so it can be read back by name. A null type field
         // throws NullPointerException here, before any later column is bound.
         String type = imported.type.name();
         if (type == null) {
            statement.bindNull(3);
         } else {
            statement.bindString(3, type);
         }

         String source = imported.source;
         if (source == null) {
            statement.bindNull(4);
         } else {
            statement.bindString(4, source);
         }

         // The six numeric fields bind as longs into placeholders 5 to 10 and have no null path.
         statement.bindLong(5, imported.interval);
         statement.bindLong(6, imported.upload);
         statement.bindLong(7, imported.download);
         statement.bindLong(8, imported.total);
         statement.bindLong(9, imported.expire);
         statement.bindLong(10, imported.createdAt);
         // Placeholder 11 may be NULL. The returns that follow stop the Imported path from falling
         // through into the Pending binding below.
         String ageSecretKey = imported.ageSecretKey;
         if (ageSecretKey == null) {
            statement.bindNull(11);
            return;
         }

         statement.bindString(11, ageSecretKey);
         return;
      }

      // Reached only for id 0. It uses the same eleven-column order as above, so both tables share
      // one layout.
      Pending pending = (Pending) entity;
      statement.bindString(1, pending.uuid.toString());
      String name = pending.name;
      if (name == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, name);
      }

      String type = pending.type.name();
      if (type == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, type);
      }

      String source = pending.source;
      if (source == null) {
         statement.bindNull(4);
      } else {
         statement.bindString(4, source);
      }

      statement.bindLong(5, pending.interval);
      statement.bindLong(6, pending.upload);
      statement.bindLong(7, pending.download);
      statement.bindLong(8, pending.total);
      statement.bindLong(9, pending.expire);
      statement.bindLong(10, pending.createdAt);
      String ageSecretKey = pending.ageSecretKey;
      if (ageSecretKey == null) {
         statement.bindNull(11);
      } else {
         statement.bindString(11, ageSecretKey);
      }

   }

   @Override
   public final String createQuery() {
      // On a uniqueness conflict, REPLACE deletes the old pending row and writes the new one,
      // while ABORT makes the imported insert fail with an error.
      switch (this.$r8$classId) {
         case 0:
            return "INSERT OR REPLACE INTO `pending` (`uuid`,`name`,`type`,`source`,`interval`,`upload`,`download`,`total`,`expire`,`createdAt`,`ageSecretKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
         case 1:
            return "INSERT OR ABORT INTO `imported` (`uuid`,`name`,`type`,`source`,`interval`,`upload`,`download`,`total`,`expire`,`createdAt`,`ageSecretKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
         default:
            return "INSERT OR REPLACE INTO `selections` (`uuid`,`proxy`,`selected`) VALUES (?,?,?)";
      }
   }
}
