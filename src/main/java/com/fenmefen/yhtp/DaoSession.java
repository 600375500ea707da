/*
 * Holds one greenDAO session over a SQLiteDatabase. It builds a CityDao and an InquiryMessageDao
 * from configurations cloned out of the given map. Each DAO is registered under its entity class
 * and exposed through a getter.
 */
package com.fenmefen.yhtp;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cityDaoConfig;
    private final DaoConfig inquiryMessageDaoConfig;

    private final CityDao cityDao;
    private final InquiryMessageDao inquiryMessageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope, chosen by type, stays
        // separate from the shared map entry and from other sessions.
        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        inquiryMessageDaoConfig = daoConfigMap.get(InquiryMessageDao.class).clone();
        inquiryMessageDaoConfig.initIdentityScope(type);

        cityDao = new CityDao(cityDaoConfig, this);
        inquiryMessageDao = new InquiryMessageDao(inquiryMessageDaoConfig, this);

        // Registering each DAO by entity class lets the base session's generic calls find the
        // right DAO for City or InquiryMessage objects.
        registerDao(City.class, cityDao);
        registerDao(InquiryMessage.class, inquiryMessageDao);
    }
    
    /**
     * Empties both identity caches, so later loads build their objects from the database rows
     * instead of returning cached instances.
     */
    public void clear() {
        cityDaoConfig.getIdentityScope().clear();
        inquiryMessageDaoConfig.getIdentityScope().clear();
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public InquiryMessageDao getInquiryMessageDao() {
        return inquiryMessageDao;
    }

}
