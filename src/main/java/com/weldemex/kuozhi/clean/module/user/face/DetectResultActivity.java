/*
 * Shows the outcome of a face detection attempt, then closes itself, retries or waits for a button
 * press. init reads a Session, an optional type code and a scan host and token from the Intent.
 * getActivityType maps these to one FaceDetectError code, and the switch picks a display method
 * and, for some codes, a three-second delayClose. close then retries through the again button,
 * ends the scan flow with finishAffinity, or just finishes. The again button reopens
 * ESFaceDetectActivity with the same extras, and the later button posts a sticky event before
 * finishing.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class DetectResultActivity extends ToolbarBaseActivity {
    /**
     * These are the Intent extra keys; the two private ones are written only by the launch methods
     * here.
     */
    public static final String SESSION = "session";
    private static final String SCAN_HOST = "scan_host";
    private static final String FACE_LOGIN_TOKEN = "face_login_token";
    public static final String TYPE = "type";
    // 自动关闭时间，秒
    private static final int AUTO_CLOSE_DURATION = 3;
    @BindView(R.id.iv_face_result)
    ImageView ivFaceResult;
    @BindView(R.id.tv_face_detect_result)
    TextView tvFaceDetectResult;
    @BindView(R.id.tv_face_detect_result_detail)
    TextView tvFaceDetectResultDetail;
    @BindView(R.id.btn_detect_again)
    Button btnDetectAgain;
    @BindView(R.id.btn_detect_later)
    Button btnDetectLater;

    /**
     * Filled once in init from the Intent; a null session is what selects the expired QR code
     * screen.
     */
    private Session mSession;
    private String mScanHost;
    private String mFaceLoginToken;
    /**
     * Stays -1 when the caller used the launch overload without a type, so the timeout branches in
     * getActivityType and the retry branch in close never match.
     */
    private int mType;

    /**
     * Launching without a type means the screen is chosen from the session's status and type
     * alone; a null session selects QRCODE_EXPIRED.
     */
    public static void launch(Context context, Session session, String scanHost, String faceLoginToken) {
        Intent intent = new Intent(context, DetectResultActivity.class);
        intent.putExtra(SESSION, session);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, faceLoginToken);
        context.startActivity(intent);
    }

    /**
     * The type overload is used with REGISTER_TIMEOUT (1), the value that getActivityType and
     * close compare against as a literal.
     */
    public static void launch(Context context, Session session, int type, String scanHost, String faceLoginToken) {
        Intent intent = new Intent(context, DetectResultActivity.class);
        intent.putExtra(SESSION, session);
        intent.putExtra(TYPE, type);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, faceLoginToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        setTitle(getString(R.string.face_detect_title));
        setDividingLineVisible(View.VISIBLE);
        // The extras are read before the switch because getActivityType and isScanQrcode work only
        // on these fields.
        mSession = (Session) getIntent().getSerializableExtra(SESSION);
        mFaceLoginToken = getIntent().getStringExtra(FACE_LOGIN_TOKEN);
        mScanHost = getIntent().getStringExtra(SCAN_HOST);
        mType = getIntent().getIntExtra(TYPE, -1);
        // A code of 0 matches no case, so no display method runs and no auto close is scheduled.
        switch (getActivityType()) {
            // Timeout screens never auto close; the user must press the again button, which they
            // always show.
            case FaceDetectError.REGISTER_TIMEOUT:
                displayFirstFaceDetectTimeOut();
                break;
            case FaceDetectError.COMPARED_TIMEOUT:
                displayFaceDetectTimeOut();
                break;
            case FaceDetectError.QRCODE_EXPIRED:
                displayQrcodeExpired();
                delayClose();
                break;
            case FaceDetectError.REGISTER_SUCCESSED:
                displayRegisterSuccess();
                delayClose();
                break;
            case FaceDetectError.COMPARE_SUCCESSED:
                displaySuccess();
                delayClose();
                break;
            case FaceDetectError.REGISTER_FAILED:
                displayRegisterFailed();
                // In the QR scan flow no retry buttons are shown, so the screen closes itself;
                // otherwise it waits for the user.
                if (isScanQrcode()) {
                    delayClose();
                }
                break;
            case FaceDetectError.COMPARE_FAILED:
                displayFailed();
                if (isScanQrcode()) {
                    delayClose();
                }
                break;
            case FaceDetectError.LAST_FAILED:
                displayLastFailed();
                if (isScanQrcode()) {
                    delayClose();
                } else {
                    // Outside the scan flow the last failure shows only the detail text and no
                    // buttons, posts sticky event code 30 and stays open.
                    EventBus.getDefault().postSticky(new MessageEvent<>(30));
                }
                break;
        }
    }

    private void showFaceDetectActivity() {
        // Passes the same session, host and token, so the retry runs in the same flow as the
        // attempt that produced this screen.
        ESFaceDetectActivity.launch(this, mSession, mScanHost, mFaceLoginToken);
    }

    @OnClick({R.id.btn_detect_again, R.id.btn_detect_later})
    public void onClick(View v) {
        // Both buttons finish this screen after acting; the again branch opens the detector first,
        // so the result screen is not left behind it.
        if (v.getId() == R.id.btn_detect_again) {
            showFaceDetectActivity();
            finish();
        } else if (v.getId() == R.id.btn_detect_later) {
            // Posting sticky event code 29 is the only effect of choosing later, apart from
            // closing.
            EventBus.getDefault().postSticky(new MessageEvent<>(29));
            finish();
        }
    }

    /**
     * Each display method shows the image and the result text and sets them; the failure variants
     * add buttons only when isScanQrcode is false.
     */
    private void displayRegisterSuccess() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_success);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_setting_success);
    }

    /**
     * A registration failure outside the scan flow offers both again and later, with the setting
     * labels.
     */
    private void displayRegisterFailed() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_setting_failed);
        if (!isScanQrcode()) {
            btnDetectAgain.setVisibility(View.VISIBLE);
            btnDetectAgain.setText(R.string.face_setting_again);
            btnDetectLater.setVisibility(View.VISIBLE);
            btnDetectLater.setText(R.string.face_setting_later);
        }
    }

    private void displaySuccess() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_success);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_success);
    }

    /**
     * A compare failure offers only the again button, with the detect label.
     */
    private void displayFailed() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_failed);
        if (!isScanQrcode()) {
            btnDetectAgain.setVisibility(View.VISIBLE);
            btnDetectAgain.setText(R.string.face_detect_again);
        }
    }

    /**
     * Shows the detail line as well as the failure text, and sets no buttons in either flow.
     */
    private void displayLastFailed() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_failed);
        tvFaceDetectResultDetail.setVisibility(View.VISIBLE);
    }

    private void displayQrcodeExpired() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_qrcode_expired);
    }

    /**
     * Timeout screens show the again button even in the QR scan flow; this and the first-time
     * variant differ only in its label.
     */
    private void displayFaceDetectTimeOut() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_time_out);

        btnDetectAgain.setVisibility(View.VISIBLE);
        btnDetectAgain.setText(R.string.face_detect_again);
    }

    private void displayFirstFaceDetectTimeOut() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_time_out);

        btnDetectAgain.setVisibility(View.VISIBLE);
        btnDetectAgain.setText(R.string.face_setting_again);
    }

    /**
     * Emits one item after AUTO_CLOSE_DURATION seconds, and when the stream completes it calls
     * close; onCompleted is the only callback overridden.
     */
    private void delayClose() {
        Observable.just(1).delay(AUTO_CLOSE_DURATION, TimeUnit.SECONDS)
                .subscribe(new SubscriberProcessor<Integer>() {
                    @Override
                    public void onCompleted() {
                        DetectResultActivity.this.close();
                    }
                });
    }

    /**
     * Picks one of three exits in this order: retry, end the scan flow, or finish only this
     * screen.
     */
    @Override
    public void close() {
        // A timeout without a session shows the expired screen, which closes instead of retrying.
        if (mType == 1 && null != mSession) {
            // performClick goes through the bound click listener into onClick, so the retry
            // reopens the detector and finishes this screen.
            btnDetectAgain.performClick();
        } else if (isScanQrcode()) {
            // finishAffinity also closes the activities below this one in the task that share its
            // affinity, ending the scan flow in one step.
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * These are the codes returned by getActivityType; no constant uses 0, which means no match.
     */
    public final class FaceDetectError {
        /**
         * 首次人脸识别超时
         */
        public static final int REGISTER_TIMEOUT = 1;
        /**
         * 人脸识别超时
         */
        public static final int COMPARED_TIMEOUT = 2;
        /**
         * 二维码过期
         */
        public static final int QRCODE_EXPIRED = 3;
        /**
         * 人脸识别部署成功
         */
        public static final int REGISTER_SUCCESSED = 4;
        /**
         * 人脸识别成功
         */
        public static final int COMPARE_SUCCESSED = 5;
        /**
         * 人脸识别部署失败
         */
        public static final int REGISTER_FAILED = 6;
        /**
         * 人脸识别失败
         */
        public static final int COMPARE_FAILED = 7;
        /**
         * 最后一次人脸识别失败
         */
        public static final int LAST_FAILED = 8;
    }

    /**
     * Order matters. The timeout checks come first and need a session. A null session then means the
     * QR code expired, even after a timeout, and the status checks after it assume a session.
     */
    public int getActivityType() {
        // For example, type 1 with a "compare" session gives COMPARED_TIMEOUT (2), while type -1
        // with status "failed" and lastFailed "1" falls past the first three tests to LAST_FAILED
        // (8).
        if (1 == mType && null != mSession && "register".equals(mSession.getType())) {
            //首次进入学习，超时未操作
            return FaceDetectError.REGISTER_TIMEOUT;
        } else if (1 == mType && null != mSession && "compare".equals(mSession.getType())) {
            //答题过程中，超时未操作
            return FaceDetectError.COMPARED_TIMEOUT;
        } else if (null == mSession) {
            //二维码过期
            return FaceDetectError.QRCODE_EXPIRED;
        } else if ("successed".equals(mSession.getStatus()) && "register".equals(mSession.getType())) {
            //人脸识别部署成功
            return FaceDetectError.REGISTER_SUCCESSED;
        } else if ("successed".equals(mSession.getStatus()) && "compare".equals(mSession.getType())) {
            //人脸识别成功
            return FaceDetectError.COMPARE_SUCCESSED;
        } else if ("failed".equals(mSession.getStatus()) && "1".equals(mSession.getLastFailed())) {
            // This test comes before the type-specific failure checks, so a last failure wins for
            // register and compare sessions alike, and for any other type.
            return FaceDetectError.LAST_FAILED;
        } else if ("failed".equals(mSession.getStatus()) && "register".equals(mSession.getType())) {
            //人脸识别部署失败
            return FaceDetectError.REGISTER_FAILED;
        } else if ("failed".equals(mSession.getStatus()) && "compare".equals(mSession.getType())) {
            //人脸识别失败
            return FaceDetectError.COMPARE_FAILED;
        }
        // Reached for any unrecognized status and type combination; init has no case for 0.
        return 0;
    }

    /**
     * Both values must be non-empty; a host with a null or empty token counts as the in-app flow.
     */
    private boolean isScanQrcode() {
        return !TextUtils.isEmpty(mScanHost) &&
                !TextUtils.isEmpty(mFaceLoginToken);
    }
}
