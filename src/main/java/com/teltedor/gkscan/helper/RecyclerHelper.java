/*
 * Keeps a recycle bin of deleted ImgDaoEntity records as one Gson JSON array under the sp_recycler
 * key in SharedPreferencesHelper. Every change reads the whole list, edits the copy and writes it
 * all back, and the class-level synchronized methods keep these read-modify-write steps from
 * interleaving within the process. Newly deleted entries go to the front with a delDate stamp, and
 * checkExpireToDel later purges entries older than 93 days together with their image files.
 */
package com.teltedor.gkscan.helper;

import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclerHelper {
    public static final String SP_RECYCLER = "sp_recycler";
    public static synchronized List<ImgDaoEntity> getRecyclerList(){
           List<ImgDaoEntity> mRecyclerList = new ArrayList<>();
        // The empty-string default makes Gson return null for a missing key, which leaves the
        // fresh list empty; callers get a mutable list of their own.
        String initJson = (String) SharedPreferencesHelper.getInstance().get(SP_RECYCLER,"");
        Type listType = new TypeToken<List<ImgDaoEntity>>(){}.getType();
        List<ImgDaoEntity> tempList = new Gson().fromJson(initJson,listType);
        if (tempList != null)mRecyclerList.addAll(tempList);
        return mRecyclerList;
    }

    public static synchronized void saveRecyclerList(List<ImgDaoEntity> mRecyclerList){
        SharedPreferencesHelper.getInstance().put(SP_RECYCLER,new Gson().toJson(mRecyclerList));

    }

    public static synchronized void delToRecycler(ImgDaoEntity imgDaoEntity){
        List<ImgDaoEntity> mRecyclerList = getRecyclerList();
        // Stamped with the current time and inserted at index 0 so the list stays newest first; no
        // duplicate check is made.
        imgDaoEntity.setDelDate(System.currentTimeMillis());
        mRecyclerList.add(0,imgDaoEntity);
        saveRecyclerList(mRecyclerList);
    }

    public static synchronized void delAllToRecycler(List<ImgDaoEntity> imgDaoEntityList){
        List<ImgDaoEntity> mRecyclerList = getRecyclerList();
        // One timestamp for the whole batch so its entries expire together; the batch keeps its
        // own order at the front of the list.
        long delDate = System.currentTimeMillis();
        for (ImgDaoEntity imgDaoEntity:imgDaoEntityList) {
            if (imgDaoEntity!=null){
                imgDaoEntity.setDelDate(delDate);
            }
        }
        mRecyclerList.addAll(0,imgDaoEntityList);
        saveRecyclerList(mRecyclerList);
    }

    public static synchronized ImgDaoEntity delFromRecycler(ImgDaoEntity imgDaoEntity){
        List<ImgDaoEntity> mRecyclerList = getRecyclerList();
        // Removal relies on ImgDaoEntity.equals; with no match the list is written back unchanged,
        // and the argument is returned as given.
        mRecyclerList.remove(imgDaoEntity);
        saveRecyclerList(mRecyclerList);
        return imgDaoEntity;
    }

    public static synchronized List<ImgDaoEntity> delAllFromRecycler(List<ImgDaoEntity> imgDaoEntityList){
        if (imgDaoEntityList == null){
            return new ArrayList<ImgDaoEntity>();
        }
        List<ImgDaoEntity> mRecyclerList = getRecyclerList();
        // Matching is by createDate, not identity: every stored entry whose createDate equals one
        // in the argument is removed. For example, arguments created at 100 and 200 remove all
        // stored entries with either date.
        List<Long> timelst = new ArrayList<>();

        for (ImgDaoEntity imgDaoEntity:imgDaoEntityList) {
            if (imgDaoEntity!=null){
                timelst.add(imgDaoEntity.getCreateDate());
            }
        }

        Iterator<ImgDaoEntity> iterator = mRecyclerList.iterator();
        while (iterator.hasNext()){
            ImgDaoEntity tempImg = iterator.next();
           if (tempImg != null &&  timelst.contains(tempImg.getCreateDate())){
                  iterator.remove();
           }
        }
        saveRecyclerList(mRecyclerList);
        return imgDaoEntityList;
    }

    public static synchronized void clear(){
        // Writes an empty string rather than removing the key, which getRecyclerList reads back as
        // an empty list.
        SharedPreferencesHelper.getInstance().put(SP_RECYCLER,"");
    }

    public static synchronized void checkExpireToDel(){
        // Captured on the calling thread before scheduling, so every entry is compared against the
        // same instant.
        final long timeNow = System.currentTimeMillis();
         Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {

                // Iterates a private snapshot, so delFromRecycler's rewrites of the stored list do
                // not shift this loop; each expired entry costs one full read and write of the
                // preferences.
                List<ImgDaoEntity> mRecyclerList = getRecyclerList();
                for (int i = 0; i < mRecyclerList.size(); i++) {
                    ImgDaoEntity imgDaoEntity = mRecyclerList.get(i);
                    // 86400000 ms is one day, so the window is 93 days: an entry deleted at time T
                    // is purged once timeNow reaches T + 8035200000.
                    if (imgDaoEntity.getDelDate()+86400000L*93<=timeNow){
                        delFromRecycler(imgDaoEntity);
                        FileUtils.deleteFile(imgDaoEntity.getSignImgPath());
                        FileUtils.deleteFile(imgDaoEntity.getResultPath());
                        FileUtils.deleteFile(imgDaoEntity.getSrcPath());
                        FileUtils.deleteFile(imgDaoEntity.getThumbCropPath());
                        FileUtils.deleteFile(imgDaoEntity.getSignMaskImgPath());
                    }
                }
                // The emitted value only signals completion; the consumer on the main thread
                // ignores it.
                e.onNext(1);
            }
        }).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
            }
        });
    }
}
