/*
 * Exercises the settings screen setting_f_p, reached from the launcher's EditFolder button, for
 * folder renaming, password creation, change and reset, and the mailed reminder. State is shared
 * through default SharedPreferences: the keys "password" and "Email", plus one key per default
 * folder name holding its current name. Tests write these keys before opening the screen and read
 * them back after saving. The changed password is then checked by MemoSelectActivity's lock flow.
 * The reminder goes to a local GreenMail SMTPS server whose host, port and login reach the app
 * through canvasmemo.smtp.* system properties.
 */
package com.jalrorel.canvasmemo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalrorel.canvasmemo.dialog.PassWDResetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

/** The settings screen, opened from the launcher's folder button. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingTest {

    /**
     * The same default preferences the app reads and writes.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores a password and address (or none), starts the launcher and taps EditFolder. */
    private static setting_f_p openSettings(String password, String email) {
        // commit writes synchronously, so the values are in place before the launcher starts. A
        // null value removes the key, which is how "no password" is set up.
        prefs().edit().putString("password", password).putString("Email", email).commit();
        ThumbnailActivity launcher = AppTestSupport.startLauncher();
        return openSettings(launcher);
    }

    private static setting_f_p openSettings(ThumbnailActivity launcher) {
        launcher.findViewById(R.id.EditFolder).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(setting_f_p.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the launcher's intent, so the screen is built from that intent
        // to keep its extras.
        return Robolectric.buildActivity(setting_f_p.class, next).setup().get();
    }

    /** Taps a field and types the text into its edit dialog, then Save. */
    private static void type(Activity a, int id, String text) {
        // Each field opens a dialog with the same filename EditText and save button that the name
        // dialogs use.
        a.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.filename)).setText(text);
        d.findViewById(R.id.save).performClick();
    }

    private static void expectToast(Activity a, int clickId, int message) {
        // Clears earlier toasts so that a stale message cannot satisfy the check.
        ShadowToast.reset();
        a.findViewById(clickId).performClick();
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void folderNamesAreRenamedSavedAndShownByTheLauncher() throws Exception {
        setting_f_p s = openSettings(null, null);
        AppTestSupport.screenshot(s, "setting_folders");

        s.findViewById(R.id.mm2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.filename);
        // The rename dialog starts with the folder's current name, and save closes it.
        assertEquals("Idea!", name.getText().toString());
        name.setText("Books");
        d.findViewById(R.id.save).performClick();
        assertFalse(d.isShowing());

        s.findViewById(R.id.mm3).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.filename)).setText("Trips");
        // Cancel discards the typed name, so cm3 keeps its default.
        d.findViewById(R.id.cancel).performClick();
        assertEquals("Books", text(s, R.id.cm2));
        assertEquals("Schedule", text(s, R.id.cm3));

        s.findViewById(R.id.save_name).performClick();
        // Each folder's current name is stored under its default name as the key.
        assertEquals("ToDo List", prefs().getString("ToDo List", null));
        assertEquals("Books", prefs().getString("Idea!", null));
        assertEquals("Schedule", prefs().getString("Schedule", null));
        Intent back = shadowOf(s).getNextStartedActivity();
        ThumbnailActivity launcher = Robolectric.buildActivity(ThumbnailActivity.class, back).setup().get();
        assertEquals("Books", ((Button) launcher.findViewById(R.id.c2)).getText().toString());
        // The screen finishes only after a delay, so the looper is advanced 700 ms before the
        // check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(s.isFinishing());
    }

    @Test
    public void passwordIsSetOnlyWhenEveryEntryIsRight() throws Exception {
        setting_f_p s = openSettings(null, null);
        s.findViewById(R.id.m2).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.pwm).getVisibility());
        // With no stored password, change and reset both refuse with PW_empty.
        expectToast(s, R.id.mm2, R.string.PW_empty);
        expectToast(s, R.id.mm3, R.string.PW_empty);

        s.findViewById(R.id.mm1).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.pw_make_set).getVisibility());
        // The save checks run in order: empty password, empty confirmation, mismatch, missing mail
        // address. Each run fixes one field so the next check shows.
        expectToast(s, R.id.save_pw, R.string.Enter_PW);
        type(s, R.id.PW_Tx, "1234");
        expectToast(s, R.id.save_pw, R.string.PWH_None);
        type(s, R.id.PWH_Tx, "4321");
        expectToast(s, R.id.save_pw, R.string.PWC_Not_Done);
        type(s, R.id.PWH_Tx, "1234");
        expectToast(s, R.id.save_pw, R.string.Enter_Mail_PW);
        type(s, R.id.PWF_Tx, "me@mail.example");
        AppTestSupport.screenshot(s, "setting_password_set");
        s.findViewById(R.id.save_pw).performClick();

        // Saving stores both values, hides pw_sub, and any later attempt to create a password is
        // refused with PW_not_empty.
        assertEquals("1234", prefs().getString("password", null));
        assertEquals("me@mail.example", prefs().getString("Email", null));
        assertEquals(View.GONE, s.findViewById(R.id.pw_sub).getVisibility());
        expectToast(s, R.id.mm1, R.string.PW_not_empty);
    }

    @Test
    public void changedPasswordIsCheckedThenLocksAndUnlocksMemos() throws Exception {
        // A small JPEG in memo/1 gives folder index 0 one memo for the lock test.
        File memo = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "memo/1/a.jpg");
        memo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(memo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        setting_f_p s = openSettings("1234", "me@mail.example");
        s.findViewById(R.id.m2).performClick();
        s.findViewById(R.id.mm2).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.pw_set_set).getVisibility());
        // The change checks run in order: old password missing, old password wrong, new entries
        // differing. The new one is saved only when all three pass.
        expectToast(s, R.id.save_pw, R.string.Enter_Old_PW);
        type(s, R.id.PWC_Tx, "9999");
        type(s, R.id.PWN_Tx, "5678");
        type(s, R.id.PWNH_Tx, "5678");
        expectToast(s, R.id.save_pw, R.string.Old_PW_Not_Match);
        type(s, R.id.PWC_Tx, "1234");
        type(s, R.id.PWNH_Tx, "8765");
        expectToast(s, R.id.save_pw, R.string.PWN_Not_Done);
        type(s, R.id.PWNH_Tx, "5678");
        s.findViewById(R.id.save_pw).performClick();
        assertEquals("5678", prefs().getString("password", null));

        // The folder list is built directly with SC 0, the index that maps to the memo/1
        // directory.
        MemoSelectActivity m = Robolectric.buildActivity(MemoSelectActivity.class,
                new Intent().putExtra("SC", 0)).setup().get();
        GridView grid = m.findViewById(R.id.myGrid);
        // The replaced password no longer opens lock mode.
        enterLockPassword(m, "1234");
        assertEquals(m.getString(R.string.PWC_Not_Done), ShadowToast.getTextOfLatestToast());
        // Each correct entry opens lock mode once. Tapping the first memo and then Lock flips its
        // lock flag, so two rounds lock it and then unlock it.
        enterLockPassword(m, "5678");
        grid.performItemClick(null, 0, 0);
        m.findViewById(R.id.Lock).performClick();
        assertTrue(ThumbnailActivity.DB.isLockMemo("a.jpg"));
        enterLockPassword(m, "5678");
        grid.performItemClick(null, 0, 0);
        m.findViewById(R.id.Lock).performClick();
        assertFalse(ThumbnailActivity.DB.isLockMemo("a.jpg"));
    }

    private static void enterLockPassword(MemoSelectActivity m, String password) {
        m.findViewById(R.id.Lock).performClick();
        // The password prompt's custom view is itself the EditText, and the positive button
        // confirms it. The idle lets the work it posts run.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dlg).getView()).setText(password);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void resetNeedsThePasswordThenTheReminderHasNoAddress() throws Exception {
        setting_f_p s = openSettings("1234", "me@mail.example");
        s.findViewById(R.id.m2).performClick();
        s.findViewById(R.id.mm3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PassWDResetDialog);
        ((EditText) d.findViewById(R.id.password)).setText("0000");
        d.findViewById(R.id.ok).performClick();
        assertTrue(d.isShowing());
        assertEquals(s.getString(R.string.PWC_Not_Done), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.password)).setText("1234");
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertNull(prefs().getString("password", null));
        assertNull(prefs().getString("Email", null));

        // The intent back to the launcher is taken before the finish delay runs out. The reopened
        // settings then refuse the reminder with Email_empty.
        Intent back = shadowOf(s).getNextStartedActivity();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(s.isFinishing());
        ThumbnailActivity launcher = Robolectric.buildActivity(ThumbnailActivity.class, back).setup().get();
        setting_f_p again = openSettings(launcher);
        again.findViewById(R.id.m2).performClick();
        expectToast(again, R.id.mm4, R.string.Email_empty);
    }

    /** The dialog that follows the sending progress. */
    private static AlertDialog mailResult() throws InterruptedException {
        // Sending shows a ProgressDialog first. This polls up to 250 times, 20 ms apart, running
        // the main looper each time, until another dialog replaces it.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 250 && shown instanceof ProgressDialog; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            shown = ShadowAlertDialog.getLatestAlertDialog();
        }
        return shown;
    }

    @Test
    public void reminderMailsThePasswordToTheStoredAddress() throws Exception {
        int port;
        // Port 0 makes the OS choose a free port. The socket is closed before GreenMail binds to
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServerSetup smtps = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
        smtps.setServerStartupTimeout(20000);
        GreenMail server = new GreenMail(smtps);
        // The server account matches the login the app receives through the properties below.
        server.setUser("sender@mail.example", "YOUR_MAIL_PASSWORD");
        server.start();
        System.setProperty("canvasmemo.smtp.host", "127.0.0.1");
        System.setProperty("canvasmemo.smtp.port", String.valueOf(port));
        System.setProperty("canvasmemo.smtp.user", "sender@mail.example");
        System.setProperty("canvasmemo.smtp.password", "YOUR_MAIL_PASSWORD");
        try {
            setting_f_p s = openSettings("1234", "me@mail.example");
            s.findViewById(R.id.m2).performClick();
            s.findViewById(R.id.mm4).performClick();
            shadowOf(getMainLooper()).idle();
            // Waits up to 10 s for one message, which goes to the stored address with the fixed
            // subject and the stored password as its body.
            assertTrue(server.waitForIncomingEmail(10000, 1));
            MimeMessage mail = server.getReceivedMessages()[0];
            assertEquals("me@mail.example", mail.getAllRecipients()[0].toString());
            assertEquals("CanvasMemo PassWord", mail.getSubject());
            assertEquals("1234", GreenMailUtil.getBody(mail).trim());

            assertEquals(s.getString(R.string.Mail_gogo), shadowOf(mailResult()).getTitle().toString());

            // With the server down, the result dialog's title becomes Mail_fail instead of
            // Mail_gogo.
            server.stop(); // the mail can't go out, and the screen says so
            s.findViewById(R.id.mm4).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(s.getString(R.string.Mail_fail), shadowOf(mailResult()).getTitle().toString());
        } finally {
            // Stopped again, and the properties are cleared in finally, so a failed assert leaves
            // nothing behind for other tests.
            server.stop();
            for (String key : new String[] {"host", "port", "user", "password"}) {
                System.clearProperty("canvasmemo.smtp." + key);
            }
        }
    }
}
