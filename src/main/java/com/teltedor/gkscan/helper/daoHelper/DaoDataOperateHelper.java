/*
 * Keeps one shared cache each of folder, project and image rows, keyed by row id, so that callers
 * reading through this helper get the same object other callers are changing. Reads look in the
 * cache and fall back to a single-row query through DaoHelper, then store what they find; writes
 * go to the database first and then refresh the cached object. Folders hold ordered lists of child
 * folder ids and project ids, and projects hold ordered lists of image ids; the create, delete,
 * copy and move methods keep those lists and the parent ids in step. A tag index maps each tag
 * name to the projects that carry it, with untagged projects under the unfiled label; loadImgProj
 * rebuilds it and reviewTag patches it. Subtree and image-list deletes, image file removal and the
 * check tasks run on a three-thread pool, and the two background deletes post a
 * ScanLocalImgUseSpaceEntity event when they finish.
 */
package com.teltedor.gkscan.helper.daoHelper;

import android.text.TextUtils;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.EventBusEntity.ScanLocalImgUseSpaceEntity;
import com.teltedor.gkscan.model.entity.TagEntity;
import com.teltedor.gkscan.netNew.youtu.cardOcrEntity.NormalCardItemEntity;
import com.teltedor.gkscan.utils.DeviceUtils;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.utils.LogUtils;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理多线程操作 dao 表中的数据，保证得到的项目都是最新的实体
 * <p>
 * 因为dao获取的是不同的实体，必须要保证修改某一个项目的时候，另外一个地方获取到的也是最新项目，所以需要用map来控制操作的实体。
 * <p>
 * 所有的操作都要走DaoDataOperateHelper类
 */
public class DaoDataOperateHelper {

    /**
     * SharedPreferences key read and written by hasUsed; it is only ever set to true in this
     * class.
     */
    public static final String DATA_DAO_DIRTY = "data_dao_dirty";           //本地数据库是否被修改

    /**
     * Fixed id of the root folder; getMainFloder looks it up by this id and creates the row when
     * it is missing.
     */
    public static final Long MAIN_FLODER = 1l;                                //主文件夹 "全部项目"

    /**
     * Parent id given to the root folder; createFloder skips updating a parent when it is given
     * this value, because no folder row has this id.
     */
    public static final Long MAIN_FLODER_PARENT = -1l;                        //主文件夹的父文件夹id

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * helper.
     */
    private static volatile DaoDataOperateHelper instance = null;
    ExecutorService mThreadPool;
    private DaoHelper mDaoHelper;
    /**
     * Row caches keyed by id. Their values are the objects returned to callers, so changing a
     * returned entity changes the cached one before any update call writes it.
     */
    private Map<Long, FloderDaoEntity> mFloderMap;
    private Map<Long, ImgProjDaoEntity> mImgProjMap;
    private Map<Long, ImgDaoEntity> mImgMap;
    /**
     * Tag name to the projects carrying it. A value may be null (set by loadImgProj for a tag no
     * project has) or an empty list (set by addTag); getTagList counts both as zero.
     */
    private Map<String, List<ImgProjDaoEntity>> mTagCountMap;

    /**
     * 标签数组
     */
    private String[] mTags;
    /**
     * Key in mTagCountMap for projects with an empty tag list; getTagList always reports it first.
     */
    private String mTagUnfiled;
    private String mTagAll;
    /**
     * Orders TagEntity by count, highest first. Ties compare equal, and Collections.sort is
     * stable, so equal counts keep the map's iteration order: counts 5, 2, 5 sort to 5, 5, 2.
     */
    private Comparator mTagComparator;

