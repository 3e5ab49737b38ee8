/*
 * Supplies Room update statements for the pending and imported tables. createQuery returns an
 * UPDATE that rewrites all eleven columns of the row whose uuid matches, and bind fills the twelve
 * placeholders from one entity. $r8$classId picks both the table and the entity cast. Id 0 handles
 * Pending with UPDATE OR REPLACE, and any other id handles Imported with UPDATE OR ABORT. The
 * update adapter binds each entity before executing the statement.
 */
package com.github.kr328.clash.service.data;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.UUID;

public final class PendingDao_Impl$2 extends EntityInsertionAdapter {
   /**
    * Set once in the constructor. bind and createQuery both branch on it, so they always agree on
    * the table.
    */
   public final int $r8$classId;
   public final Object this$0;

   public PendingDao_Impl$2(Object owner, Database_Impl database, int classId) {
      super(database);
      this.$r8$classId = classId;
      this.this$0 = owner;
   }

   // Class id 0 binds a Pending update, any other id an Imported update; argument 12 is the WHERE uuid.
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      int classId = this.$r8$classId;
      if (classId != 0) {
         Imported imported = (Imported) entity;
         // Kept in a local so the same uuid text fills both the SET value at placeholder 1 and the
         // WHERE key at placeholder 12.
         UUID uuid = imported.uuid;
         statement.bindString(1, uuid.toString());
         String name = imported.name;
         if (name == null) {
            statement.bindNull(2);
         } else {
            statement.bindString(2, name);
         }

         // The type is stored as the enum constant's name. A null type field throws
         // NullPointerException before the statement runs.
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

         // Numeric fields bind as longs to placeholders 5 through 10, with no null handling.
         statement.bindLong(5, imported.interval);
         statement.bindLong(6, imported.upload);
         statement.bindLong(7, imported.download);
         statement.bindLong(8, imported.total);
         statement.bindLong(9, imported.expire);
         statement.bindLong(10, imported.createdAt);
         String ageSecretKey = imported.ageSecretKey;
         if (ageSecretKey == null) {
            statement.bindNull(11);
         } else {
            statement.bindString(11, ageSecretKey);
         }

         // Placeholder 12 is the WHERE key. Because it equals placeholder 1, the matched row's
         // uuid is rewritten with its own value.
         statement.bindString(12, uuid.toString());
         return;
      }

      // Id 0 path: the same twelve placeholders, filled from a Pending entity.
      Pending pending = (Pending) entity;
      UUID uuid = pending.uuid;
      statement.bindString(1, uuid.toString());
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

      statement.bindString(12, uuid.toString());
   }

   @Override
   public final String createQuery() {
      // With OR REPLACE, a uniqueness conflict from the new values deletes the conflicting pending
      // row; with OR ABORT, the imported update fails instead. An update whose uuid matches no row
      // changes nothing and raises no error.
      switch (this.$r8$classId) {
         case 0:
            return "UPDATE OR REPLACE `pending` SET `uuid` = ?,`name` = ?,`type` = ?,`source` = ?,`interval` = ?,`upload` = ?,`download` = ?,`total` = ?,`expire` = ?,`createdAt` = ?,`ageSecretKey` = ? WHERE `uuid` = ?";
         default:
            return "UPDATE OR ABORT `imported` SET `uuid` = ?,`name` = ?,`type` = ?,`source` = ?,`interval` = ?,`upload` = ?,`download` = ?,`total` = ?,`expire` = ?,`createdAt` = ?,`ageSecretKey` = ? WHERE `uuid` = ?";
      }
   }
}
