/*
 * Gives each session its own IpModelDao built from the config IpDaoMaster registered.
 */
package com.telvolio.webapp.db;

import com.telvolio.webapp.db.model.IpModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class IpDaoSession extends AbstractDaoSession {
    private final IpModelDao ipModelDao;

    public IpDaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps this session's identity scope off the shared map and other sessions; get
        // returns a config only because IpDaoMaster registers IpModelDao.
        DaoConfig ipModelDaoConfig = daoConfigMap.get(IpModelDao.class).clone();
        ipModelDaoConfig.initIdentityScope(identityScopeType);
        this.ipModelDao = new IpModelDao(ipModelDaoConfig, this);
        // Registering under IpModel lets generic session calls such as insert route to this DAO.
        this.registerDao(IpModel.class, this.ipModelDao);
    }

    public IpModelDao getIpModelDao() {
        return this.ipModelDao;
    }
}
