/*
 * Keeps user info in "user_table.db" under two fixed keys: TEL_ID for the phone-number login and
 * KEYCHAIN_ID for the third-party keychain. It converts between UserInfoCoreEntity and the stored
 * UserInfoDaoEntity. getInstance builds the single helper, whose constructor opens the file
 * through GKOpenHelper. Each save method looks up its fixed key and then inserts or updates, and
 * each get method returns null unless the row holds user info.
 */
package com.teltedor.gkscan.helper.daoHelper;

import android.text.TextUtils;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.greendao.gen.DaoSession;
import com.teltedor.gkscan.greendao.gen.UserInfoDaoEntityDao;
import com.teltedor.gkscan.helper.daoHelper.entity.UserInfoDaoEntity;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;

/**
 *
 * 存取用户数据，分为通过手机号获取和第三方钥匙串
 */
public class UserInfoDaoHelper {
    public static final String TAG = "UserInfoDaoHelper";

    /**
     * Fixed primary keys; the save and get methods reach rows only through these two values.
     */
    public static final long TEL_ID = 1;
    public static final long KEYCHAIN_ID = 2;
    private static volatile UserInfoDaoHelper instance = null;

    final private GKOpenHelper mDevOpenHelper;
    final private DaoMaster mDaoMaster;
    final private DaoSession mDaoSession;
    final private UserInfoDaoEntityDao mUserInfoDaoEntityDao;

    /**
     * Synchronized on every call, so only one helper ever opens this database file.
     */
    public static UserInfoDaoHelper getInstance() {
        synchronized (UserInfoDaoHelper.class) {
            if (instance == null) {
                instance = new UserInfoDaoHelper();
            }
            return instance;
        }
    }

    private UserInfoDaoHelper() {
        mDevOpenHelper = new GKOpenHelper(GKAppLication.getAppContext(),
                "user_table.db", null);
        mDaoMaster = new DaoMaster(mDevOpenHelper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
        mUserInfoDaoEntityDao = mDaoSession.getUserInfoDaoEntityDao();
    }

    /**
     * 通过手机号获取用户存数据
     */
    public void saveInfo_Tel(UserInfoCoreEntity newInfo) {
        // The id is set after newInfo is copied in, so a newly inserted row always lands at TEL_ID
        // whatever update wrote; an existing row is changed in place and written with update.
        UserInfoDaoEntity savedInfo = mUserInfoDaoEntityDao.queryBuilder().where(UserInfoDaoEntityDao.Properties.Id.eq(TEL_ID)).unique();
        if (savedInfo == null) {
            UserInfoDaoEntity needToSave = new UserInfoDaoEntity();
            needToSave.update(newInfo);
            needToSave.setId(TEL_ID);
            mUserInfoDaoEntityDao.insert(needToSave);
        } else {
            savedInfo.update(newInfo);
            mUserInfoDaoEntityDao.update(savedInfo);
        }
    }

    public void saveInfo_Keychain(UserInfoCoreEntity newInfo) {
        // Same lookup, insert-or-update flow as saveInfo_Tel, at KEYCHAIN_ID.
        UserInfoDaoEntity savedInfo = mUserInfoDaoEntityDao.queryBuilder().where(UserInfoDaoEntityDao.Properties.Id.eq(KEYCHAIN_ID)).unique();
        if (savedInfo == null) {
            UserInfoDaoEntity needToSave = new UserInfoDaoEntity();
            needToSave.update(newInfo);
            needToSave.setId(KEYCHAIN_ID);
            mUserInfoDaoEntityDao.insert(needToSave);
        } else {
            savedInfo.update(newInfo);
            mUserInfoDaoEntityDao.update(savedInfo);
        }
    }


    /**
     * Accepts any key, not only the two fixed ones; an id with no row does nothing.
     */
    public void delete(long userId) {
        UserInfoDaoEntity savedInfo = mUserInfoDaoEntityDao.queryBuilder()
                .where(UserInfoDaoEntityDao.Properties.Id.eq(userId)).unique();
        if (savedInfo != null) {
            mUserInfoDaoEntityDao.delete(savedInfo);
        }
    }

    public UserInfoCoreEntity getInfo_Tel() {
        // Treats a missing row, an empty userInfo field or the literal text "null" in that field
        // as no saved user, and returns null instead of building a UserInfoCoreEntity.
        UserInfoDaoEntity daoEntity = mUserInfoDaoEntityDao.queryBuilder().where(UserInfoDaoEntityDao.Properties.Id.eq(TEL_ID)).unique();
        if (daoEntity == null || TextUtils.isEmpty(daoEntity.getUserInfo()) || "null".equals(daoEntity.getUserInfo())) {
            return null;
        } else {
            return new UserInfoCoreEntity(daoEntity);
        }
    }

    public UserInfoCoreEntity getInfo_Keychain() {
        // Same checks as getInfo_Tel, applied to the keychain row.
        UserInfoDaoEntity daoEntity = mUserInfoDaoEntityDao.queryBuilder().where(UserInfoDaoEntityDao.Properties.Id.eq(KEYCHAIN_ID)).unique();
        if (daoEntity == null || TextUtils.isEmpty(daoEntity.getUserInfo()) || "null".equals(daoEntity.getUserInfo())) {
            return null;
        } else {
            return new UserInfoCoreEntity(daoEntity);
        }
    }

}
