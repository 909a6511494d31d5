/*
 * Tests UserInfoController with a local BackendServer. loginDefault stores the user tied to the
 * device key, and a saved activity config string switches on sharing and comments. The device key
 * goes into preferences under IMEI_ID before the controller is first used. Login completes in the
 * background, so the test waits until getUserInfo_Keychain is non-null.
 */
package com.teltedor.gkscan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.UserInfoDaoHelper;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.testutil.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tourist login through UserInfoController against the backend stand-in: the device account
 * is stored as the app's user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoControllerTest {

    private static final String KEYCHAIN = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void touristLoginStoresTheKeychainUser() {
        SharedPreferencesHelper.getInstance().put("IMEI_ID", KEYCHAIN);
        final UserInfoController controller = UserInfoController.getInstance();
        // No user is stored yet, so the controller starts logged out.
        assertFalse(controller.isLogin());

        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Keychain() != null;
            }
        });
        UserInfoCoreEntity user = controller.getUserInfo_Keychain();
        // Login type 2 is what this login stores. There is no phone user, so isPhoneLogin is false
        // and the phone info is null.
        assertEquals(2, user.getLogintype());
        assertTrue(controller.isLogin());
        assertFalse(controller.isPhoneLogin());
        assertNull(controller.getUserInfo_Tel());
        // The token also reached the database through UserInfoDaoHelper, not only the controller's
        // memory.
        assertEquals(user.getToken(), UserInfoDaoHelper.getInstance().getInfo_Keychain().getToken());
    }

    @Test
    public void savedActivityConfigTurnsOnShareAndComment() {
        // The JSON nests both flags under data, and setting both to true should turn on both the
        // share and comment switches.
        SharedPreferencesHelper.getInstance().put("ActivityConfig_sp", "{\"data\":{\"isshowshare\":true,\"isshowpraise\":true}}");
        // Read first, as MainActivity does, before anything else loads the config.
        assertTrue(UserInfoController.getInstance().isShowShare());
        assertTrue(UserInfoController.getInstance().isShowComment());
    }
}