    /**
     * Double-checked locking. The first call runs the constructor, which reads the application
     * context and TagsManager, so both must be ready by then.
     */
    public static DaoDataOperateHelper getInstance() {
        if (instance == null) {
            synchronized (DaoDataOperateHelper.class) {
                if (instance == null) {
                    instance = new DaoDataOperateHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Single listener; bindTagView replaces it and refresfTagView notifies it.
     */
    TagShowView mTagShowView;

    /**
     * Builds empty caches; nothing is read from the database until loadData or a lookup by id.
     */
    private DaoDataOperateHelper() {
        if (DeviceUtils.isChinese(GKAppLication.getAppContext())) {
            mTagUnfiled = GKAppLication.getAppContext().getString(R.string.unfiled_cn);
            mTagAll = GKAppLication.getAppContext().getString(R.string.allProj_cn);
        } else {
            mTagUnfiled = GKAppLication.getAppContext().getString(R.string.unfiled_cn);
            mTagAll = GKAppLication.getAppContext().getString(R.string.allProj_en);
        }
        mDaoHelper = DaoHelper.getInstance();
        // Deletes of folder contents and projects, and the check tasks, run here, so up to three
        // of them can run at the same time as the caller, so the caches are synchronized maps.
        mThreadPool = Executors.newFixedThreadPool(3);
        mFloderMap = Collections.synchronizedMap(new HashMap<Long, FloderDaoEntity>());
        mImgProjMap = Collections.synchronizedMap(new HashMap<Long, ImgProjDaoEntity>());
        mImgMap = Collections.synchronizedMap(new HashMap<Long, ImgDaoEntity>());
        mTagCountMap = Collections.synchronizedMap(new HashMap<String, List<ImgProjDaoEntity>>());
        // Seeds the unfiled key so getTagList has an entry before loadData; loadImgProj clears it
        // and adds it back only when an untagged project is found.
        mTagCountMap.put(mTagUnfiled, new ArrayList<ImgProjDaoEntity>());
        // Snapshot of known tag names; only refresfTagData and delTag read it again.
        mTags = TagsManager.getInstance(GKAppLication.getAppContext()).getTags();
        mTagComparator = (Comparator<TagEntity>) (o1, o2) -> {
            if (o1.count > o2.count) {
                return -1;
            } else if (o1.count == o2.count) {
                return 0;
            } else {
                return 1;
            }
        };
    }

    /**
     * Empties all four in-memory maps, calls DaoHelper.clearAll and then FileUtils.cleanFloder on
     * five storage paths. The tag index is left without the unfiled key, so getTagList then
     * reports zero unfiled projects.
     */
    public void clearAll() {
        mFloderMap.clear();
        mImgMap.clear();
        mImgProjMap.clear();
        mTagCountMap.clear();
        mDaoHelper.clearAll();

        FileUtils.cleanFloder(FileUtils.InnerPath);
        FileUtils.cleanFloder(FileUtils.Path_Share);
        FileUtils.cleanFloder(FileUtils.Path);
        FileUtils.cleanFloder(FileUtils.Path_Temp);
        FileUtils.cleanFloder(FileUtils.Path_Sign);
    }

    /**
     * Once the stored flag is true it is returned without looking at the caches. Otherwise it
     * becomes true, and is stored, when the cache holds more than one folder or any project or
     * image. Example: only the root folder cached gives size 1 and false.
     */
    public boolean hasUsed() {
        boolean hasUsed = (Boolean) SharedPreferencesHelper.getInstance().get(DATA_DAO_DIRTY, false);
        if ((!hasUsed) && (mFloderMap.size() > 1 || mImgMap.size() > 0 || mImgProjMap.size() > 0)) {
            hasUsed = true;
            SharedPreferencesHelper.getInstance().put(DATA_DAO_DIRTY, hasUsed);
        }
        return hasUsed;
    }

    /**
     * 加载缓存.
     */
    public void loadData() {
        // Each loader clears its map before filling it, so calling loadData again replaces the
        // cached objects, and entities held from before no longer share state with the cache.
        loadFloder();
        loadImgProj();
        loadImg();
    }


    /**
     * Replaces the folder cache with every folder row; null entries are skipped.
     */
    private void loadFloder() {
        mFloderMap.clear();
        List<FloderDaoEntity> allFloder = querryAllFloder();
        for (FloderDaoEntity entity : allFloder) {
            if (entity == null) {
                continue;
            }
            mFloderMap.put(entity.getId(), entity);
        }
    }

    /**
     * Rebuilds the project cache and the tag index together. Every name in mTags gets a key, null
     * at first, so unused tags still show with count 0; only tags listed in mTags are indexed
     * here. Example: mTags [A, B] and a project tagged [B, C] lands only in B's list; a project
     * with no tags lands under unfiled.
     */
    private void loadImgProj() {
        mImgProjMap.clear();
        // This also drops the unfiled key; it is re-created lazily when the first untagged project
        // appears.
        mTagCountMap.clear();
        for (int i = 0; i < mTags.length; i++) {
            mTagCountMap.put(mTags[i], null);
        }
        List<ImgProjDaoEntity> allImgProj = querryAllImgProj();
        for (ImgProjDaoEntity entity : allImgProj) {
            if (entity == null) {
                continue;
            }
            mImgProjMap.put(entity.getId(), entity);
            // Requires getTagList to be non-null for every project row.
            if (entity.getTagList().size() <= 0) {
                List<ImgProjDaoEntity> value = mTagCountMap.get(mTagUnfiled);
                if (value == null) {
                    value = new ArrayList<>();
                    value.add(entity);
                    mTagCountMap.put(mTagUnfiled, value);
                } else {
                    // The contains check, which uses the entity's equals, keeps one entry per
                    // project in each list.
                    if (!value.contains(entity)) value.add(entity);
                }
                continue;
            }
            // Loops over the known tags rather than the project's own tags, which is why unknown
            // tags are left out.
            for (String tag : mTags) {
                if (entity.getTagList().contains(tag)) {
                    List<ImgProjDaoEntity> value = mTagCountMap.get(tag);
                    if (value == null) {
                        value = new ArrayList<>();
                        value.add(entity);
                        mTagCountMap.put(tag, value);
                    } else {
                        if (!value.contains(entity)) value.add(entity);
                    }
                }
            }
        }
    }

    /**
     * Replaces the image cache with every image row; null entries are skipped.
     */
    private void loadImg() {
        mImgMap.clear();
        List<ImgDaoEntity> allImg = querryAllImg();
        for (ImgDaoEntity entity : allImg) {
            if (entity == null) {
                continue;
            }
            mImgMap.put(entity.getId(), entity);
        }
    }

    public DaoHelper getDaoHelper() {
        return mDaoHelper;
    }

    /**
     * Builds counts from the index, with a null list counting as zero. Unfiled is kept out of the
     * sort and inserted at index 0. Example: A has 3, B is null, unfiled has 4, giving [unfiled 4,
     * A 3, B 0].
     */
    public List<TagEntity> getTagList() {
        List<TagEntity> tagEntities = new ArrayList<>();
        List<ImgProjDaoEntity> unfliedTag = mTagCountMap.get(mTagUnfiled);
        if (unfliedTag == null) {
            unfliedTag = new ArrayList<>();
        }
        for (Map.Entry<String, List<ImgProjDaoEntity>> entry : mTagCountMap.entrySet()) {
            if (!entry.getKey().equals(mTagUnfiled)) {
                tagEntities.add(new TagEntity(entry.getKey(), entry.getValue() == null ? 0 : entry.getValue().size()));
            }
        }
        Collections.sort(tagEntities, mTagComparator);
        tagEntities.add(0, new TagEntity(mTagUnfiled, unfliedTag.size()));
        return tagEntities;
    }

    /**
     * Returns the live list from the index, so changing it changes the counts; null for a tag with
     * no projects after loadImgProj or for an unknown tag.
     */
    public List<ImgProjDaoEntity> findTagList(String tag) {
        return mTagCountMap.get(tag);
    }

    public void bindTagView(TagShowView mTagShowView) {
        this.mTagShowView = mTagShowView;
    }

    /**
     * Only notifies the bound view; call refresfTagData first when the counts must be rebuilt.
     */
    public void refresfTagView() {
        if (mTagShowView != null) {
            mTagShowView.tagRefreshed();
        }
    }

    /**
     * Re-reads tag names, then rebuilds the index from the database through loadImgProj, which
     * also replaces the cached project objects.
     */
    public void refresfTagData() {
        mTags = TagsManager.getInstance(GKAppLication.getAppContext()).getTags();
        loadImgProj();
    }

    public interface TagShowView {
        void tagRefreshed();
    }

    /**
     * An existing key is left as is so its projects stay indexed. mTags is not changed, so the
     * next loadImgProj keeps this key only if TagsManager lists the tag.
     */
    public void addTag(String tag) {
        if (!mTagCountMap.containsKey(tag)) {
            mTagCountMap.put(tag, new ArrayList<>());
        }
    }

    /**
     * Drops only the index entry; projects keep the name in their own tag lists.
     */
    public void removeTag(String tag) {
        mTagCountMap.remove(tag);
    }

    /**
     * Removes the project from every list, unfiled included, without indexing it again.
     */
    public void delFromTagMap(ImgProjDaoEntity entity) {
        if (entity == null) {
            return;
        }
        for (Map.Entry<String, List<ImgProjDaoEntity>> entry : mTagCountMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(entity)) {
                entry.getValue().remove(entity);
            }
        }
    }

    /**
     * First removes the project from every list, then, unless del is true, adds it under each of
     * its current tags, creating lists for new names, or under unfiled when it has none. Example:
     * tags changing from [A] to [B] moves it from A's list to B's.
     */
    public void reviewTag(boolean del, ImgProjDaoEntity entity) {
        if (entity == null) {
            return;
        }
        for (Map.Entry<String, List<ImgProjDaoEntity>> entry : mTagCountMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue().contains(entity)) {
                entry.getValue().remove(entity);
            }
        }
        if (del) {
            return;
        }
        List<String> tagList = entity.getTagList();
        // Unlike loadImgProj, any tag name is indexed here, even one missing from mTags.
        if (tagList.size() > 0) {
            for (String tag : tagList) {
                List<ImgProjDaoEntity> list = mTagCountMap.get(tag);
                if (list != null) {
                    // No contains check is needed, since the loop above already removed this
                    // project from every list.
                    list.add(entity);
                } else {
                    list = new ArrayList<>();
                    list.add(entity);
                    mTagCountMap.put(tag, list);
                }
            }
        } else {
            List<ImgProjDaoEntity> list = mTagCountMap.get(mTagUnfiled);
            if (list == null) {
                list = new ArrayList<>();
                list.add(entity);
                mTagCountMap.put(mTagUnfiled, list);
            } else {
                if (!list.contains(entity)) {
                    list.add(entity);
                }
            }
        }
    }

    /**
     * Re-reads tag names and rebuilds the index, then removes the tag from each cached project
     * that carries it and saves that project. The loop runs over the objects loadImgProj just
     * loaded, so earlier cached objects are not the ones changed.
     */
    public void delTag(String tag) {
        mTags = TagsManager.getInstance(GKAppLication.getAppContext()).getTags();
        loadImgProj();
        for (ImgProjDaoEntity entity : mImgProjMap.values()) {
            if (entity.getTagList() != null && entity.getTagList().contains(tag)) {
                entity.getTagList().remove(tag);
                updateImgProj(entity);
            }
        }
    }

    /**
     * 检查此文件夹之下是否有相同的name的文件夹
     *
     * @param fatherFolder 父文件夹
     * @param name         名字
     * @return true 有同名文件夹    false 无同名文件夹
     */
    public boolean hasSameNameFloder(FloderDaoEntity fatherFolder, String name) {
        // A null parent or an empty name returns false without any lookup.
        if (fatherFolder == null || TextUtils.isEmpty(name)) return false;
        List<FloderDaoEntity> items = getFloderList(fatherFolder.getChildFloderList());
        for (FloderDaoEntity entity : items) {
            // Plain equals, so the match is exact and case-sensitive.
            if (entity.getTitle().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据id列表获取文件夹
     */
    public ArrayList<FloderDaoEntity> getFloderList(List<Long> idList) {
        ArrayList<FloderDaoEntity> floders = new ArrayList<>();
        if (idList == null) {
            return floders;
        }
        for (Long aLong : idList) {
            floders.add(querryFloderByID(aLong));
        }
        return floders;
    }

    /**
     * Stamps the update time and writes the row. If a different object with the same id is cached,
     * updata copies the fields into it so holders of the cached object see the change; if none is
     * cached, the passed object becomes the cached one.
     */
    public void updateFloder(FloderDaoEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setUpdateDate(System.currentTimeMillis());
        this.mDaoHelper.updateFloderDao(entity);
        FloderDaoEntity entityGet = mFloderMap.get(entity.getId());
        if (entityGet == null) {
            mFloderMap.put(entity.getId(), entity);
        } else {
            entityGet.updata(entity);
        }
    }

    /**
     * 查询一个文件夹的直接子文件夹
     */
    public List<FloderDaoEntity> querryChildFloder(FloderDaoEntity floder) {
        List<FloderDaoEntity> childFloderList = new ArrayList<>();
        if (floder == null || floder.getChildFloderList() == null) {
            return childFloderList;
        }
        List<FloderDaoEntity> items = getFloderItems(floder.getChildFloderList());
        childFloderList.addAll(items);
        return childFloderList;
    }

    /**
     * 根据id列表获取文件夹
     */
    public ArrayList<FloderDaoEntity> getFloderItems(List<Long> idList) {
        ArrayList<FloderDaoEntity> floders = new ArrayList<>();
        if (idList == null || idList.size() <= 0) {
            return floders;
        }
        for (int i = 0; i < idList.size(); i++) {
            FloderDaoEntity entity = querryFloderByID(idList.get(i));
            floders.add(entity);
        }
        return floders;
    }

    /**
     * Looks up the root by MAIN_FLODER; when absent, builds it with the allProj title,
     * MAIN_FLODER_PARENT as parent and empty lists, inserts it and caches it.
     */
    public FloderDaoEntity getMainFloder() {
        FloderDaoEntity mainFloder = querryFloderByID(MAIN_FLODER);
        if (mainFloder == null) {
            long nTime = System.currentTimeMillis();
            mainFloder = new FloderDaoEntity(DaoDataOperateHelper.MAIN_FLODER,
                    DaoDataOperateHelper.MAIN_FLODER_PARENT,
                    GKAppLication.getAppContext().getString(R.string.allProj),
                    false,
                    nTime,
                    nTime,
                    new ArrayList<>(),
                    new ArrayList<>());
            // The id returned by the insert replaces the preset one, and the root is cached under
            // that returned id.
            long id = mDaoHelper.insertToFloderDao(mainFloder);
            mainFloder.setId(id);
            mFloderMap.put(mainFloder.getId(), mainFloder);
        }
        return mainFloder;
    }

    /**
     * Batch write that leaves the caches alone, so entities already cached keep their old state
     * until loadData reloads them.
     */
    public void insertOrReplaceInTxToFloderDao(List<FloderDaoEntity> entityAry) {
        this.mDaoHelper.insertOrReplaceInTxToFloderDao(entityAry);
    }

    /**
     * Inserts the row and, unless the parent id is MAIN_FLODER_PARENT, puts the new id first in
     * the parent's child list and saves the parent, so new folders list first.
     */
    public FloderDaoEntity createFloder(String title, long parentFloderId, long createDate, long updateDate) {
        FloderDaoEntity floder = new FloderDaoEntity(null,
                parentFloderId,
                title,
                false,
                createDate,
                updateDate,
                new ArrayList<>(),
                new ArrayList<>());
        long id = mDaoHelper.insertToFloderDao(floder);
        floder.setId(id);
        if (parentFloderId != DaoDataOperateHelper.MAIN_FLODER_PARENT) {
            FloderDaoEntity parentEntity = querryFloderByID(parentFloderId);
            parentEntity.getChildFloderList().add(0, id);
            // querryFloderByID returns the same cached object as parentEntity, so the list change
            // above is what gets written.
            updateFloder(querryFloderByID(parentFloderId));
        }
        mFloderMap.put(floder.getId(), floder);
        return floder;
    }

    /**
     * Deletes the row, detaches the id from the parent and drops it from the cache, then deletes
     * the subtree. With inBackground true this returns before the descendants are gone and the
     * event is posted afterwards; otherwise the subtree is deleted on the calling thread and no
     * event is posted.
     */
    public void delFloder(FloderDaoEntity entity, boolean inBackground) {
        if (entity == null) {
            return;
        }
        this.mDaoHelper.deleteFromFloderDao(entity);
        FloderDaoEntity parentEntity = querryFloderByID(entity.getParentFloderId());
        if (parentEntity != null) {
            // The id is removed by value, not used as an index, because it is boxed to Long and
            // List.remove(Object) is chosen.
            parentEntity.getChildFloderList().remove(entity.getId());
            updateFloder(parentEntity);
        }
        mFloderMap.remove(entity.getId());

        if (inBackground) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    delChildFloder(entity);
                    EventBus.getDefault().post(new ScanLocalImgUseSpaceEntity());
                }
            });
        } else {
            delChildFloder(entity);
        }
        mFloderMap.remove(entity);
    }

    /**
     * 彻底删除子文件夹
     */
    private void delChildFloder(FloderDaoEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.getChildFloderList() != null && entity.getChildFloderList().size() > 0) {
            List<FloderDaoEntity> floderList = getFloderList(entity.getChildFloderList());
            for (FloderDaoEntity floder : floderList) {
                delChildFloder(floder);
                this.mDaoHelper.deleteFromFloderDao(floder);
                mFloderMap.remove(floder.getId());
            }
        }

        //获取项目
        ArrayList<ImgProjDaoEntity> projList = getImgProjItems(entity.getImgProjList());
        for (ImgProjDaoEntity proj : projList) {
            ArrayList<ImgDaoEntity> imgList = getProjImg(proj);
            for (ImgDaoEntity imgEntity : imgList) {
                if (imgEntity == null) {
                    continue;
                }
                // True also removes the image id from the project and saves the project, just
                // before that project's row is deleted below.
                delImg(imgEntity, true);
            }
            this.mDaoHelper.deleteFromImgProjDao(proj);
            mImgProjMap.remove(proj.getId());
            reviewTag(true, proj);
        }
    }

