package com.telvolio.webapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import g.a.a.g.d_2;

public class IpDaoMaster extends g.a.a.b_2 {

    public IpDaoMaster(SQLiteDatabase db) {
        this(new d_2(db));
    }

    public IpDaoMaster(g.a.a.g.a_2 db) {
        // Version 1 here must stay equal to the version passed in IpOpenHelper.
        super(db, 1);
        a(IpModelDao.class);
    }

    public IpDaoSession newSession() {
        return new IpDaoSession(this.a, g.a.a.h.d_2.Session, this.b);
    }

    public static void createAllTables(g.a.a.g.a_2 db, boolean ifNotExists) {
        IpModelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(g.a.a.g.a_2 db, boolean ifExists) {
        IpModelDao.dropTable(db, ifExists);
    }

    public abstract static class IpOpenHelper extends g.a.a.g.b_2 {
        public IpOpenHelper(Context context, String name) {
            // Raising this version runs the upgrade path, which in UpgradeDropOpenHelper discards
            // every stored row.
            super(context, name, 1);
        }

        @Override
        public void a(g.a.a.g.a_2 db) {
            // Passes false, so creation fails if IP_MODEL already exists.
            com.telvolio.webapp.db.IpDaoMaster.createAllTables(db, false);
        }
    }

    public static class UpgradeDropOpenHelper extends com.telvolio.webapp.db.IpDaoMaster.IpOpenHelper {
        public UpgradeDropOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void a(g.a.a.g.a_2 db, int oldVersion, int newVersion) {
            String message = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
            // IF EXISTS keeps a missing table from failing; the table is then recreated empty.
            IpDaoMaster.dropAllTables(db, true);
            this.a(db);
        }
    }

}
