/*
 * Stand-in for the vendor's face SDK, which is under licence and needs a camera: neither can be had
 * here. It loads no engine and checks no licence; it only keeps what the app hands it.
 */
package com.baidu.idl.face.platform;

import android.content.Context;

public class FaceSDKManager {

    private static FaceSDKManager sInstance;

    private FaceConfig mFaceConfig = new FaceConfig();
    private String mLicenseId;
    private String mLicenseFileName;

    public static synchronized FaceSDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new FaceSDKManager();
        }
        return sInstance;
    }

    public void initialize(Context context, String licenseId, String licenseFileName) {
        mLicenseId = licenseId;
        mLicenseFileName = licenseFileName;
    }

    public FaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        mFaceConfig = faceConfig;
    }
}
