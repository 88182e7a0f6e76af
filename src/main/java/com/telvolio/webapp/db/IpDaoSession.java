package com.telvolio.webapp.db;

import com.telvolio.webapp.db.model.IpModel;

import g.a.a.c_2;
import g.a.a.h.d_2;

import java.util.Map;

public class IpDaoSession extends c_2 {
    private final IpModelDao ipModelDao;

    public IpDaoSession(g.a.a.g.a_2 db, d_2 identityScopeType, Map<Class<? extends g.a.a.a_2<?, ?>>, g.a.a.i.a_2> daoConfigMap) {
        super(db);
        // A missing IpModelDao entry makes get return null, so clone throws NullPointerException.
        g.a.a.i.a_2 ipModelDaoConfig = daoConfigMap.get(IpModelDao.class).clone();
        ipModelDaoConfig.a(identityScopeType);
        this.ipModelDao = new IpModelDao(ipModelDaoConfig, this);
        this.a(IpModel.class, this.ipModelDao);
    }

    public IpModelDao getIpModelDao() {
        return this.ipModelDao;
    }
}
