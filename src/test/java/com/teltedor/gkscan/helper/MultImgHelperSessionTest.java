package com.teltedor.gkscan.helper;

import static org.junit.Assert.assertEquals;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A multi-page capture session is kept in preferences so it survives the app's death, also for
 * pages that have no text recognised.
 */
@RunWith(RobolectricTestRunner.class)
public class MultImgHelperSessionTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void sessionWithUnrecognisedPageIsSaved() {
        ImgDaoEntity page = new ImgDaoEntity();
        page.setCreateDate(1L);
        page.setSrcPath("/data/page_src.jpg");
        MultImgHelper.getInstance().addImgdaoEntity(page);
        MultImgHelper.getInstance().saveToSP();

        List<ImgDaoEntity> saved = MultImgHelper.spDataInfo();
        assertEquals(1, saved.size());
        assertEquals("/data/page_src.jpg", saved.get(0).getSrcPath());
    }
}