    /**
     * Cache first, then the database; the first matching row is cached. Returns null when no row
     * has this id.
     */
    public FloderDaoEntity querryFloderByID(Long id) {
        FloderDaoEntity floder = mFloderMap.get(id);
        if (floder == null) {
            List<FloderDaoEntity> querryDatas = this.mDaoHelper.querryByIDFromFloderDao(id);
            if (querryDatas.size() > 0) {
                floder = querryDatas.get(0);
                mFloderMap.put(floder.getId(), floder);
            }
        }
        return floder;
    }

    /**
     * Reads straight from the database, so the objects returned are not the cached ones.
     */
    public List<FloderDaoEntity> querryAllFloder() {
        List<FloderDaoEntity> result = this.mDaoHelper.querryAllFromFloderDao();
        return result;
    }

    /**
     * 根据id列表获取项目
     */
    public ArrayList<ImgProjDaoEntity> getImgProjItems(List<Long> idList) {
        ArrayList<ImgProjDaoEntity> projList = new ArrayList<>();
        if (idList == null || idList.size() <= 0) {
            return projList;
        }
        for (int i = 0; i < idList.size(); i++) {
            ImgProjDaoEntity entity = querryImgProjByID(idList.get(i));
            projList.add(entity);
        }
        return projList;
    }

