package com.telvolio.webapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvolio.webapp.db.model.IpModel;

import g.a.a.f_2;
import g.a.a.g.c_2;

public class IpModelDao extends g.a.a.a_2<IpModel, Long> {
    public static final String TABLENAME = "IP_MODEL";

    public IpModelDao(g.a.a.i.a_2 config, com.telvolio.webapp.db.IpDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(g.a.a.g.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order (_id, HOTS, OPERATOR, MATCH) must match bind indexes 1–4 and cursor offsets
        // 0–3 below; OPERATOR and MATCH are NOT NULL, so both are always bound.
        db.a("CREATE TABLE " + constraint + "\"IP_MODEL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"HOTS\" TEXT," + "\"OPERATOR\" INTEGER NOT NULL ," + "\"MATCH\" INTEGER NOT NULL );");
    }

    public static void dropTable(g.a.a.g.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IP_MODEL\"";
        db.a(sql);
    }

    @Override
    protected final void a(c_2 stmt, IpModel entity) {
        stmt.a();
        Long id = entity.getId();
        if(id != null) {
            stmt.a(1, id.longValue());
        }

        String hots = entity.getHots();
        if(hots != null) {
            stmt.a(2, hots);
        }

        stmt.a(3, entity.getOperator());
        stmt.a(4, entity.getMatch());
    }

    @Override
    protected final void a(SQLiteStatement stmt, IpModel entity) {
        // Cleared first because a null id or hots is skipped, not bound; without this a previous
        // entity's value would be reused.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound id stays NULL, letting AUTOINCREMENT pick the key.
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
    public Long b(Cursor cursor, int offset) {
        // A NULL _id yields null, not 0.
        return cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public IpModel a(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the row may start mid-cursor.
        IpModel entity = new IpModel(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1)?null:cursor.getString(offset + 1), cursor.getInt(offset + 2), cursor.getInt(offset + 3));
        return entity;
    }

    @Override
    protected final Long a(IpModel entity, long rowId) {
        // Stores the new row id in the entity and returns it as the key.
        entity.setId(Long.valueOf(rowId));
        return rowId;
    }

    public static class Properties {
        static {
            // Ordinals 0–3 and column names follow the layout in createTable.
            new f_2(0, Long.class, "id", true, "_id");
            new f_2(1, String.class, "hots", false, "HOTS");
            new f_2(2, int.class, "operator", false, "OPERATOR");
            new f_2(3, int.class, "match", false, "MATCH");
        }
    }
}
