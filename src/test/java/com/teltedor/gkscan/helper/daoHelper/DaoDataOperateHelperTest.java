/*
 * Drives DaoDataOperateHelper through folder nesting, adding pages and renaming, copying and
 * moving documents, deleting into the recycle bin and restoring, and tag counting. Each test
 * resets the app singletons, then opens its own GKOpenHelper on maindata_table.db. That session
 * has no identity scope, so every check through stored() reads the row written to the file rather
 * than an object the helper holds in memory. newDocument and addPage link children the way the app
 * does: create the row, add its id to the parent's list, then update the parent.
 */
package com.teltedor.gkscan.helper.daoHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.app.Constants;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.greendao.gen.DaoSession;
import com.teltedor.gkscan.helper.RecyclerHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.model.entity.TagEntity;
import com.teltedor.gkscan.utils.FileUtils;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Folders, documents and pages kept through DaoDataOperateHelper, checked against what a second
 * session reads from maindata_table.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoDataOperateHelperTest {

    /**
     * Obtained after the reset in setUp, so each test works on a fresh helper.
     */
    private DaoDataOperateHelper helper;
    private GKOpenHelper mStoredHelper;
    private DaoSession mStored;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        helper = DaoDataOperateHelper.getInstance();
        // Without an identity scope every load reads the row from the file.
        mStoredHelper = new GKOpenHelper(GKAppLication.getAppContext(), "maindata_table.db", null);
        mStored = new DaoMaster(mStoredHelper.getWritableDb()).newSession(IdentityScopeType.None);
    }

    @After
    public void tearDown() {
        // Closes only the verification connection opened in setUp.
        mStoredHelper.close();
    }

    @Test
    public void folderInsideFolderIsStoredUnderItsParent() {
        FloderDaoEntity main = helper.getMainFloder();
        long t = System.currentTimeMillis();
        // The parent is given by id. Its stored child list must gain the new id, which storedOuter
        // checks below.
        FloderDaoEntity outer = helper.createFloder("外层", main.getId(), t, t);
        FloderDaoEntity inner = helper.createFloder("内层", outer.getId(), t, t);

        // Only the direct child is expected. Inner was created under outer, and outer itself lives
        // under main.
        assertEquals(Collections.singletonList(inner), helper.querryChildFloder(outer));
        assertTrue(helper.hasSameNameFloder(outer, "内层"));
        FloderDaoEntity storedOuter = stored().getFloderDaoEntityDao().load(outer.getId());
        assertEquals(Collections.singletonList(inner.getId()), storedOuter.getChildFloderList());
        assertEquals(outer.getId(), stored().getFloderDaoEntityDao().load(inner.getId()).getParentFloderId());
    }

    @Test
    public void documentGetsPagesAndIsRenamed() throws Exception {
        // A fresh install, with only the main folder, is not yet used (the first-run guide shows).
        helper.getMainFloder();
        // The main folder alone does not count as use. Creating the first document flips hasUsed
        // to true.
        assertFalse(helper.hasUsed());
        ImgProjDaoEntity doc = newDocument(helper.getMainFloder(), "文档");
        assertTrue(helper.hasUsed());
        ImgDaoEntity first = addPage(doc, "p1");
        ImgDaoEntity second = addPage(doc, "p2");

        assertEquals(Arrays.asList(first, second), helper.getProjImg(doc));
        // The document's poster is taken from its first page's usefulImgWithThumb.
        assertEquals(first.getUsefulImgWithThumb(), doc.getPoster());

        doc.setTitle("改名");
        helper.updateImgProj(doc);
        ImgProjDaoEntity stored = stored().getImgProjDaoEntityDao().load(doc.getId());
        assertEquals("改名", stored.getTitle());
        // Renaming through updateImgProj keeps the page id list intact and in insertion order.
        assertEquals(Arrays.asList(first.getId(), second.getId()), stored.getImgList());
        assertTrue(helper.hasSameNameImgProj(helper.getMainFloder(), "改名"));
    }

    @Test
    public void documentMovesAndCopiesToAnotherFolder() throws Exception {
        FloderDaoEntity main = helper.getMainFloder();
        long t = System.currentTimeMillis();
        FloderDaoEntity target = helper.createFloder("目标", main.getId(), t, t);
        ImgProjDaoEntity doc = newDocument(main, "文档");
        ImgDaoEntity first = addPage(doc, "p1");
        ImgDaoEntity second = addPage(doc, "p2");
        // A page id without a row is passed over.
        doc.getImgList().add(9999L);
        helper.updateImgProj(doc);

        // The copy gets a new id and new page rows whose files are fresh copies with the same
        // bytes, each pointing at the copy. Because the 9999 entry is dropped, two ids are
        // expected, not three.
        ImgProjDaoEntity copy = helper.copyImgProjDaoEntity(target.getId(), doc);
        List<ImgDaoEntity> copiedPages = helper.getProjImg(copy);
        assertEquals(2, copiedPages.size());
        assertEquals(2, stored().getImgProjDaoEntityDao().load(copy.getId()).getImgList().size());
        for (int i = 0; i < 2; i++) {
            ImgDaoEntity src = i == 0 ? first : second;
            ImgDaoEntity dest = copiedPages.get(i);
            assertNotEquals(src.getSrcPath(), dest.getSrcPath());
            assertArrayEquals(bytes(src.getSrcPath()), bytes(dest.getSrcPath()));
            assertEquals(copy.getId(), dest.getParentProjId());
        }
        assertTrue(stored().getFloderDaoEntityDao().load(target.getId()).getImgProjList().contains(copy.getId()));

        // The copy was added first, so after the move target holds copy then doc: the move appends
        // doc at the end, and main loses it.
        helper.moveImgProjToFloder(doc, target);
        assertFalse(stored().getFloderDaoEntityDao().load(main.getId()).getImgProjList().contains(doc.getId()));
        assertEquals(Arrays.asList(copy.getId(), doc.getId()), stored().getFloderDaoEntityDao().load(target.getId()).getImgProjList());
        assertEquals(target.getId(), stored().getImgProjDaoEntityDao().load(doc.getId()).getParentFloderId());
    }

    @Test
    public void deletedPagesAndDocumentsGoToRecycleBinAndComeBack() throws Exception {
        FloderDaoEntity main = helper.getMainFloder();
        ImgProjDaoEntity doc = newDocument(main, "文档");
        ImgDaoEntity kept = addPage(doc, "p1");
        ImgDaoEntity deleted = addPage(doc, "p2");

        // With true, the page row is removed, its id leaves the document, and the page lands in
        // the recycle bin. Bin entries are identified here by create date.
        helper.delImg(deleted, true);
        assertEquals(Collections.singletonList(kept.getId()), stored().getImgProjDaoEntityDao().load(doc.getId()).getImgList());
        assertNull(stored().getImgDaoEntityDao().load(deleted.getId()));
        assertEquals(Collections.singletonList(deleted.getCreateDate()), recycledDates());

        // Deleting the document removes its row and its id in the folder. Its remaining page
        // reaches the bin asynchronously, so the test polls until the bin holds both pages.
        helper.delImgProj(doc);
        assertNull(stored().getImgProjDaoEntityDao().load(doc.getId()));
        assertFalse(stored().getFloderDaoEntityDao().load(main.getId()).getImgProjList().contains(doc.getId()));
        waitUntil(() -> RecyclerHelper.getRecyclerList().size() == 2);
        assertNull(stored().getImgDaoEntityDao().load(kept.getId()));

        // Restore as the recycle bin does: the pages are made again in a new document, then leave
        // the bin.
        List<ImgDaoEntity> bin = RecyclerHelper.getRecyclerList();
        ImgProjDaoEntity restored = newDocument(main, "恢复");
        for (ImgDaoEntity page : bin) {
            // With the id cleared, createImg assigns a new one for the re-created row.
            page.setId(null);
            page.setParentProjId(restored.getId());
            restored.getImgList().add(helper.createImg(page).getId());
        }
        helper.updateImgProj(restored);
        // The bin is emptied only after the pages are re-created. The file check below requires
        // that leaving the bin keeps the pictures the restored rows use.
        RecyclerHelper.delAllFromRecycler(bin);

        assertTrue(RecyclerHelper.getRecyclerList().isEmpty());
        List<ImgDaoEntity> pages = stored().getImgDaoEntityDao().queryBuilder().list();
        assertEquals(2, pages.size());
        for (ImgDaoEntity page : pages) {
            assertEquals(restored.getId(), page.getParentProjId());
            assertTrue(new File(page.getSrcPath()).exists());
        }
    }

    @Test
    public void tagsOnDocumentsAreCountedInTheTagList() {
        // Tags are registered with TagsManager first, and refresfTagData reloads the helper's tag
        // data before any document uses them.
        TagsManager.getInstance(GKAppLication.getAppContext()).addTag("发票");
        TagsManager.getInstance(GKAppLication.getAppContext()).addTag("合同");
        helper.refresfTagData();
        FloderDaoEntity main = helper.getMainFloder();
        ImgProjDaoEntity tagged = newDocument(main, "a");
        tagged.getTagList().add("发票");
        helper.updateImgProj(tagged);
        ImgProjDaoEntity twoTags = newDocument(main, "b");
        twoTags.getTagList().addAll(Arrays.asList("发票", "合同"));
        helper.updateImgProj(twoTags);
        ImgProjDaoEntity untagged = newDocument(main, "c");

        List<TagEntity> tags = helper.getTagList();
        // Entry 0 is the no-filter bucket, counting untagged documents (only "c"). Then each tag
        // follows in the order added, with its document count: 发票 on a and b gives 2, 合同 only on b
        // gives 1.
        assertEquals(Constants.TAG_NO_FLITER, tags.get(0).tagName);
        assertEquals(1, tags.get(0).count);
        assertEquals("发票", tags.get(1).tagName);
        assertEquals(2, tags.get(1).count);
        assertEquals("合同", tags.get(2).tagName);
        assertEquals(1, tags.get(2).count);
        assertEquals(Collections.singletonList(untagged), helper.findTagList(Constants.TAG_NO_FLITER));
        assertEquals(Arrays.asList("发票", "合同"), stored().getImgProjDaoEntityDao().load(twoTags.getId()).getTagList());

        // Removing a tag takes two steps: drop it from TagsManager, then delTag strips it from
        // every stored document's tag list.
        TagsManager.getInstance(GKAppLication.getAppContext()).removeTag("合同");
        helper.delTag("合同");
        assertEquals(Collections.singletonList("发票"), stored().getImgProjDaoEntityDao().load(twoTags.getId()).getTagList());
        // The result is sorted by id, so the check does not depend on the order findTagList
        // returns.
        assertEquals(Arrays.asList(tagged, twoTags), sortedById(helper.findTagList("发票")));
    }

    private ImgProjDaoEntity newDocument(FloderDaoEntity folder, String title) {
        long t = System.currentTimeMillis();
        ImgProjDaoEntity doc = helper.createImgProj(folder.getId(), title, false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        // The new id goes to the front of the folder's list, then the folder is written back so
        // the second session sees the link.
        folder.getImgProjList().add(0, doc.getId());
        helper.updateFloder(folder);
        return doc;
    }

    /**
     * A page as the image service saves it: its picture in FileUtils.Path, its row, its id in the
     * document.
     */
    private ImgDaoEntity addPage(ImgProjDaoEntity doc, String name) throws Exception {
        long t = System.currentTimeMillis();
        File src = new File(FileUtils.Path, System.nanoTime() + "_src.jpg");
        src.getParentFile().mkdirs();
        // The contents are the name plus the time, so pages differ in bytes and a copy can be
        // compared byte for byte.
        Files.write(src.toPath(), (name + t).getBytes("UTF-8"));
        // The one written file is passed in both path positions. A null id lets createImg assign
        // one.
        ImgDaoEntity page = new ImgDaoEntity(null, true, doc.getId(), t, t, name, "", 0, null,
                src.getAbsolutePath(), src.getAbsolutePath(), "", "", "", null, "", 0, null);
        page = helper.createImg(page);
        doc.getImgList().add(page.getId());
        helper.updateImgProj(doc);
        return page;
    }

    /** A second session on the same file, so rows come from the database, not from a cache. */
    private DaoSession stored() {
        return mStored;
    }

    /**
     * Bin entries reduced to their create dates, in bin order, so they can be compared with the
     * deleted page.
     */
    private static List<Long> recycledDates() {
        List<Long> dates = new ArrayList<>();
        for (ImgDaoEntity e : RecyclerHelper.getRecyclerList()) {
            dates.add(e.getCreateDate());
        }
        return dates;
    }

    private static List<ImgProjDaoEntity> sortedById(List<ImgProjDaoEntity> list) {
        List<ImgProjDaoEntity> sorted = new ArrayList<>(list);
        // Long.compare avoids the overflow that subtracting ids could cause.
        Collections.sort(sorted, (a, b) -> Long.compare(a.getId(), b.getId()));
        return sorted;
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Checks the condition, fails with "timed out" once 5000 ms have passed, otherwise sleeps 20
     * ms and checks again. An exception from the condition ends the wait at once.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
