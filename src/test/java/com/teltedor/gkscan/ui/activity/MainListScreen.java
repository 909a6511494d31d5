package com.teltedor.gkscan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.app.GKAppLication;
import com.teltedor.gkscan.greendao.gen.DaoMaster;
import com.teltedor.gkscan.greendao.gen.DaoSession;
import com.teltedor.gkscan.helper.daoHelper.GKOpenHelper;
import com.teltedor.gkscan.helper.SharedPreferencesHelper;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.helper.daoHelper.entity.FloderDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgProjDaoEntity;
import com.teltedor.gkscan.ui.view.TopTitleView;
import com.teltedor.gkscan.utils.FileUtils;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the main-list tests do as a user: documents with pages made through the app's own helper
 * (the capture path is another screen's), then taps on cells, menus, dialogs and popups.
 */
final class MainListScreen {

    private MainListScreen() {
    }

    static DaoDataOperateHelper data() {
        return DaoDataOperateHelper.getInstance();
    }

    /**
     * A session of its own on the app's database without an identity scope, so each load reads
     * the stored row, not the app's cached entity.
     */
    static DaoSession stored() {
        if (sStored == null || sStoredApp != RuntimeEnvironment.getApplication()) {
            sStoredApp = RuntimeEnvironment.getApplication();
            sStored = new DaoMaster(new GKOpenHelper(GKAppLication.getAppContext(), "maindata_table.db", null)
                    .getWritableDb()).newSession(IdentityScopeType.None);
        }
        return sStored;
    }

    private static DaoSession sStored;
    private static Object sStoredApp;

    static FloderDaoEntity storedFolder(Long id) {
        return stored().getFloderDaoEntityDao().load(id);
    }

    static ImgProjDaoEntity storedDoc(Long id) {
        return stored().getImgProjDaoEntityDao().load(id);
    }

    static FloderDaoEntity folder(FloderDaoEntity parent, String title) {
        long t = System.currentTimeMillis();
        return data().createFloder(title, parent.getId(), t, t);
    }

    /** A document at the head of the folder with the given number of pages, as the image service saves them. */
    static ImgProjDaoEntity document(FloderDaoEntity folder, String title, int pages) throws Exception {
        long t = System.currentTimeMillis();
        ImgProjDaoEntity doc = data().createImgProj(folder.getId(), title, false, t, t,
                new ArrayList<String>(), new ArrayList<Long>());
        folder.getImgProjList().add(0, doc.getId());
        data().updateFloder(folder);
        for (int i = 0; i < pages; i++) {
            File src = new File(FileUtils.Path, System.nanoTime() + "_src.jpg");
            src.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(40 * i, 120, 200));
            FileOutputStream out = new FileOutputStream(src);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            long pt = System.currentTimeMillis() + i;
            ImgDaoEntity page = new ImgDaoEntity(null, true, doc.getId(), pt, pt, title + "_p" + (i + 1), "", 0, null,
                    src.getAbsolutePath(), src.getAbsolutePath(), "", "", "", null, "", 0, null);
            doc.getImgList().add(data().createImg(page).getId());
        }
        data().updateImgProj(doc);
        return doc;
    }

    /** The intent as another activity gets it: Android parcels the extras between activities. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** Starts the screen for a user who has seen the main list's first-run guide popup. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        SharedPreferencesHelper.getInstance().put("First_BaseMainList", false);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent == null ? null : delivered(intent)).setup();
        CONTROLLERS.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        // MainActivity asks for the phone-state permission at start; the system's dialog is not
        // what these tests drive.
        Intent next = shadowOf(controller.get()).peekNextStartedActivity();
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            shadowOf(controller.get()).getNextStartedActivity();
        }
        return controller.get();
    }

    /**
     * The activity is covered by the one it started, gets that one's result, and comes to the
     * front again, as Android orders it.
     */
    static void backWithResult(Activity activity, Intent started, int resultCode, Intent data) {
        ActivityController<?> controller = CONTROLLERS.get(activity);
        controller.pause().stop();
        shadowOf(activity).receiveResult(started, resultCode, data);
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** The activity that the given one asked to start, checked by class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The view with the given id that holds a TextView showing text, inside root; null if none. */
    static View cell(View root, int cellId, String text) {
        if (root.getId() == cellId && hasText(root, text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = cell(group.getChildAt(i), cellId, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The document cell of the main list showing title. */
    static View docCell(Activity activity, String title) {
        ShadowLooper.idleMainLooper();
        return cell(activity.findViewById(R.id.rcv_mainact_mainitem_list), R.id.layout_main_item_rootview, title);
    }

    /** The folder cell of the list header showing title. */
    static View folderCell(Activity activity, String title) {
        ShadowLooper.idleMainLooper();
        return cell(activity.findViewById(R.id.rcv_mainact_mainitem_list), R.id.layout_mainact_item_floder_root, title);
    }

    /** Taps the top bar's right button with the given tag ("More", "Search"...). */
    static void topButton(Activity activity, String tag) {
        ViewGroup buttons = activity.findViewById(R.id.layout_mainact_topTitle).findViewById(R.id.container_rightbtn);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Object holder = buttons.getChildAt(i).getTag();
            if (holder instanceof TopTitleView.RightBtnHolder && tag.equals(((TopTitleView.RightBtnHolder) holder).btnTag)) {
                buttons.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no top button " + tag);
    }

    /** Taps the More button, then the menu entry with the given id. */
    static void more(Activity activity, int itemId) {
        topButton(activity, "More");
        popupClick(itemId);
    }

    static PopupWindow popup() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void popupClick(int id) {
        PopupWindow popup = popup();
        View item = popup.getContentView().findViewById(id);
        assertNotNull("no such entry in the popup shown: " + popup.getContentView(), item);
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the name dialog (EditSingleDialog) and taps OK. */
    static void enterName(String name) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.et_edit_dialog_content)).setText(name);
        dialog.findViewById(R.id.tv_edit_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps OK in the confirm dialog (SelectDialog). */
    static void confirm() {
        dialog().findViewById(R.id.tv_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a PIN into the document password popup, which submits at the fourth digit. */
    static void enterPin(String pin) {
        ((EditText) popup().getContentView().findViewById(R.id.et_documentpwd_pwd)).setText(pin);
        ShadowLooper.idleMainLooper();
    }
}
