/*
 * Opens a GreenDAO database file and, when the schema version changes, runs
 * MigrationHelper.migrate over the folder, image, image project and user info DAOs. Both DaoHelper
 * and UserInfoDaoHelper open their files through it, so each file's upgrade covers all four DAO
 * classes.
 */
package com.teltedor.gkscan.helper.daoHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.greendao.gen.FloderDaoEntityDao;
import com.teltedor.gkscan.greendao.gen.ImgDaoEntityDao;
import com.teltedor.gkscan.greendao.gen.ImgProjDaoEntityDao;
import com.teltedor.gkscan.greendao.gen.UserInfoDaoEntityDao;
import com.github.yuweiguocn.library.greendao.MigrationHelper;

public class GKOpenHelper extends DaoMaster.DevOpenHelper {

    public GKOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * 可直接使用
     *
     * @param  db database
     * @param  oldVersion old version code
     * @param  newVersion new version code
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces DevOpenHelper's own upgrade step, which drops and recreates the tables, with a
        // migration; the version numbers are not consulted.
        MigrationHelper.migrate(db,
                FloderDaoEntityDao.class,
                ImgDaoEntityDao.class,
                ImgProjDaoEntityDao.class,
                UserInfoDaoEntityDao.class);
    }
}
