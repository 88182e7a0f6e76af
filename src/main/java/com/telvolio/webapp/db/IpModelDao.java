/*
 * Maps IpModel objects to rows of the IP_MODEL table for greenDAO. The two static methods create
 * and drop the table, both bindValues methods write an entity's fields into insert or update
 * statements by column position, and the read methods rebuild entities from cursor columns
 * starting at a given offset. After an insert, the generated row id is written back into the
 * entity. Properties describes each column, and its ordinals must stay equal to the column
 * positions used throughout.
 */
package com.telvolio.webapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvolio.webapp.db.model.IpModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class IpModelDao extends AbstractDao<IpModel, Long> {
    public static final String TABLENAME = "IP_MODEL";

    public IpModelDao(DaoConfig config, com.telvolio.webapp.db.IpDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns in order: auto-increment key, nullable text, then two NOT NULL integers;
        // positions 0 to 3 must match the bind indexes minus one, the cursor offsets and the
        // Property ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"IP_MODEL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"HOTS\" TEXT," + "\"OPERATOR\" INTEGER NOT NULL ," + "\"MATCH\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IP_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IpModel entity) {
        // Statements are reused, so without clearing, a null id or hots would keep the previous
        // entity's value; an unbound id goes in as NULL and SQLite assigns one.
        stmt.clearBindings();
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String hots = entity.getHots();
        if(hots != null) {
            stmt.bindString(2, hots);
        }

        // Operator and match are primitives, so they are bound for every entity and satisfy the
        // NOT NULL columns.
        stmt.bindLong(3, entity.getOperator());
        stmt.bindLong(4, entity.getMatch());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IpModel entity) {
        // Same binding as the DatabaseStatement version; both must change together when columns
        // change.
        stmt.clearBindings();
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String hots = entity.getHots();
        if(hots != null) {
            stmt.bindString(2, hots);
        }

        stmt.bindLong(3, entity.getOperator());
        stmt.bindLong(4, entity.getMatch());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns start in the cursor: offset 0 reads _id from
        // column 0, while offset 4 reads it from column 4.
        return cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public IpModel readEntity(Cursor cursor, int offset) {
        // Argument order id, hots, operator, match must match IpModel's constructor; the integer
        // columns skip the null check because the schema makes them NOT NULL.
        IpModel entity = new IpModel(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1)?null:cursor.getString(offset + 1), cursor.getInt(offset + 2), cursor.getInt(offset + 3));
        return entity;
    }

    @Override
    protected final Long updateKeyAfterInsert(IpModel entity, long rowId) {
        // Storing SQLite's rowId in the entity lets later updates and deletes find this row.
        entity.setId(Long.valueOf(rowId));
        return rowId;
    }

    @Override
    public void readEntity(Cursor cursor, IpModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setHots(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOperator(cursor.getInt(offset + 2));
        entity.setMatch(cursor.getInt(offset + 3));
    }

    @Override
    public Long getKey(IpModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(IpModel entity) {
        // A null id marks an entity not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal is the column position.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Hots = new Property(1, String.class, "hots", false, "HOTS");
        public static final Property Operator = new Property(2, int.class, "operator", false, "OPERATOR");
        public static final Property Match = new Property(3, int.class, "match", false, "MATCH");
    }
}
