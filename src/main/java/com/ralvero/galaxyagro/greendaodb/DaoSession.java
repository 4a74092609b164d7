/*
 * Builds one greenDAO session over a Database for three entities. For each entity it clones the
 * DaoConfig from the master's shared map and gives the clone its own identity scope of the
 * requested type. It then constructs the DAO on the clone and registers it under the entity class,
 * so the base session can route generic entity calls to the right DAO. The getters return the same
 * three DAO instances for the life of the session.
 */
package com.ralvero.galaxyagro.greendaodb;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity. Written by hand in the form greenDAO's generator gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tblCartProductsDaoConfig;
    private final DaoConfig tblStockProductsDaoConfig;
    private final DaoConfig tblLocationMasterDaoConfig;

    private final TblCartProductsDao tblCartProductsDao;
    private final TblStockProductsDao tblStockProductsDao;
    private final TblLocationMasterDao tblLocationMasterDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map. get() returns null, and this line throws, if the master did not register
        // TblCartProductsDao.
        tblCartProductsDaoConfig = daoConfigMap.get(TblCartProductsDao.class).clone();
        // With IdentityScopeType.Session, entities are cached by key, so loading the same key
        // twice in this session returns the same object.
        tblCartProductsDaoConfig.initIdentityScope(type);

        tblStockProductsDaoConfig = daoConfigMap.get(TblStockProductsDao.class).clone();
        tblStockProductsDaoConfig.initIdentityScope(type);

        tblLocationMasterDaoConfig = daoConfigMap.get(TblLocationMasterDao.class).clone();
        tblLocationMasterDaoConfig.initIdentityScope(type);

        tblCartProductsDao = new TblCartProductsDao(tblCartProductsDaoConfig, this);
        tblStockProductsDao = new TblStockProductsDao(tblStockProductsDaoConfig, this);
        tblLocationMasterDao = new TblLocationMasterDao(tblLocationMasterDaoConfig, this);

        // Registration lets calls on the session that take only an entity, such as insert(entity),
        // find the DAO for that class.
        registerDao(TblCartProducts.class, tblCartProductsDao);
        registerDao(TblStockProducts.class, tblStockProductsDao);
        registerDao(TblLocationMaster.class, tblLocationMasterDao);
    }

    public TblCartProductsDao getTblCartProductsDao() {
        return tblCartProductsDao;
    }

    public TblStockProductsDao getTblStockProductsDao() {
        return tblStockProductsDao;
    }

    public TblLocationMasterDao getTblLocationMasterDao() {
        return tblLocationMasterDao;
    }
}