    /**
     * Inserts, caches and indexes the project's tags. The id is not added to the parent folder's
     * project list; callers must do that, as copyImgProjDaoEntity does.
     */
    public ImgProjDaoEntity createImgProj(long parentFloderId,
                                          String title,
                                          boolean needOCR,
                                          Long createDate,
                                          Long updateDate,
                                          List<String> tag,
                                          List<Long> imgList) {
        ImgProjDaoEntity imgProjEntity = new ImgProjDaoEntity(null,
                parentFloderId,
                title,
                needOCR,
                createDate,
                updateDate,
                tag,
                imgList);
        Long id = mDaoHelper.insertToImgProjDao(imgProjEntity);
        imgProjEntity.setId(id);
        mImgProjMap.put(id, imgProjEntity);

        reviewTag(false, imgProjEntity);
        return imgProjEntity;
    }

    /**
     * Batch write that leaves the caches and tag index alone.
     */
    public void insertOrReplaceInTxToImgProjDao(List<ImgProjDaoEntity> entityAry) {
        this.mDaoHelper.insertOrReplaceInTxToImgProjDao(entityAry);
    }

    /**
     * Same insert, cache and tag indexing as above for an already built entity; null returns null.
     */
    public ImgProjDaoEntity createImgProj(ImgProjDaoEntity projDaoEntity) {
        if (projDaoEntity == null) {
            return null;
        }
        long id = mDaoHelper.insertToImgProjDao(projDaoEntity);
        projDaoEntity.setId(id);
        mImgProjMap.put(id, projDaoEntity);
        reviewTag(false, projDaoEntity);

        LogUtils.e("mImgProjMap", "createImgProj --- " + mImgProjMap.size());
        return projDaoEntity;
    }

