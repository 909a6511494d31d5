/*
 * Shows DocumentPwdPopuWindow on a bare activity and records each result the popup reports as an
 * array of lock index, mode, success flag and PIN hash. A PIN is entered by setting the field's
 * text, with no button press. The tests cover three cases: setting a PIN with a confirmation in
 * mode 1000, checking one against a hash given by setCheckPwd in mode 1003, and changing one in
 * mode 1002, where the old PIN comes first.
 */
package com.teltedor.gkscan.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The document password popup as the main list and the safety settings drive it: set a PIN,
 * check it, change it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPwdPopuWindowTest {

    private Activity activity;
    private FrameLayout parent;
    private DocumentPwdPopuWindow popup;
    /**
     * One entry per callback, in the listener's argument order, so index 0 is the lock index and
     * index 3 the MD5 hash.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Lets the content view attach to the window before the popup is shown against it.
        shadowOf(Looper.getMainLooper()).idle();
        popup = new DocumentPwdPopuWindow(activity);
        popup.setResultBackListener((window, lockIndex, mode, ok, md5Pwd) ->
                results.add(new Object[]{lockIndex, mode, ok, md5Pwd}));
    }

    private void enter(String pin) {
        EditText et = popup.getContentView().findViewById(R.id.et_documentpwd_pwd);
        et.setText(pin);
    }

    @Test
    public void refusesWrongPasswordAndAcceptsTheSetOne() {
        popup.setMode(1000);
        // The second argument comes back as the lock index, 7 here.
        popup.showAtLocation(parent, 7);
        enter("1234");
        assertTrue("the new PIN waits for its confirmation", results.isEmpty());
        enter("1234");
        assertEquals(1, results.size());
        assertEquals(7, results.get(0)[0]);
        assertEquals(1000, results.get(0)[1]);
        assertEquals(true, results.get(0)[2]);
        String stored = (String) results.get(0)[3];
        assertEquals(MD5Utils.MD5_32bit("1234"), stored);
        popup.dismiss();

        results.clear();
        popup.setMode(1003);
        popup.setCheckPwd(stored);
        popup.showAtLocation(parent, 3);
        // A wrong PIN is reported once, with a false flag, not passed over silently.
        enter("4321");
        assertEquals(1, results.size());
        assertEquals(3, results.get(0)[0]);
        assertEquals(false, results.get(0)[2]);
        popup.dismiss();

        results.clear();
        popup.setMode(1003);
        popup.setCheckPwd(stored);
        popup.showAtLocation(parent, 3);
        enter("1234");
        assertEquals(1, results.size());
        assertEquals(1003, results.get(0)[1]);
        assertEquals(true, results.get(0)[2]);
    }

    @Test
    public void mismatchedConfirmationSetsNothing() {
        popup.setMode(1000);
        popup.showAtLocation(parent, 0);
        enter("1234");
        // The confirmation differs, so nothing is reported and the next two entries start a new
        // pair; 2222 twice then sets the PIN.
        enter("1235");
        assertTrue(results.isEmpty());
        enter("2222");
        enter("2222");
        assertEquals(1, results.size());
        assertEquals(MD5Utils.MD5_32bit("2222"), results.get(0)[3]);
    }

    @Test
    public void changeNeedsTheOldPasswordFirst() {
        popup.setMode(1002);
        popup.setCheckPwd(MD5Utils.MD5_32bit("1234"));
        popup.showAtLocation(parent, 0);
        // The safety screen stores whatever a change reports, so a wrong old PIN reports nothing.
        enter("0000");
        enter("5678");
        enter("5678");
        assertTrue(results.isEmpty());

        // The later 1234 is still taken as the old PIN, so a wrong try does not move the change on
        // to the new PIN.
        enter("1234");
        enter("5678");
        enter("5678");
        assertEquals(1, results.size());
        assertEquals(1002, results.get(0)[1]);
        assertEquals(MD5Utils.MD5_32bit("5678"), results.get(0)[3]);
    }
}
