/*
 * Tests the face-login flow under Robolectric: the account screen that checks a name, the capture
 * screen built on the stubbed liveness activity, and the result screen. Each test starts a stub
 * server with two users, one with no face data and one holding FACE. The name check sends the
 * first user through a password step to a register session, and the second straight to a compare
 * session. Capture is driven either by calling onFaceDetectSuccess with a Base64 frame or by
 * advancing the main looper past the stub's timeout.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import static com.weldemex.kuozhi.AppTestSupport.launcher;
import static com.weldemex.kuozhi.AppTestSupport.next;
import static com.weldemex.kuozhi.AppTestSupport.startServer;
import static com.weldemex.kuozhi.AppTestSupport.stopServer;
import static com.weldemex.kuozhi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.stub.ApiStubServer;
import com.weldemex.kuozhi.v3.WeldemexApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FaceLoginTest {

    /**
     * Stored as the second user's face and uploaded as the captured frame in the upload test,
     * which expects the session to succeed.
     */
    private static final byte[] FACE = {1, 2, 3, 4};

    private ApiStubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        server.addUser("lisi", "李四", "secret", null);
        server.addUser("wangwu", "王五", "pw", FACE);
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    /**
     * Gson reads this lenient JSON with single quotes and unquoted names. The arguments are
     * spliced in unescaped, so none may contain a quote. For example, session(compare, failed, 1)
     * gives session s1 of type compare, status failed and lastFailed 1.
     */
    private static Session session(String type, String status, String lastFailed) {
        return new Gson().fromJson("{id:'s1',type:'" + type + "',status:'" + status + "',lastFailed:'" + lastFailed
                + "',user:{username:'wangwu'}}", Session.class);
    }

    /**
     * Types the name on the account screen and presses the button.
     */
    private static InputAccountActivity checkName(InputAccountActivity account, String name) {
        // The fields are reached directly because the test shares the activity's package;
        // returning the activity lets the call be nested in launcher and next calls.
        account.etUsername.setText(name);
        account.btnLogin.performClick();
        return account;
    }

    @Test
    public void anUnregisteredNameRegistersWithItsPassword() throws Exception {
        final InputAccountActivity account = checkName(launcher("刷脸登录"), "李四");
        // A user without face data must give a password before a face can be registered: the
        // password row appears, and the button is off while that field is empty.
        waitUntil(() -> account.rlPassword.getVisibility() == View.VISIBLE);
        assertFalse(account.btnLogin.isEnabled());

        account.etPassword.setText("wrong");
        account.btnLogin.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A wrong password shows 用户名或密码错误 (wrong username or password) and leaves the screen open
        // for another try.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        account.etPassword.setText("secret");
        account.btnLogin.performClick();
        ESFaceDetectActivity detect = next(account, ESFaceDetectActivity.class);
        Session session = (Session) detect.getIntent().getSerializableExtra("session");
        assertEquals("register", session.getType());
        assertEquals("lisi", session.getUser().getUsername());
        // The right password opens a register session and stores the user locally as the first
        // saved user.
        assertEquals("lisi", new UserData(WeldemexApp.app, WeldemexApp.app.domain).getFirstUser().username);
    }

    @Test
    public void aRegisteredNameOpensACompareSession() throws Exception {
        InputAccountActivity account = checkName(launcher("刷脸登录"), "王五");
        ESFaceDetectActivity detect = next(account, ESFaceDetectActivity.class);
        assertEquals("compare", ((Session) detect.getIntent().getSerializableExtra("session")).getType());
        // The password row is hidden as INVISIBLE rather than GONE, so it still takes up space.
        assertEquals(View.INVISIBLE, account.rlPassword.getVisibility());
    }

    @Test
    public void aBlankNameLeavesTheButtonDisabled() throws Exception {
        InputAccountActivity account = launcher("刷脸登录");
        assertFalse(account.btnLogin.isEnabled());
        // A name of only spaces counts as blank.
        account.etUsername.setText("   ");
        assertFalse(account.btnLogin.isEnabled());
    }

    @Test
    public void aCapturedFrameIsUploadedPolledAndLogsTheUserIn() throws Exception {
        InputAccountActivity account = checkName(launcher("刷脸登录"), "王五");
        ESFaceDetectActivity detect = next(account, ESFaceDetectActivity.class);
        HashMap<String, String> frame = new HashMap<>();
        // The capture result is a map whose bestImage0 entry holds the frame as Base64, as the
        // stub capture screen expects from its callers.
        frame.put("bestImage0", Base64.encodeToString(FACE, Base64.DEFAULT));
        detect.onFaceDetectSuccess(frame);

        DetectResultActivity result = next(detect, DetectResultActivity.class);
        // Upload and polling end with session status successed, which the result screen shows as
        // success; the capture screen closes.
        assertEquals("successed", ((Session) result.getIntent().getSerializableExtra("session")).getStatus());
        assertEquals(WeldemexApp.app.getString(R.string.face_detect_result_success), result.tvFaceDetectResult.getText().toString());
        assertTrue(detect.isFinishing());
        // The login is set after the result screen opens, so the test waits for it; the account
        // screen is finished as well.
        waitUntil(() -> WeldemexApp.app.loginUser != null);
        assertEquals("wangwu", WeldemexApp.app.loginUser.username);
        assertTrue(account.isFinishing());
    }

    @Test
    public void theCaptureTimesOutToTheTimeoutScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A locally built session that the server never created, launched from a bare activity.
        ESFaceDetectActivity.launch(host, session("compare", "created", "0"), null, null);
        ESFaceDetectActivity detect = next(host, ESFaceDetectActivity.class);
        // Moves the main looper's clock forward 90 seconds, which must exceed the delay the stub
        // capture screen posts in onResume, so that its timeout callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        DetectResultActivity result = next(detect, DetectResultActivity.class);
        assertEquals(WeldemexApp.app.getString(R.string.face_detect_time_out), result.tvFaceDetectResult.getText().toString());
        // A timeout offers the again button.
        assertEquals(View.VISIBLE, result.btnDetectAgain.getVisibility());
    }

    @Test
    public void aSessionWithoutAnUploadFormShowsTheErrorAndClosesTheDialog() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ESFaceDetectActivity.launch(host, session("compare", "created", "0"), null, null);
        ESFaceDetectActivity detect = next(host, ESFaceDetectActivity.class);
        HashMap<String, String> frame = new HashMap<>();
        frame.put("bestImage0", Base64.encodeToString(FACE, Base64.DEFAULT));
        // The Gson-built session carries no upload fields, so the upload cannot start: 上传参数错误
        // (upload parameter error) shows without any wait, and the progress dialog is closed.
        detect.onFaceDetectSuccess(frame);
        assertEquals("上传参数错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExpiredScanTokenShowsTheQrcodeExpiredScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Scan mode: the screen gets the server address and a token, and the name check with this
        // token ends on the result screen with no session and the expired QR code text.
        InputAccountActivity.launch(host, server.url(), "stale-token");
        InputAccountActivity account = checkName(next(host, InputAccountActivity.class), "王五");
        DetectResultActivity result = next(account, DetectResultActivity.class);
        assertNull(result.getIntent().getSerializableExtra("session"));
        assertEquals(WeldemexApp.app.getString(R.string.face_detect_qrcode_expired), result.tvFaceDetectResult.getText().toString());
    }

    @Test
    public void aTimeoutWithoutASessionShowsTheExpiredScreenAndCloses() throws Exception {
        // TYPE 1 marks a timeout; with no session it reads as an expired QR code, and the screen
        // then closes itself without opening another.
        Intent intent = new Intent(WeldemexApp.app, DetectResultActivity.class).putExtra(DetectResultActivity.TYPE, 1);
        DetectResultActivity result = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        assertEquals(WeldemexApp.app.getString(R.string.face_detect_qrcode_expired), result.tvFaceDetectResult.getText().toString());
        waitUntil(result::isFinishing);
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void eachOutcomeShowsItsTextAndButtons() {
        // session, type, scan mode; then the result text, the again and later buttons' texts (0: hidden), detail shown
        Object[][] cases = {
                {session("register", "created", "0"), 1, false, R.string.face_detect_time_out, R.string.face_setting_again, 0, false},
                {session("compare", "created", "0"), 1, false, R.string.face_detect_time_out, R.string.face_detect_again, 0, false},
                {null, -1, true, R.string.face_detect_qrcode_expired, 0, 0, false},
                {session("register", "successed", "0"), -1, false, R.string.face_detect_result_setting_success, 0, 0, false},
                {session("compare", "successed", "0"), -1, false, R.string.face_detect_result_success, 0, 0, false},
                {session("register", "failed", "0"), -1, false, R.string.face_detect_result_setting_failed, R.string.face_setting_again, R.string.face_setting_later, false},
                {session("compare", "failed", "0"), -1, false, R.string.face_detect_result_failed, R.string.face_detect_again, 0, false},
                {session("compare", "failed", "0"), -1, true, R.string.face_detect_result_failed, 0, 0, false},
                {session("compare", "failed", "1"), -1, false, R.string.face_detect_result_failed, 0, 0, true},
        };
        // Each row gets its own result screen, so no state carries over between cases. In this
        // table TYPE 1 gives the timeout text whatever the status, scan mode hides the again
        // button, only a failed register offers later, and lastFailed 1 shows the detail text and
        // hides again.
        for (Object[] c : cases) {
            Intent intent = new Intent(WeldemexApp.app, DetectResultActivity.class)
                    .putExtra(DetectResultActivity.SESSION, (Session) c[0]).putExtra(DetectResultActivity.TYPE, (int) c[1]);
            if ((boolean) c[2]) {
                intent.putExtra("scan_host", server.url()).putExtra("face_login_token", "t");
            }
            DetectResultActivity result = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
            // Labels each assertion with the text id and scan flag, so a failure points to its
            // row.
            String name = c[3] + " " + c[2];
            assertEquals(name, WeldemexApp.app.getString((int) c[3]), result.tvFaceDetectResult.getText().toString());
            assertButton(name, (int) c[4], result.btnDetectAgain);
            assertButton(name, (int) c[5], result.btnDetectLater);
            assertEquals(name, (boolean) c[6], result.tvFaceDetectResultDetail.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * A text of 0 means the button must not be VISIBLE, so GONE and INVISIBLE both pass; otherwise
     * the button must be visible with that string.
     */
    private static void assertButton(String name, int text, android.widget.Button button) {
        assertEquals(name, text != 0, button.getVisibility() == View.VISIBLE);
        if (text != 0) {
            assertEquals(name, WeldemexApp.app.getString(text), button.getText().toString());
        }
    }

    @Test
    public void laterClosesTheAccountScreenAndAgainOpensTheCaptureWithTheSameSession() throws Exception {
        InputAccountActivity account = launcher("刷脸登录");
        Intent intent = new Intent(WeldemexApp.app, DetectResultActivity.class).putExtra(DetectResultActivity.SESSION, session("register", "failed", "0"));
        Activity later = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        later.findViewById(R.id.btn_detect_later).performClick();
        // Runs pending main-thread work before the finishing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());
        // Later closes both the result screen and the account screen opened before it.
        assertTrue(account.isFinishing());

        Activity again = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        again.findViewById(R.id.btn_detect_again).performClick();
        ESFaceDetectActivity detect = next(again, ESFaceDetectActivity.class);
        // Again reuses the session from the intent (id s1) instead of making a new one, and closes
        // the result screen.
        assertEquals("s1", ((Session) detect.getIntent().getSerializableExtra("session")).getId());
        assertTrue(again.isFinishing());
    }
}
