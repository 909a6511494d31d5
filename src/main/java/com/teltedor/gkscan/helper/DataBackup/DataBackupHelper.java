/*
 * Backs up and restores the app's folder, project and image records together with their image
 * files. save walks the database from folders to their projects and then to those projects'
 * images. It copies every referenced file into a staging folder, zips that folder, and writes the
 * record lists as JSON through DataBackupHolder. recover reads that JSON back, wipes and refills
 * the database, then unzips the images. Both run their work on a new thread and report to the
 * caller's callback on the main thread; the holder last read or built is kept in
 * mDataBackupHolder.
 */
package com.teltedor.gkscan.helper.DataBackup;

import android.app.Activity;

import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.ZipOutputStreamUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Single shared instance obtained through getInstance; the private constructor keeps other classes
 * from creating more.
 */
public class DataBackupHelper {
    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile DataBackupHelper instance;

    /**
     * Last holder loaded by hasDataBackup or recover, or built by save; it stays null until one of
     * them succeeds, and each of them overwrites it.
     */
    DataBackupHolder mDataBackupHolder;

    public DataBackupHolder getDataBackupHolder() {
        return mDataBackupHolder;
    }

    private DataBackupHelper() {
    }


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static DataBackupHelper getInstance() {
        if (instance == null) {
            synchronized (DataBackupHelper.class) {
                if (instance == null) {
                    instance = new DataBackupHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when DataBackupHolder.get parses a non-null holder from the backup text
     * file, and caches that holder. An IOException is printed and treated as no backup, and a
     * blank file also gives false.
     */
    public boolean hasDataBackup() {
        DataBackupHolder dataBackupHolder = null;
        try {
            dataBackupHolder = DataBackupHolder.get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (dataBackupHolder != null) {
            mDataBackupHolder = dataBackupHolder;
            return true;
        } else {
            return false;
        }
    }

    /**
     * startRecover and a missing-backup errorRecover run on the caller's thread; finishRecover and
     * errorRecover calls from the background work arrive on the main thread.
     */
    public interface RecoverCallBack {
        void startRecover();

        void finishRecover();

        void errorRecover(String msg);
    }

    /**
     * The backup check runs synchronously on the calling thread, so with nothing to restore the
     * caller is told at once and no thread is started.
     */
    public void recover(RecoverCallBack recoverCallBack) {
        if (!hasDataBackup()) {
            if (recoverCallBack != null) {
                recoverCallBack.errorRecover("没有备份的数据");
            }
            return;
        } else {
            if (recoverCallBack != null) {
                recoverCallBack.startRecover();
            }
        }
        // Database clear, re-read, inserts, recycler update and unzip run in this order on a new
        // thread. An exception at any step skips the rest and goes to the error consumer; steps
        // already done are not undone.
        Observable.create(new ObservableOnSubscribe<DataBackupHolder>() {
            @Override
            public void subscribe(ObservableEmitter<DataBackupHolder> emitter) throws Exception {


                //清空一遍数据
                DaoDataOperateHelper.getInstance().clearAll();

                //读取DataBackupHolder对象
                mDataBackupHolder = DataBackupHolder.get();

                // The holder is read from the file again on this thread instead of reusing the one
                // hasDataBackup cached.
                List<FloderDaoEntity> floderDaoEntityList = mDataBackupHolder.getFloderDaoEntityList();
                List<ImgProjDaoEntity> imgProjDaoEntityList = mDataBackupHolder.getImgProjDaoEntityList();
                List<ImgDaoEntity> imgDaoEntityList = mDataBackupHolder.getImgDaoEntityList();


                //恢复数据到数据库
                DaoDataOperateHelper.getInstance().insertOrReplaceInTxToFloderDao(floderDaoEntityList);
                // Projects follow folders and images follow projects, the same parent-to-child
                // order in which save gathered them.
                DaoDataOperateHelper.getInstance().insertOrReplaceInTxToImgProjDao(imgProjDaoEntityList);
                DaoDataOperateHelper.getInstance().insertOrReplaceInTxToImgDao(imgDaoEntityList);
                // Restored pages leave the recycler, so emptying it cannot delete their files.
                RecyclerHelper.delAllFromRecycler(imgDaoEntityList);


                // The archive name must match the one save writes under BACKUP_LOCAL_ZIP; its
                // contents are extracted into FileUtils.Path.
                ZipOutputStreamUtils.upZipFile(new File(FileUtils.BACKUP_LOCAL_ZIP + "bfImgFiles.zip"), FileUtils.Path);

                // Reached only after every step above succeeded, so finishRecover signals that
                // both the records and the image files were restored.
                emitter.onNext(mDataBackupHolder);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataBackupHolder>() {
                    @Override
                    public void accept(DataBackupHolder dataBackupHolder) throws Exception {
                        // Runs on the main thread because of observeOn.
                        if (recoverCallBack != null) {
                            recoverCallBack.finishRecover();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // getMessage() can return null, so errorRecover may receive null.
                        if (recoverCallBack != null) {
                            recoverCallBack.errorRecover(throwable.getMessage());
                        }
                    }
                });


    }


    /**
     * startSave runs on the caller's thread before any work starts; finishSave and errorSave
     * arrive on the main thread.
     */
    public interface SaveCallBack {
        void startSave();

        void finishSave();

        void errorSave(String msg);
    }

    public void save(final Activity activity, final SaveCallBack saveCallBack) {
        if (saveCallBack != null) {
            saveCallBack.startSave();
        }
        Observable.create(new ObservableOnSubscribe<DataBackupHolder>() {
            @Override
            public void subscribe(ObservableEmitter<DataBackupHolder> emitter) throws Exception {

                // Runs cleanFloder on BACKUP_LOCAL before anything is gathered; the JSON path in
                // DataBackupHolder also starts with BACKUP_LOCAL, which is why the JSON is written
                // only at the end.
                FileUtils.cleanFloder(FileUtils.BACKUP_LOCAL);
                // A new holder each time, so any list left empty stays null and Gson, which skips
                // null fields by default, leaves it out of the JSON.
                mDataBackupHolder = new DataBackupHolder();

                //保存所有floder数据
                List<FloderDaoEntity> list = DaoDataOperateHelper.getInstance().querryAllFloder();
                List<ImgProjDaoEntity> listProj = new ArrayList<>();
                List<ImgDaoEntity> listImg = new ArrayList<>();
                // With no folders nothing else is queried and all three lists stay null; the zip
                // step below still runs.
                if (list != null && list.size() > 0) {
                    mDataBackupHolder.setFloderDaoEntityList(list);
                    for (int i = 0; i < list.size(); i++) {
                        FloderDaoEntity floderDaoEntity = list.get(i);
                        if (floderDaoEntity != null) {
                            //查询floder对应的所有ImgProj
                            List<ImgProjDaoEntity> listImgProjDaoEntity =
                                    DaoDataOperateHelper.getInstance().querryAllChildImgProj(floderDaoEntity);
                            if (listImgProjDaoEntity != null && listImgProjDaoEntity.size() > 0) {
                                listProj.addAll(listImgProjDaoEntity);
                            }
                        }
                    }

                    if (listProj.size() > 0) {
                        mDataBackupHolder.setImgProjDaoEntityList(listProj);
                        //查询imgProj对应的所有img并拷贝到一个文件夹
                        for (int k = 0; k < listProj.size(); k++) {
                            ImgProjDaoEntity imgProjDaoEntity = listProj.get(k);
                            // Projects lacking an id or a parent folder id stay in the project
                            // list but contribute no images.
                            if (imgProjDaoEntity != null && imgProjDaoEntity.getId() != null && imgProjDaoEntity.getParentFloderId() != null) {

                                List<ImgDaoEntity> listImg2 =
                                        DaoDataOperateHelper.getInstance().getProjImg(imgProjDaoEntity);
                                if (listImg2 != null) {
                                    // Null entries are dropped so the path copies below never call
                                    // getters on a null image.
                                    for (ImgDaoEntity img : listImg2) if (img != null) listImg.add(img);
                                }
                            }
                        }

                        if (listImg.size() > 0) {
                            mDataBackupHolder.setImgDaoEntityList(listImg);
                        }
                    }


                }
                // Each image contributes eight paths, all copied into BACKUP_LOCAL_IMG; for
                // example, 5 images lead to 40 copyFileChangeParentPath calls.
                if (listImg.size() > 0) {
                    for (ImgDaoEntity i : listImg) {
                        FileUtils.copyFileChangeParentPath(i.getSrcPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getResultPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getIdcardBackPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getIdcardFrontPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getSignImgPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getThumbCropPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getThumbSrcPath(), FileUtils.BACKUP_LOCAL_IMG);
                        FileUtils.copyFileChangeParentPath(i.getSignMaskImgPath(), FileUtils.BACKUP_LOCAL_IMG);

                    }

                }

                //压缩图片文件夹

                {
                    // Creates the parent folder if missing and deletes any earlier archive, so the
                    // stream below writes a new file.
                    File Img = new File(FileUtils.BACKUP_LOCAL_ZIP, "bfImgFiles.zip");
                    if (!Img.getParentFile().exists()) {
                        Img.getParentFile().mkdirs();
                    }
                    if (Img.exists()) {
                        Img.delete();
                    }
                    // CheckedOutputStream computes a CRC32 over the written bytes. The finally
                    // block closes the stream even when zipping throws, and that exception then
                    // fails the whole save.
                    ZipOutputStream Imgzos = new ZipOutputStream(new CheckedOutputStream(new FileOutputStream(new File(FileUtils.BACKUP_LOCAL_ZIP, "bfImgFiles.zip")), new CRC32()));
                    try {
                        ZipOutputStreamUtils.zip(Imgzos, "", new File(FileUtils.BACKUP_LOCAL_IMG));
                        Imgzos.flush();
                    } finally {
                        Imgzos.close();
                    }
                    // The staging image folder is removed only after the archive has been closed.
                    FileUtils.deleteFile(FileUtils.BACKUP_LOCAL_IMG);
                }


                //清空旧backupholder,保存现backupholder
                mDataBackupHolder.save();

                // Emitted only after both the archive and the JSON record have been written.
                emitter.onNext(mDataBackupHolder);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataBackupHolder>() {
                    @Override
                    public void accept(DataBackupHolder dataBackupHolder) throws Exception {
                        if (saveCallBack != null) {
                            saveCallBack.finishSave();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (saveCallBack != null) {
                            saveCallBack.errorSave(throwable.getMessage());
                        }
                    }
                });


    }


}