    /**
     * Deletes the row and detaches it from its folder, then on the pool moves each image to the
     * recycler and posts the space event. The cache and tag index are cleared at once, while the
     * pool task reads the image list after this method has returned.
     */
    public void delImgProj(ImgProjDaoEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity == null) {
            return;
        }
        this.mDaoHelper.deleteFromImgProjDao(entity);
        FloderDaoEntity parentFloder = querryFloderByID(entity.getParentFloderId());
        if (parentFloder != null) {
            parentFloder.getImgProjList().remove(entity.getId());
            updateFloder(parentFloder);
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImgDaoEntity> imgDashView = getProjImg(entity);
                for (ImgDaoEntity imgEntity : imgDashView) {
                    if (imgEntity == null) continue;
                    // False because the project row is already deleted, so its image list need not
                    // be saved.
                    delImg(imgEntity, false);
                }
                EventBus.getDefault().post(new ScanLocalImgUseSpaceEntity());
            }
        });
        mImgProjMap.remove(entity.getId());
        reviewTag(true, entity);
    }

    /**
     * Stamps the update time, writes the row, caches this object under its id and re-indexes its
     * tags.
     */
    public void updateImgProj(ImgProjDaoEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setUpdateDate(System.currentTimeMillis());
        this.mDaoHelper.updateImgProjDao(entity);
        mImgProjMap.remove(entity);
        mImgProjMap.put(entity.getId(), entity);

        reviewTag(false, entity);
    }

    public List<ImgProjDaoEntity> querryAllImgProj() {
        return DaoHelper.getInstance().querryAllFromImgProjDao();
    }

    /**
     * 查询文件夹下所有项目
     */
    public List<ImgProjDaoEntity> querryAllChildImgProj(FloderDaoEntity floder) {
        List<ImgProjDaoEntity> items = new ArrayList<>();
        if (floder == null) {
            return items;
        }
        ArrayList<ImgProjDaoEntity> currentDataAry = getImgProjItems(floder.getImgProjList());
        items.addAll(currentDataAry);
        List<Long> childList = floder.getChildFloderList();
        if (childList != null && childList.size() > 0) {
            for (Long item : childList) {
                FloderDaoEntity entity = querryFloderByID(item);
                items.addAll(querryAllChildImgProj(entity));
            }
        }
        return items;
    }

    /**
     * 获取文件夹下直接子项目
     */
    public List<ImgProjDaoEntity> querryChildImgProj(FloderDaoEntity floder) {
        List<ImgProjDaoEntity> items = new ArrayList<>();
        if (floder == null) {
            return items;
        }
        ArrayList<ImgProjDaoEntity> childItemList = getImgProjItems(floder.getImgProjList());
        items.addAll(childItemList);
        return items;
    }

    /**
     * 获取项目下的图片
     */
    public synchronized ArrayList<ImgDaoEntity> querryChildImg(ImgProjDaoEntity parentProj) {
        return getProjImg(parentProj);
    }

    /**
     * The row found in the database is cached under the requested id.
     */
    public synchronized ImgProjDaoEntity querryImgProjByID(Long id) {
        ImgProjDaoEntity entity = mImgProjMap.get(id);
        if (entity == null) {
            List<ImgProjDaoEntity> querryData = this.mDaoHelper.querryByIDFromImgProjDao(id);
            if (querryData != null && querryData.size() > 0) {
                entity = querryData.get(0);
                mImgProjMap.put(id, entity);
            }
        }
        return entity;
    }

    /**
     * Resolves image ids in order; a null id or a missing row adds null, which is why callers such
     * as delChildFloder, delImgProj and copyImgProjDaoEntity skip nulls.
     */
    public synchronized ArrayList<ImgDaoEntity> getProjImg(ImgProjDaoEntity projDaoEntity) {
        ArrayList<ImgDaoEntity> imgList = new ArrayList<>();
        if (projDaoEntity != null) {
            for (Long imgId : projDaoEntity.getImgList()) {
                imgList.add(querryImgByID(imgId));
            }
        }
        return imgList;
    }

    /**
     * Same exact-title check as hasSameNameFloder, over the folder's direct projects.
     */
    public boolean hasSameNameImgProj(FloderDaoEntity fatherFolder, String name) {
        if (fatherFolder == null || TextUtils.isEmpty(name)) return false;
        List<ImgProjDaoEntity> items = getImgProjItems(fatherFolder.getImgProjList());
        for (ImgProjDaoEntity entity : items) {
            if (entity.getTitle().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 复制新的项目.
     */
    public ImgProjDaoEntity copyImgProjDaoEntity(Long toFloderId, ImgProjDaoEntity src) {
        if (src == null) {
            return null;
        }
        long newTime = System.currentTimeMillis();
        ImgProjDaoEntity dest = new ImgProjDaoEntity();
        dest.setId(null);
        dest.setUpdateDate(newTime);
        dest.setTitle(src.getTitle());
        dest.setParentFloderId(toFloderId);
        dest.setCreateDate(src.getCreateDate());
        // ArrayList.addAll throws on a null tag list; the catch then leaves the copy's tag list
        // unset.
        try {
            List<String> list = new ArrayList<>();
            list.addAll(src.getTagList());
            dest.setTagList(list);
        } catch (Exception e) {
            //没有标签
        }
        dest.setImgList(new ArrayList<>());
        dest.setUpdateDate(newTime);
        // The row must exist first so each copied image can take the new project id as its parent.
        dest = createImgProj(dest);
        ArrayList<ImgDaoEntity> imgDaoEntities = getProjImg(src);
        for (ImgDaoEntity imgDaoEntity : imgDaoEntities) {
            if (imgDaoEntity == null) continue;
            ImgDaoEntity newImgDaoEntity = copyImgDaoEntity(dest.getId(), imgDaoEntity);
            dest.getImgList().add(newImgDaoEntity.getId());
        }
        // Persists the image ids added above, since copyImgDaoEntity does not touch the project.
        updateImgProj(dest);

        FloderDaoEntity entity = querryFloderByID(toFloderId);
        entity.getImgProjList().add(0, dest.getId());
        updateFloder(entity);

        return dest;
    }

    /**
     * 复制新的图片.
     */
    public ImgDaoEntity copyImgDaoEntity(Long toProjId, ImgDaoEntity src) {
        if (src == null) {
            return null;
        }
        Long newTime = System.currentTimeMillis();
        ImgDaoEntity target = new ImgDaoEntity();
        target.setId(null);
        target.setParentProjId(toProjId);
        target.setCreateDate(src.getCreateDate());
        target.setUpdateDate(newTime);
        target.setName(src.getName());
        target.setOcrStates(src.getOcrStates());
        target.setRemake(src.getRemake());
        target.setPoint(src.getPoint());
        target.setCardType(src.getCardType());
        target.setCardItemList(src.getCardItemList());
        target.setSrcPath(FileUtils.copyImageSameDir(src.getSrcPath(), newTime + "_src" + ".jpg"));
        target.setResultPath(FileUtils.copyImageSameDir(src.getResultPath(), newTime + "_crop" + ".jpg"));
        target.setSignImgPath(FileUtils.copyImageSameDir(src.getSignImgPath(), newTime + "_sign" + ".jpg"));
        target.setSignMaskImgPath(FileUtils.copySignImage(src.getSignMaskImgPath(), newTime + "_sign" + ".png"));
        return createImg(target);
    }

    /**
     * Builds the entity, inserts it and caches it under the returned id; the parent project's
     * image list is not updated here.
     */
    public ImgDaoEntity createImg(long parentProjId,
                                  boolean hadCrop,
                                  Long createData,
                                  Long updateData,
                                  String title,
                                  String markInfo,
                                  int ocrStates,
                                  String point,
                                  String cardType,
                                  String srcPath,
                                  String resultPath,
                                  String signImgPath,
                                  String signMaskImgPath,
                                  String cropPath,
                                  int cardNum,
                                  ArrayList<NormalCardItemEntity> normalCardItemEntities) {
        ImgDaoEntity imgEntity = new ImgDaoEntity(null,
                hadCrop,
                parentProjId,
                createData,
                updateData,
                title,
                markInfo,
                ocrStates,
                point,
                cardType,
                srcPath,
                resultPath,
                signImgPath,
                signMaskImgPath,
                cropPath,
                "",
                cardNum,
                normalCardItemEntities);
        Long id = this.mDaoHelper.insertToImgDao(imgEntity);
        imgEntity.setId(id);
        mImgMap.put(id, imgEntity);
        return imgEntity;
    }

    /**
     * Batch write that leaves the image cache alone.
     */
    public void insertOrReplaceInTxToImgDao(List<ImgDaoEntity> entityAry) {
        this.mDaoHelper.insertOrReplaceInTxToImgDao(entityAry);
    }

    /**
     * Insert-and-cache for an already built entity; copyImgDaoEntity ends here.
     */
    public ImgDaoEntity createImg(ImgDaoEntity imgDaoEntity) {
        Long id = this.mDaoHelper.insertToImgDao(imgDaoEntity);
        imgDaoEntity.setId(id);
        mImgMap.put(id, imgDaoEntity);
        return imgDaoEntity;
    }

    /**
     * Permanent delete. The image leaves the recycler, and its five files are deleted on a pool
     * thread. Its row went when it was moved to the recycler, and its id may belong to a newer
     * image now, so no row is deleted here. mImgMap is not touched.
     */
    public void realDelImgDaoEntity(ImgDaoEntity toImgDao) {
        RecyclerHelper.delFromRecycler(toImgDao);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(toImgDao.getSignImgPath());
                FileUtils.deleteFile(toImgDao.getResultPath());
                FileUtils.deleteFile(toImgDao.getSrcPath());
                FileUtils.deleteFile(toImgDao.getThumbCropPath());
                FileUtils.deleteFile(toImgDao.getSignMaskImgPath());
            }
        });
    }

    /**
     * Soft delete: optionally detaches the id from its project and saves it, then deletes the row,
     * hands the entity to the recycler, which keeps its files until realDelImgDaoEntity, and drops
     * it from the cache.
     */
    public void delImg(ImgDaoEntity imgDaoEntity, boolean entityRemove) {
        if (imgDaoEntity == null) {
            return;
        }
        if (entityRemove) {
            ImgProjDaoEntity parentEntity = querryImgProjByID(imgDaoEntity.getParentProjId());
            if (parentEntity != null && parentEntity.getImgList() != null) {
                // The id is boxed to Long, so this removes it by value rather than by index.
                parentEntity.getImgList().remove(imgDaoEntity.getId());
                updateImgProj(parentEntity);
            }
        }
        this.mDaoHelper.deleteFromImgDao(imgDaoEntity);
        RecyclerHelper.delToRecycler(imgDaoEntity);
        mImgMap.remove(imgDaoEntity.getId());
    }

    /**
     * Ignored when no cached or stored image has this id. After the write, the parent project is
     * saved through setImgProjUpDataTime; updateImgProj there stamps its own current time over the
     * one passed in.
     */
    public synchronized void updateImg(ImgDaoEntity imgDaoEntity) {
        if (imgDaoEntity == null) {
            return;
        }
        ImgDaoEntity entityGet = this.querryImgByID(imgDaoEntity.getId());
        if (entityGet == null) {
            return;
        }
        long nTime = System.currentTimeMillis();
        imgDaoEntity.setUpdateDate(new Long(nTime));
        this.mDaoHelper.updateImgDao(imgDaoEntity);
        if (imgDaoEntity.getParentProjId() != null) {
            setImgProjUpDataTime(imgDaoEntity.getParentProjId(), imgDaoEntity.getUpdateDate());
        }
        // The passed object replaces whatever was cached under this id.
        if (imgDaoEntity.getId() != null) {
            mImgMap.remove(imgDaoEntity.getId());
            mImgMap.put(imgDaoEntity.getId(), imgDaoEntity);
        }
    }

    /**
     * Same write as updateImg, without the existence check and without touching the parent
     * project.
     */
    public void updateImgNoUpdataProj(ImgDaoEntity imgDaoEntity) {
        if (imgDaoEntity == null) {
            return;
        }
        imgDaoEntity.setUpdateDate(System.currentTimeMillis());
        this.mDaoHelper.updateImgDao(imgDaoEntity);
        mImgMap.remove(imgDaoEntity.getId());
        mImgMap.put(imgDaoEntity.getId(), imgDaoEntity);
    }

    /**
     * Reads straight from the database, bypassing the cache.
     */
    public List<ImgDaoEntity> querryAllImg() {
        List<ImgDaoEntity> result = this.mDaoHelper.querryAllFromImgDao();
        return result;
    }

    /**
     * Null id returns null; otherwise cache first, then the database, caching the first row found.
     */
    public ImgDaoEntity querryImgByID(Long id) {
        if (id == null) {
            return null;
        }
        ImgDaoEntity entity = mImgMap.get(id);
        if (entity == null) {
            List<ImgDaoEntity> querryData = this.mDaoHelper.querryByIDFromImgDao(id);
            if (querryData.size() > 0) {
                entity = querryData.get(0);
                mImgMap.put(id, entity);
            }
        }
        return entity;
    }

    /**
     * A missing project is ignored.
     */
    public void setImgProjUpDataTime(long id, long time) {
        ImgProjDaoEntity targetProj = querryImgProjByID(id);
        if (targetProj != null) {
            targetProj.setUpdateDate(time);
            updateImgProj(targetProj);
        }
    }

    /**
     * 移动项目
     */
    public synchronized void moveImgProjToFloder(ImgProjDaoEntity srcEntity, FloderDaoEntity toFloder) {
        FloderDaoEntity srcFloder = querryFloderByID(srcEntity.getParentFloderId());
        List<Long> srcFloderChildItems = srcFloder.getImgProjList();
        srcFloderChildItems.remove(srcEntity.getId());
        updateFloder(srcFloder);
        srcEntity.setParentFloderId(toFloder.getId());
        updateImgProj(srcEntity);
        toFloder.getImgProjList().add(srcEntity.getId());
        updateFloder(toFloder);
    }

    /**
     * 移除文件夹中为null的id
     */
    public void checkFloder(Long id) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FloderDaoEntity floderDaoEntity = querryFloderByID(id);
                boolean isUpdata = false;
                Iterator<Long> iterator = floderDaoEntity.getChildFloderList().iterator();
                while (iterator.hasNext()) {
                    Long nextId = iterator.next();
                    if (nextId == null) {
                        iterator.remove();
                        isUpdata = true;
                    }
                }
                iterator = floderDaoEntity.getImgProjList().iterator();
                while (iterator.hasNext()) {
                    Long nextId = iterator.next();
                    if (nextId == null) {
                        iterator.remove();
                        isUpdata = true;
                    }
                }
                if (isUpdata) updateFloder(floderDaoEntity);
            }
        });
    }

    /**
     * 移除项目中为null的图片id，项目中没有图片时删除项目
     */
    public void checkProj(long id) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ImgProjDaoEntity imgProjDaoEntity = querryImgProjByID(id);
                List<Long> imgList = imgProjDaoEntity.getImgList();
                boolean isUpdata = false;
                Iterator<Long> iterator = imgList.iterator();
                while (iterator.hasNext()) {
                    Long nextId = iterator.next();
                    if (nextId == null) {
                        isUpdata = true;
                        iterator.remove();
                    }
                }
                if (imgList != null && imgList.size() > 0) {
                    if (isUpdata) {
                        imgProjDaoEntity.setImgList(imgList);
                        updateImgProj(imgProjDaoEntity);
                    }
                } else {
                    delImgProj(imgProjDaoEntity);
                }
            }
        });
    }

}
