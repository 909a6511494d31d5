/*
 * Wraps a single GreenDAO session over the "maindata_table.db" file and offers insert, batch
 * upsert, delete, upsert-style update and query operations for three tables: folders, image
 * projects and images. The first call to getInstance creates the one helper. Its constructor opens
 * the writable database through GKOpenHelper, so any schema migration runs at that moment. After
 * that, every method works through the three DAOs taken from that session, and the three groups of
 * methods mirror each other except for the DAO they use.
 */
package com.teltedor.gkscan.helper.daoHelper;

import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.greendao.gen.DaoSession;
import com.teltedor.gkscan.greendao.gen.FloderDaoEntityDao;
import com.teltedor.gkscan.greendao.gen.ImgDaoEntityDao;
import com.teltedor.gkscan.greendao.gen.ImgProjDaoEntityDao;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;

import java.util.ArrayList;
import java.util.List;

public class DaoHelper {

    /**
     * This is helper class for operate database or dao
     */

    private static volatile DaoHelper instance = null;

    final private GKOpenHelper mDevOpenHelper;
    final private DaoMaster mDaoMaster;
    final private DaoSession mDaoSession;

    final private FloderDaoEntityDao mFloderDaoEntityDao;
    final private ImgProjDaoEntityDao mImgProjDaoEntityDao;
    final private ImgDaoEntityDao mImgDaoEntityDao;

    /**
     * Takes the class lock on every call, not only the first, so two threads can never each build
     * a helper and open the database twice.
     */
    public static DaoHelper getInstance() {
        synchronized (DaoHelper.class) {
            if (instance == null) {
                instance = new DaoHelper();
            }

            return instance;
        }
    }

