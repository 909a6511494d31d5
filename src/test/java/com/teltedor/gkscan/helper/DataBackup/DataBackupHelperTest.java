package com.teltedor.gkscan.helper.DataBackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.greendao.gen.DaoSession;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.GKOpenHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.utils.FileUtils;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A local backup holds every folder, document and page row and the page files; restoring it
 * brings back exactly those.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBackupHelperTest {

    private DaoDataOperateHelper helper;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        helper = DaoDataOperateHelper.getInstance();
    }
    private final List<String> result = new ArrayList<>();

    @Test
    public void backupIsWrittenAndRestored() throws Exception {
        FloderDaoEntity main = helper.getMainFloder();
        long t = System.currentTimeMillis();
        FloderDaoEntity folder = helper.createFloder("备份夹", main.getId(), t, t);
        ImgProjDaoEntity doc = helper.createImgProj(folder.getId(), "文档", false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        folder.getImgProjList().add(doc.getId());
        helper.updateFloder(folder);
        File src = new File(FileUtils.Path, t + "_src.jpg");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), new byte[]{1, 2, 3, 4});
        ImgDaoEntity page = helper.createImg(new ImgDaoEntity(null, true, doc.getId(), t, t, "p1", "", 0,
                null, src.getAbsolutePath(), src.getAbsolutePath(), "", "", "", null, "", 0, null));
        doc.getImgList().add(page.getId());
        helper.updateImgProj(doc);
        String savedRows = rows();

        DataBackupHelper.getInstance().save(null, new DataBackupHelper.SaveCallBack() {
            public void startSave() {
            }

            public void finishSave() {
                result.add("saved");
            }

            public void errorSave(String msg) {
                result.add("error " + msg);
            }
        });
        awaitResult();
        assertEquals("saved", result.remove(0));
        assertTrue(new File(DataBackupHolder.TEXT_FILE_PATH).exists());

        // Changes after the backup: the page file is lost and another document is made.
        src.delete();
        helper.createImgProj(main.getId(), "之后", false, t, t, new ArrayList<String>(), new ArrayList<Long>());

        DataBackupHelper.getInstance().recover(new DataBackupHelper.RecoverCallBack() {
            public void startRecover() {
            }

            public void finishRecover() {
                result.add("restored");
            }

            public void errorRecover(String msg) {
                result.add("error " + msg);
            }
        });
        awaitResult();
        assertEquals("restored", result.remove(0));
        assertEquals(savedRows, rows());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(src.toPath()));
    }

    /** Every row of the three tables, read by a second session straight from the database. */
    private static String rows() {
        GKOpenHelper openHelper = new GKOpenHelper(GKAppLication.getAppContext(), "maindata_table.db", null);
        DaoSession session = new DaoMaster(openHelper.getWritableDb()).newSession(IdentityScopeType.None);
        StringBuilder sb = new StringBuilder();
        for (FloderDaoEntity f : session.getFloderDaoEntityDao().queryBuilder().list()) {
            sb.append(f).append('\n');
        }
        for (ImgProjDaoEntity p : session.getImgProjDaoEntityDao().queryBuilder().list()) {
            sb.append(p).append('\n');
        }
        for (ImgDaoEntity i : session.getImgDaoEntityDao().queryBuilder().list()) {
            sb.append(i.getId()).append(i.getParentProjId()).append(i.getName()).append(i.getSrcPath())
                    .append(i.getResultPath()).append(i.getCreateDate()).append('\n');
        }
        openHelper.close();
        return sb.toString();
    }

    /** The work runs on its own thread and reports on the main looper. */
    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
