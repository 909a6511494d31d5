package com.teltedor.gkscan.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.UserInfoDaoHelper;
import com.teltedor.gkscan.netNew.entity.UserInfoCoreEntity;
import com.teltedor.gkscan.netNew.entity.resultListModel.OcrModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.SendPwdCodeModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserInfoCoreModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.UserRegisterModel;
import com.teltedor.gkscan.netNew.entity.resultListModel.VerifyCodeCheckModel;
import com.teltedor.gkscan.netNew.fileUpload.FileRequestBody;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.TextImage;
import com.teltedor.gkscan.utils.EncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Accounts, login state and the OCR quota through UserInfoController and BasicSubscribe against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoControllerTest {

    private static final String TEL = "13800138000";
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
    public void phoneRegistrationWithSmsCodeThenLoginThenWrongPasswordRefused() {
        SendPwdCodeModel sent = Backend.call(SendPwdCodeModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.sendPwdCodeRegirst(TEL, subscriber);
            }
        });
        assertEquals(1, sent.getResult().getState());
        final String code = server.lastSmsCode(TEL);
        assertNotNull(code);
        VerifyCodeCheckModel checked = Backend.call(VerifyCodeCheckModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.verifyCodeCheck(TEL, code, subscriber);
            }
        });
        assertEquals(1, checked.getResult().getState());
        final String password = EncryptUtils.encryptPassword("abc12345");
        UserRegisterModel registered = Backend.call(UserRegisterModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.registerUser(KEYCHAIN, TEL, password, code, subscriber);
            }
        });
        assertEquals(1, registered.getResult().getState());

        final UserInfoController controller = UserInfoController.getInstance();
        controller.loginTel(TEL, password);
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Tel() != null;
            }
        });
        assertTrue(controller.isLogin());
        assertTrue(controller.isPhoneLogin());
        assertEquals(TEL, UserInfoDaoHelper.getInstance().getInfo_Tel().getTel());

        UserInfoCoreModel refused = Backend.call(UserInfoCoreModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.loginTel(TEL, EncryptUtils.encryptPassword("abc12346"), subscriber);
            }
        });
        assertEquals(1000, refused.getStatus());
        assertFalse(refused.getResult().getState() == 1);
        assertNull(refused.getResult().getToken());

        // A registered number gets no second registration code.
        SendPwdCodeModel again = Backend.call(SendPwdCodeModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.sendPwdCodeRegirst(TEL, subscriber);
            }
        });
        assertEquals(4, again.getResult().getState());
    }

    @Test
    public void touristLoginStoresTheKeychainUser() {
        SharedPreferencesHelper.getInstance().put("IMEI_ID", KEYCHAIN);
        final UserInfoController controller = UserInfoController.getInstance();
        assertFalse(controller.isLogin());

        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Keychain() != null;
            }
        });
        UserInfoCoreEntity user = controller.getUserInfo_Keychain();
        assertEquals(2, user.getLogintype());
        assertTrue(controller.isLogin());
        assertFalse(controller.isPhoneLogin());
        assertNull(controller.getUserInfo_Tel());
        assertEquals(user.getToken(), UserInfoDaoHelper.getInstance().getInfo_Keychain().getToken());
    }

    @Test
    public void countedOcrUseLowersTheQuotaAndZeroIsRefused() throws Exception {
        SharedPreferencesHelper.getInstance().put("IMEI_ID", KEYCHAIN);
        final UserInfoController controller = UserInfoController.getInstance();
        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getUserInfo_Keychain() != null;
            }
        });
        assertEquals(1, controller.getOCRTimes());
        assertEquals(1, controller.canOcr());

        final UserInfoCoreEntity user = controller.getAvailableUserInfo();
        final String[] page = {TextImage.write("quota.png", "QUOTA PAGE").getAbsolutePath()};
        final FileRequestBody.RetrofitCallback progress = new FileRequestBody.RetrofitCallback() {
            @Override
            public void onSuccess(Call call, Response response) {
            }

            @Override
            public void onLoading(long total, long progress) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        };
        OcrModel counted = Backend.call(OcrModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.ocr(user.getToken(), user.getSessionid(), page, subscriber, progress);
            }
        });
        assertTrue(counted.getResult().getOcrresult().get(0).getOcrtext().contains("QUOTA"));

        controller.loginDefault();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return controller.getOCRTimes() == 0;
            }
        });
        assertFalse(controller.isVip());
        assertEquals(0, controller.canOcr());

        OcrModel refused = Backend.call(OcrModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.ocr(user.getToken(), user.getSessionid(), page, subscriber, progress);
            }
        });
        assertNull(refused.getResult().getOcrresult());
    }
}
