/*
 * Stand-in for the vendor's liveness capture screen (see FaceSDKManager). With no camera it captures
 * no frame: once FaceEnvironment.TIME_DETECT_MODULE ms pass from onResume it reports
 * onFaceDetectTimeout(). A run or test hands in a captured frame by calling onFaceDetectSuccess
 * with a Base64 "bestImage0" itself.
 */
package com.baidu.idl.face.example;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.face.platform.FaceEnvironment;

import java.util.HashMap;

public abstract class FaceLivenessExpActivity extends Activity {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            onFaceDetectTimeout();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(mTimeout, FaceEnvironment.TIME_DETECT_MODULE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mTimeout);
    }

    protected abstract void onFaceDetectSuccess(HashMap<String, String> imageMap);

    protected abstract void onFaceDetectTimeout();
}
