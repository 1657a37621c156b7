/*
 * Pairs the View and Presenter of the face-login account screen: the presenter reports whether a
 * face is registered, saves the user and passes on a Session for face detection, while the view
 * shows the loading state and reacts to an expired QR token.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.support.annotation.StringRes;

import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.clean.module.base.BaseView;
import com.weldemex.kuozhi.v3.model.result.UserResult;

/**
 * MVP contract of the face-login account screen.
 */
public class InputAccountContract {
    interface View extends BaseView<Presenter> {
        /**
         * 1 when the name has a registered face.
         */
        void setFaceRegistered(int registered);

        void showFaceDetectActivity(Session session);

        void saveUser(UserResult userResult);

        void showLoadingDialog(@StringRes int messageId);

        void hideLoadingDialog();

        /**
         * Called when a request fails with code 5 and a message that mentions a token.
         */
        void onQrcodeExpired();
    }

    interface Presenter extends BasePresenter {
        String[] getUsernameLists();

        void checkUserFaceRegistered(String username);

        void registerFace(String username, String password);
    }
}
