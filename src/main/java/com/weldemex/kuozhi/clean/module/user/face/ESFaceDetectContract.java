/*
 * Declares the view and presenter pair for the face detection screen: the presenter takes a saved
 * image file to upload and reports back through the view's result, expiry, user result and loading
 * dialog methods.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.support.annotation.StringRes;

import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.clean.module.base.BaseView;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import java.io.File;

public class ESFaceDetectContract {
    interface View extends BaseView<Presenter> {
        void showFaceDetectResult(Session session);

        void onQrcodeExpired();

        void post(UserResult result);

        void showLoadingDialog(@StringRes int stringRes);

        void hideLoadingDialog();
    }

    interface Presenter extends BasePresenter {
        /**
         * The file must already hold the captured image when this is called.
         */
        void uploadFaceImage(File imageFile);
    }
}
