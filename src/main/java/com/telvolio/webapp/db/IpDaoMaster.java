/*
 * Defines schema version 1 of a greenDAO database holding a single IP_MODEL table, and hands out
 * sessions over it. Both constructors end in the same setup: a raw SQLiteDatabase is wrapped in
 * StandardDatabase, and registering IpModelDao puts its config into daoConfigMap, which each new
 * session receives. IpOpenHelper creates the table when a database file is first made.
 * UpgradeDropOpenHelper handles any version change by dropping and recreating the table, so every
 * stored row is lost.
 */
package com.telvolio.webapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

public class IpDaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

    public IpDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public IpDaoMaster(org.greenrobot.greendao.database.Database db) {
        // The version 1 here matches the one IpOpenHelper gives the platform helper; registering
        // the DAO class builds the config that sessions later copy.
        super(db, 1);
        registerDaoClass(IpModelDao.class);
    }

    public IpDaoSession newSession() {
        // Session scope caches loaded entities by key for as long as the session lives, so two
        // loads of one row return the same object.
        return new IpDaoSession(this.db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, this.daoConfigMap);
    }

    public IpDaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new IpDaoSession(this.db, type, this.daoConfigMap);
    }

    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        IpModelDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        IpModelDao.dropTable(db, ifExists);
    }

    public abstract static class IpOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public IpOpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            // Passing false issues a plain CREATE TABLE; onCreate runs only for a brand-new
            // database, so the table cannot exist yet.
            com.telvolio.webapp.db.IpDaoMaster.createAllTables(db, false);
        }
    }

    public static class UpgradeDropOpenHelper extends com.telvolio.webapp.db.IpDaoMaster.IpOpenHelper {
        public UpgradeDropOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            String message = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
            // Drop first with IF EXISTS so recreation cannot fail on an old table; any version
            // bump wipes all rows.
            IpDaoMaster.dropAllTables(db, true);
            this.onCreate(db);
        }
    }

}
