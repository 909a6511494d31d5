/*
 * Holds one DAO per entity for a single session: each DAO gets its own cloned config with an
 * identity scope of the requested type, and registerDao ties each entity class to its DAO.
 * Sessions come from DaoMaster.newSession, which supplies the config map filled by the DaoMaster
 * constructor.
 */
package com.teltedor.gkscan.greendao.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.UserInfoDaoEntity;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig floderDaoEntityDaoConfig;
    private final DaoConfig imgDaoEntityDaoConfig;
    private final DaoConfig imgProjDaoEntityDaoConfig;
    private final DaoConfig userInfoDaoEntityDaoConfig;

    private final FloderDaoEntityDao floderDaoEntityDao;
    private final ImgDaoEntityDao imgDaoEntityDao;
    private final ImgProjDaoEntityDao imgProjDaoEntityDao;
    private final UserInfoDaoEntityDao userInfoDaoEntityDao;

    /**
     * daoConfigMap must hold configs for all four DAO classes; a missing one makes get return null
     * and the clone call throw.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session works on its own copy of the configs, so identity scopes are per session.
        floderDaoEntityDaoConfig = daoConfigMap.get(FloderDaoEntityDao.class).clone();
        // The scope is set before the DAOs below are built on these configs, because a DAO takes
        // its identity scope from the config when constructed.
        floderDaoEntityDaoConfig.initIdentityScope(type);

        imgDaoEntityDaoConfig = daoConfigMap.get(ImgDaoEntityDao.class).clone();
        imgDaoEntityDaoConfig.initIdentityScope(type);

        imgProjDaoEntityDaoConfig = daoConfigMap.get(ImgProjDaoEntityDao.class).clone();
        imgProjDaoEntityDaoConfig.initIdentityScope(type);

        userInfoDaoEntityDaoConfig = daoConfigMap.get(UserInfoDaoEntityDao.class).clone();
        userInfoDaoEntityDaoConfig.initIdentityScope(type);

        floderDaoEntityDao = new FloderDaoEntityDao(floderDaoEntityDaoConfig, this);
        imgDaoEntityDao = new ImgDaoEntityDao(imgDaoEntityDaoConfig, this);
        imgProjDaoEntityDao = new ImgProjDaoEntityDao(imgProjDaoEntityDaoConfig, this);
        userInfoDaoEntityDao = new UserInfoDaoEntityDao(userInfoDaoEntityDaoConfig, this);

        // Registering by entity class lets the session's generic calls, such as insert(entity),
        // find the right DAO.
        registerDao(FloderDaoEntity.class, floderDaoEntityDao);
        registerDao(ImgDaoEntity.class, imgDaoEntityDao);
        registerDao(ImgProjDaoEntity.class, imgProjDaoEntityDao);
        registerDao(UserInfoDaoEntity.class, userInfoDaoEntityDao);
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls share one identity
     * scope.
     */
    public FloderDaoEntityDao getFloderDaoEntityDao() {
        return floderDaoEntityDao;
    }

    public ImgDaoEntityDao getImgDaoEntityDao() {
        return imgDaoEntityDao;
    }

    public ImgProjDaoEntityDao getImgProjDaoEntityDao() {
        return imgProjDaoEntityDao;
    }

    public UserInfoDaoEntityDao getUserInfoDaoEntityDao() {
        return userInfoDaoEntityDao;
    }

}
