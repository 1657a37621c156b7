/*
 * Runs the liveness check on the camera screen inherited from the face SDK's example activity,
 * saves the best captured frame to a file and hands it to the presenter for upload. onCreate
 * configures the SDK, reads the session and scan extras, and builds the presenter from them. The
 * presenter answers through the View methods, which open DetectResultActivity, post sticky events
 * or toggle the loading dialog. Its subscriptions are dropped when the dialog is cancelled and
 * when the activity is destroyed.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.FaceLivenessExpActivity;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.utils.biz.TestpaperFragmentHelper;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.FileIOUtils;
import utils.FileUtils;

public class ESFaceDetectActivity extends FaceLivenessExpActivity implements ESFaceDetectContract.View {
    private static final String SESSION = "session";
    private static final String SCAN_HOST = "scan_host";
    private static final String FACE_LOGIN_TOKEN = "face_login_token";
    private ESFaceDetectContract.Presenter mPresenter;
    private LoadDialog loadDialog;
    private Session mSession;
    private String mScanHost;
    private String mFaceLoginToken;

    public static void launch(Context context, Session session, String scanHost, String faceLoginToken) {
        Intent intent = new Intent(context, ESFaceDetectActivity.class);
        intent.putExtra(SESSION, session);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, faceLoginToken);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFaceSDK runs right after super.onCreate; the extras read next feed both the
        // presenter and the result screens launched later.
        initFaceSDK();
        mSession = (Session) getIntent().getSerializableExtra(SESSION);
        mFaceLoginToken = getIntent().getStringExtra(FACE_LOGIN_TOKEN);
        mScanHost = getIntent().getStringExtra(SCAN_HOST);
        mPresenter = new ESFaceDetectPresenter(this, mSession, mFaceLoginToken, mScanHost);
        loadDialog = LoadDialog.create(this);
        // Cancelling the dialog makes the same mPresenter.unsubscribe call that onDestroy makes.
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.unsubscribe();
            }
        });
        loadDialog.setTextVisible(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onFaceDetectSuccess(HashMap<String, String> imageMap) {
        // The SDK result map holds Base64 image strings; only the "bestImage0" entry is used,
        // decoded to raw bytes.
        byte[] bestImageByte = Base64.decode(imageMap.get("bestImage0"), Base64.DEFAULT);
        // mSession and its user must be non-null here, because the file path is built from the
        // username and the app domain.
        String username = mSession.getUser().getUsername();
        String faceImagePath = TestpaperFragmentHelper.getFaceImagePath(WeldemexApp.app.domain, username);
        File faceImageFile = new File(faceImagePath);
        // Any old file at that path is deleted before writing, so each attempt uploads only the
        // newest frame.
        FileUtils.createFileByDeleteOldFile(faceImageFile);
        FileIOUtils.writeFileFromBytesByStream(faceImageFile, bestImageByte);
        mPresenter.uploadFaceImage(faceImageFile);
    }

    @Override
    protected void onFaceDetectTimeout() {
        // This always sends REGISTER_TIMEOUT (1); DetectResultActivity then uses the session type
        // to tell a first registration timeout from a compare timeout.
        DetectResultActivity.launch(this, mSession, DetectResultActivity.FaceDetectError.REGISTER_TIMEOUT, mScanHost, mFaceLoginToken);
        finish();
    }

    @Override
    public void showFaceDetectResult(Session session) {
        // Launched without a type, so the result screen reads the session status; this activity is
        // not finished here, since close is a separate call.
        DetectResultActivity.launch(this, session, mScanHost, mFaceLoginToken);
    }

    @Override
    public void onQrcodeExpired() {
        // A null session is how the result screen recognizes an expired QR code.
        DetectResultActivity.launch(this, null, mScanHost, mFaceLoginToken);
        finish();
    }

    @Override
    public void post(UserResult result) {
        // Posts a sticky event carrying the result with code 26, or a bare event with code 28 when
        // the result is null.
        if (null != result) {
            EventBus.getDefault().postSticky(new MessageEvent<>(result, 26));
        } else {
            EventBus.getDefault().postSticky(new MessageEvent<>(28));
        }
    }

    @Override
    public void showLoadingDialog(@StringRes int stringRes) {
        if (null != loadDialog) {
            // A resource ID of 0 is treated as no message and shows an empty string instead of a
            // resource lookup.
            if (stringRes == 0) {
                loadDialog.setMessage("");
            } else {
                loadDialog.setMessage(getString(stringRes));
            }
            loadDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (null != loadDialog) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void showToast(int stringRes) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void close() {
        finish();
    }

    private void initFaceSDK() {
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName);
        List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
        // 90 * 1000 gives 90000, that is 90 seconds; this is a static field, so it applies across
        // the process.
        FaceEnvironment.TIME_DETECT_MODULE = 90 * 1000;//超时时长
        // Six candidate actions are listed; setLivenessRandom and setLivenessRandomCount below
        // control how they are drawn.
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadDown);
        livenessList.add(LivenessTypeEnum.HeadLeft);
        livenessList.add(LivenessTypeEnum.HeadRight);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
        // The SDK's config object is fetched, changed and set back, so any value not set here
        // keeps whatever the config held before.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);//设置是否开启随机
        config.setBlurnessValue(0.5f);//模糊
        config.setBrightnessValue(40f);//光照
        config.setCropFaceValue(400);//剪切人脸大小
        config.setHeadPitchValue(10);//俯仰角度
        config.setHeadRollValue(10);//左右角度
        config.setHeadYawValue(10);//偏航角度
        config.setMinFaceSize(128);//人脸大小
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);//质量开关
        config.setLivenessRandomCount(3);//随机动作的次数
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
