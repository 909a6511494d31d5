package com.teltedor.gkscan;

import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.DataBackup.DataBackupHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoHelper;
import com.teltedor.gkscan.helper.daoHelper.UserInfoDaoHelper;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder but keeps static fields, so the
 * app's singletons would still hold the database and preferences of an earlier test. Tests that
 * use them call reset() first.
 */
public final class AppSingletons {

    private AppSingletons() {
    }

    public static void reset() throws Exception {
        Class<?>[] singletons = {DaoHelper.class, DaoDataOperateHelper.class, UserInfoDaoHelper.class,
                SharedPreferencesHelper.class, GKConfigController.class, DataBackupHelper.class, TagsManager.class};
        for (Class<?> c : singletons) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
