/*
 * Checks that GKConfigController keeps its GKConfigHolder in SharedPreferencesHelper. The test
 * changes many settings, saves them, clears the singletons with AppSingletons.reset, and reads the
 * config from a fresh controller. The reset before the test keeps an earlier test's settings out.
 * The reset in the middle makes the second getInstance load from preferences instead of returning
 * the object still in memory.
 */
package com.teltedor.gkscan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings go to gk_share_data under sp_config and come back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class GKConfigControllerTest {

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        GKConfigController controller = GKConfigController.getInstance();
        GKConfigHolder config = controller.getConfig();
        config.setPicSize(GKConfigHolder.BESTSIZE);
        config.setPicSizeLevel(3);
        config.setAutoTrim(1);
        config.setAutoFliter(16);
        config.setDocumentFormat("'ScanFLAG' yyyy");
        config.setDocumentPwd("1234");
        config.setGridType(true);
        config.setSortType(GKConfigController.SORT_DRY);
        controller.saveConfig();

        // The saved config is present as a non-empty string under SP_CONFIG before the singletons
        // are cleared.
        assertTrue(((String) SharedPreferencesHelper.getInstance().get(GKConfigController.SP_CONFIG, "")).length() > 0);
        AppSingletons.reset();
        GKConfigHolder read = GKConfigController.getInstance().getConfig();
        // BESTSIZE comes back as a 4032x3024 size.
        assertEquals(4032, read.getPicSize().getWidth());
        assertEquals(3024, read.getPicSize().getHeight());
        assertEquals(3, read.getPicSizeLevel());
        assertEquals(1, read.getAutoTrim());
        assertEquals(16, read.getAutoFliter());
        assertEquals("'ScanFLAG' yyyy", read.getDocumentFormat());
        assertEquals("1234", read.getDocumentPwd());
        assertTrue(read.isGridType());
        assertEquals(GKConfigController.SORT_DRY, read.getSortType());
    }
}