    /**
     * Needs GKAppLication's context to be ready, because the database opens right here:
     * getWritableDb creates the file or runs onUpgrade before the session is built.
     */
    private DaoHelper() {
        mDevOpenHelper = new GKOpenHelper(GKAppLication.getAppContext(),
                "maindata_table.db", null);
        mDaoMaster = new DaoMaster(mDevOpenHelper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
        mFloderDaoEntityDao = mDaoSession.getFloderDaoEntityDao();
        mImgProjDaoEntityDao = mDaoSession.getImgProjDaoEntityDao();
        mImgDaoEntityDao = mDaoSession.getImgDaoEntityDao();
    }

    /**
     * operate floder dao
     */
    public long insertToFloderDao(FloderDaoEntity floderDaoEntity) {
        // Returns the row id reported by insertOrReplace. It returns -1 when the entity is null or
        // the write throws; the exception is swallowed, so -1 is the only failure signal a caller
        // gets.
        if (floderDaoEntity == null) {
            return -1;
        }
        long nbColumn = -1;
        try {
            nbColumn = mFloderDaoEntityDao.insertOrReplace(floderDaoEntity);
        } catch (Exception e) {
        }
        return nbColumn;
    }

    /**
     * Writes the whole list in one transaction. Unlike the single insert, exceptions are not
     * caught and reach the caller; a null list is ignored.
     */
    public void insertOrReplaceInTxToFloderDao(List<FloderDaoEntity> valueList) {
        if (valueList == null) {
            return;
        }
        mFloderDaoEntityDao.insertOrReplaceInTx(valueList);// 这个是批量操作
    }

    /**
     * Deletes by primary key only, so an entity without an id is skipped silently, and a key with
     * no row changes nothing.
     */
    public void deleteFromFloderDao(FloderDaoEntity floderDaoEntity) {
        if (floderDaoEntity == null || floderDaoEntity.getId() == null) {
            return;
        }
        mFloderDaoEntityDao.deleteByKey(floderDaoEntity.getId());
    }

    public void updateFloderDao(FloderDaoEntity floderDaoEntity) {
        if (floderDaoEntity == null) {
            return;
        }
        // This works as an upsert. A null id or a missing row goes through insertOrReplace, whose
        // exceptions reach the caller. Only an existing row gets a plain update.
        if (floderDaoEntity.getId() == null) {
            mFloderDaoEntityDao.insertOrReplace(floderDaoEntity);
            return;
        }
        // Looks the id up first so that an id with no row is inserted rather than handed to
        // update.
        FloderDaoEntity record = mFloderDaoEntityDao.queryBuilder().where(FloderDaoEntityDao.Properties.Id.eq(floderDaoEntity.getId()))
                .build().unique();
        if (record == null) {
            mFloderDaoEntityDao.insertOrReplace(floderDaoEntity);
        } else {
            mFloderDaoEntityDao.update(floderDaoEntity);
        }
    }

    /**
     * Returns every folder row, newest CreateDate first.
     */
    public List<FloderDaoEntity> querryAllFromFloderDao() {
        return mFloderDaoEntityDao.queryBuilder().orderDesc(FloderDaoEntityDao.Properties.CreateDate).build().list();
    }


    /**
     * A null id yields a fresh empty list without querying; otherwise it returns the rows whose Id
     * matches, ordered by CreateDate descending.
     */
    public List<FloderDaoEntity> querryByIDFromFloderDao(Long id) {
        List<FloderDaoEntity> resultList = new ArrayList<>();
        if (id == null) {
            return resultList;
        }
        return mFloderDaoEntityDao.queryBuilder().where(FloderDaoEntityDao.Properties.Id.eq(id))
                .orderDesc(FloderDaoEntityDao.Properties.CreateDate).build().list();
    }


    /**
     * operate imgproj dao
     */
    public void insertOrReplaceInTxToImgProjDao(List<ImgProjDaoEntity> valueList) {
        // Batch upsert in one transaction; a null list is ignored and exceptions reach the caller.
        if (valueList != null) {
            mImgProjDaoEntityDao.insertOrReplaceInTx(valueList);// 这个是批量操作
        }
    }


    /**
     * Same contract as insertToFloderDao: the row id on success, or -1 on null input or a
     * swallowed exception.
     */
    public long insertToImgProjDao(ImgProjDaoEntity imgProjDaoEntity) {
        if (imgProjDaoEntity == null) {
            return -1;
        }
        long nbColumn = -1;
        try {
            nbColumn = mImgProjDaoEntityDao.insertOrReplace(imgProjDaoEntity);
        } catch (Exception e) {
        }
        return nbColumn;
    }

    public void deleteFromImgProjDao(ImgProjDaoEntity imgProjDaoEntity) {
        if (imgProjDaoEntity == null || imgProjDaoEntity.getId() == null) {
            return;
        }
        mImgProjDaoEntityDao.deleteByKey(imgProjDaoEntity.getId());
    }

    /**
     * Same upsert as updateFloderDao: a null id or an id with no row goes through insertOrReplace,
     * an existing row gets update, and exceptions are not caught here.
     */
    public void updateImgProjDao(ImgProjDaoEntity imgProjDaoEntity) {
        if (imgProjDaoEntity == null) {
            return;
        }
        if (imgProjDaoEntity.getId() == null) {
            mImgProjDaoEntityDao.insertOrReplace(imgProjDaoEntity);
            return;
        }
        ImgProjDaoEntity record = mImgProjDaoEntityDao.queryBuilder()
                .where(ImgProjDaoEntityDao.Properties.Id.eq(imgProjDaoEntity.getId()))
                .build().unique();
        if (record == null) {
            mImgProjDaoEntityDao.insertOrReplace(imgProjDaoEntity);
        } else {
            mImgProjDaoEntityDao.update(imgProjDaoEntity);
        }
    }

    public List<ImgProjDaoEntity> querryAllFromImgProjDao() {
        return mImgProjDaoEntityDao.queryBuilder().orderDesc(ImgProjDaoEntityDao.Properties.CreateDate).build().list();
    }

    /**
     * A null id returns an empty list without querying.
     */
    public List<ImgProjDaoEntity> querryByIDFromImgProjDao(Long id) {
        if (id == null) {
            return new ArrayList<>();
        }
        return mImgProjDaoEntityDao.queryBuilder()
                .where(ImgProjDaoEntityDao.Properties.Id.eq(id))
                .orderDesc(ImgProjDaoEntityDao.Properties.CreateDate)
                .build().list();
    }


    /**
     * operate img dao
     */
    public void insertOrReplaceInTxToImgDao(List<ImgDaoEntity> valueList) {
        // Batch upsert in one transaction; a null list is ignored and exceptions are not caught.
        if (valueList != null) {
            mImgDaoEntityDao.insertOrReplaceInTx(valueList);// 这个是批量操作
        }
    }

    /**
     * Returns a boxed Long, unlike the other two single inserts, but with the same -1 for null
     * input or a swallowed exception.
     */
    public Long insertToImgDao(ImgDaoEntity imgDaoEntity) {
        if (imgDaoEntity == null) {
            return -1L;
        }
        long nbColumn = -1;
        try {
            nbColumn = mImgDaoEntityDao.insertOrReplace(imgDaoEntity);
        } catch (Exception e) {
        }
        return nbColumn;
    }

    public void deleteFromImgDao(ImgDaoEntity imgDaoEntity) {
        if (imgDaoEntity == null || imgDaoEntity.getId() == null) {
            return;
        }
        mImgDaoEntityDao.deleteByKey(imgDaoEntity.getId());
    }

    /**
     * Same upsert as updateFloderDao, applied to the image table.
     */
    public void updateImgDao(ImgDaoEntity imgDaoEntity) {
        if (imgDaoEntity == null) {
            return;
        }
        if (imgDaoEntity.getId() == null) {
            mImgDaoEntityDao.insertOrReplace(imgDaoEntity);
            return;
        }
        ImgDaoEntity record = mImgDaoEntityDao.queryBuilder()
                .where(ImgDaoEntityDao.Properties.Id.eq(imgDaoEntity.getId()))
                .build().unique();
        if (record == null) {
            mImgDaoEntityDao.insertOrReplace(imgDaoEntity);
        } else {
            mImgDaoEntityDao.update(imgDaoEntity);
        }
    }

    public List<ImgDaoEntity> querryAllFromImgDao() {
        return mImgDaoEntityDao.queryBuilder().orderDesc(ImgDaoEntityDao.Properties.CreateDate).build().list();
    }

    public List<ImgDaoEntity> querryByIDFromImgDao(Long id) {
        if (id == null) {
            return new ArrayList<>();
        }
        return mImgDaoEntityDao.queryBuilder()
                .where(ImgDaoEntityDao.Properties.Id.eq(id))
                .orderDesc(ImgDaoEntityDao.Properties.CreateDate)
                .build().list();
    }


    /**
     * Empties the image, image project and folder tables in that order. Each deleteAll runs on its
     * own with no shared transaction, so an exception partway leaves the earlier tables already
     * empty.
     */
    public void clearAll() {
        mImgDaoEntityDao.deleteAll();
        mImgProjDaoEntityDao.deleteAll();
        mFloderDaoEntityDao.deleteAll();
    }

}
