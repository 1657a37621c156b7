/*
 * Runs the two requests of the face-login account screen on the io scheduler and delivers their
 * results on the main thread. One checks whether a face is registered and, when the answer is 1,
 * chains into a compare session; the other logs in with the password, saves the user and chains
 * into a register session. Each chain ends in showFaceDetect, which opens face detection for the
 * session, hides the loading dialog on completion, toasts errors and keeps its Subscription so
 * unsubscribe can cancel it. A non-empty scan host retargets the shared HttpUtils to that host.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.text.TextUtils;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.PluginsApi;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Checks whether a name has a registered face and opens a compare session for it, or logs an
 * unregistered user in with the password and opens a register session. With a non-empty scan host,
 * every request goes to that host instead.
 */
public class InputAccountPresenter implements InputAccountContract.Presenter {

    private InputAccountContract.View mView;
    private UserData mUserData;
    /**
     * Passed as the token query of every request.
     */
    private String mFaceLoginToken;
    private String mScanHost;
    /**
     * Every subscription made, so unsubscribe can cancel those still running; the list only grows.
     */
    private List<Subscription> mSubscriptions = new ArrayList<>();

    public InputAccountPresenter(InputAccountContract.View view, UserData userData, String faceLoginToken, String scanHost) {
        mView = view;
        mUserData = userData;
        mFaceLoginToken = faceLoginToken;
        mScanHost = scanHost;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        for (Subscription subscription : mSubscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public String[] getUsernameLists() {
        return mUserData.getUsernames();
    }

    @Override
    public void checkUserFaceRegistered(final String username) {
        mView.showLoadingDialog(R.string.face_account_checking);
        Observable<Session> session = onMainThread(createApi().getFaceRegistered(username, mFaceLoginToken))
                .flatMap(new Func1<LinkedHashMap<String, Integer>, Observable<Session>>() {
                    @Override
                    public Observable<Session> call(LinkedHashMap<String, Integer> result) {
                        // Unboxing: a response without a "registered" key throws here, and RxJava
                        // routes the exception to onError.
                        int registered = result.get("registered");
                        mView.setFaceRegistered(registered);
                        // Unregistered: the empty stream completes with no onNext, so only the
                        // loading dialog is hidden.
                        return registered == 1 ? createSession("compare", username) : Observable.<Session>empty();
                    }
                });
        showFaceDetect(session);
    }

    @Override
    public void registerFace(String username, String password) {
        mView.showLoadingDialog(R.string.face_account_logging_in);
        Observable<Session> session = onMainThread(createApi().login(username, password, mFaceLoginToken))
                .flatMap(new Func1<UserResult, Observable<Session>>() {
                    @Override
                    public Observable<Session> call(UserResult result) {
                        // The user is saved before the session request, so a failed register
                        // session still leaves the login stored.
                        mView.saveUser(result);
                        mUserData.saveUser(result.user);
                        // Uses the username from the login response rather than the one typed.
                        return createSession("register", result.user.username);
                    }
                });
        showFaceDetect(session);
    }

    private Observable<Session> createSession(String type, String username) {
        return onMainThread(createApi().createSession(type, username, mFaceLoginToken));
    }

    /**
     * Subscribing here is what starts the requests; nothing runs before this call.
     */
    private void showFaceDetect(Observable<Session> session) {
        Subscription subscription = session.subscribe(new SubscriberProcessor<Session>() {
            @Override
            public void onNext(Session session) {
                mView.showFaceDetectActivity(session);
            }

            @Override
            public void onCompleted() {
                mView.hideLoadingDialog();
            }

            @Override
            public void onError(ErrorResult.Error error) {
                // The QR callback runs before the toast, and the dialog is hidden in both cases.
                if (isQrcodeExpired(error)) {
                    mView.onQrcodeExpired();
                }
                mView.showToast(error.message);
                mView.hideLoadingDialog();
            }
        });
        mSubscriptions.add(subscription);
    }

    private <T> Observable<T> onMainThread(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With a scan host, the shared HttpUtils singleton is retargeted and given the Accept header,
     * and both stay for later callers of getInstance.
     */
    private PluginsApi createApi() {
        HttpUtils instance = HttpUtils.getInstance();
        if (!TextUtils.isEmpty(mScanHost)) {
            instance.setUrl(mScanHost + "/api/").addTokenHeader("Accept", "application/vnd.weldemex.v2+json");
        }
        return instance.createApi(PluginsApi.class);
    }

    private boolean isQrcodeExpired(ErrorResult.Error error) {
        // Example: code 5 with message "Token expired" lowercases to contain "token", so it
        // counts; code 5 with any other message does not.
        return error.code == 5 && error.message.toLowerCase().contains("token");
    }
}
