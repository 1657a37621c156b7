/*
 * Drives face-detection uploads and result polling for a login session. The captured image is
 * posted as a multipart form to the upload action that the session supplies. The raw upload
 * response is then forwarded to a finish call, and when the reported success is "true" the session
 * is polled every two seconds until it leaves the processing state or reports a last failure. Each
 * Rx chain does its network work on the io scheduler and delivers on the Android main thread, and
 * each subscription is kept so unsubscribe can cancel it. A scan host redirects every request to
 * that host, and a scan host together with a face login token marks the QR-scan flow, in which a
 * successful result is not posted back as a login.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.text.TextUtils;

import com.weldemex.kuozhi.clean.api.CloudApi;
import com.weldemex.kuozhi.clean.api.PluginsApi;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ESFaceDetectPresenter implements ESFaceDetectContract.Presenter {

    private ESFaceDetectContract.View mView;
    /**
     * Supplies the upload form and the session id; replaced by each terminal session the poll
     * delivers.
     */
    private Session mCurrentSession;
    private String mFaceLoginToken;
    private String mScanHost;
    /**
     * Each subscription made here is added so that unsubscribe can cancel uploads and polls still
     * in flight.
     */
    private List<Subscription> mSubscriptions;
    /**
     * Counts poll responses, not seconds: with a two-second pause between requests, 30 polls span
     * at least 29 × 2 = 58 seconds plus request time.
     */
    private static final int SESSION_TIME_OUT = 30;
    public ESFaceDetectPresenter(ESFaceDetectContract.View view,Session session,String faceLoginToken,String scanHost) {
        mView = view;
        mCurrentSession = session;
        mFaceLoginToken = faceLoginToken;
        mScanHost = scanHost;
        mSubscriptions = new ArrayList<>();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        if (mSubscriptions != null) {
            for (Subscription subscription : mSubscriptions) {
                // Only subscriptions that are still active are cancelled; finished ones are
                // skipped.
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }

    @Override
    public void uploadFaceImage(File file) { //upload the image, then report the upload result
        // Any exception while building the request, such as a session without an upload form, ends
        // here as a parameter-error toast and hides the loading dialog.
        try {
            mView.showLoadingDialog(com.weldemex.kuozhi.R.string.face_detect_loading);
            // The chain runs the upload, reads the body as text, then sends that text to the
            // finish call; flatMap makes each step start only after the previous one emits.
            Subscription subscription = uploadFaceImage(mCurrentSession.getUpload().getForm(), file)
                    .flatMap(new Func1<ResponseBody, Observable<String>>() {
                        @Override
                        public Observable<String> call(ResponseBody body) {
                            String result = "";
                            try {
                                // body.string() reads and closes the body; on a read failure an
                                // empty string is forwarded to the finish call instead of failing
                                // the chain.
                                result = body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return Observable.just(result);
                        }
                    })
                    .flatMap(new Func1<String, Observable<LinkedHashMap<String, String>>>() {
                        @Override
                        public Observable<LinkedHashMap<String, String>> call(String response) {
                            return uploadFinishResults(mCurrentSession.getId(), response);
                        }
                    })
                    .subscribe(new SubscriberProcessor<LinkedHashMap<String, String>>() {
                        @Override
                        public void onError(ErrorResult.Error error) {
                            // An error in either the upload or the finish call shows its message,
                            // hides the dialog and closes the view.
                            mView.showToast(error.message);
                            mView.hideLoadingDialog();
                            mView.close();
                        }

                        @Override
                        public void onNext(LinkedHashMap<String, String> data) {
                            // Polling starts only when the finish call reports "success" as the
                            // exact string "true"; the loading dialog stays up through polling and
                            // is hidden when the poll completes or fails.
                            if (data.get("success") != null && "true".equals(data.get("success"))) {
                                pollingFaceResult();
                            }
                        }
                    });
            mSubscriptions.add(subscription);
        } catch (Exception e) {
            mView.showToast("上传参数错误");
            mView.hideLoadingDialog();
        }
    }

    /**
     * Traced: a poll returning status "processing" with lastFailed not "1" is dropped and the
     * request repeats two seconds later; the first session with another status, or with lastFailed
     * "1", reaches onNext and ends the stream. If all 30 polls stay processing, nothing reaches
     * onNext and only onCompleted runs.
     */
    private void pollingFaceResult() {
        Subscription subscription = getSession(mCurrentSession.getId(), mFaceLoginToken)
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> observable) {
                        return observable.delay(2, TimeUnit.SECONDS);
                    }
                })
                .take(SESSION_TIME_OUT)
                .takeUntil(new Func1<Session, Boolean>() {
                    @Override
                    public Boolean call(Session session) {
                        return (session != null && !"processing".equals(session.getStatus()))
                                || (session != null && "1".equals(session.getLastFailed()));
                    }
                })
                .filter(new Func1<Session, Boolean>() {
                    @Override
                    public Boolean call(Session session) {
                        return (session != null && !"processing".equals(session.getStatus()))
                                || (session != null && "1".equals(session.getLastFailed()));
                    }
                })
                .subscribe(new SubscriberProcessor<Session>() {
                    @Override
                    public void onNext(Session session) {
                        // The polled session replaces the stored one before the view sees it.
                        mCurrentSession = session;
                        mView.showFaceDetectResult(session);

                        // Only status "successed" outside the scan flow posts the login data; the
                        // view is closed for every terminal session.
                        if ("successed".equals(session.getStatus()) && !isScanQrcode()) {
                            mView.post(session.getLogin());
                        }

                        mView.close();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after the terminal session or after the 30th poll, hiding the
                        // dialog in both cases.
                        mView.hideLoadingDialog();
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        // A token-related error with code 5 is treated as an expired QR code; its
                        // message is still shown afterwards.
                        if (isQrcodeExpired(error)) {
                            mView.onQrcodeExpired();
                        }
                        mView.showToast(error.message);
                        mView.hideLoadingDialog();
                    }
                });
        mSubscriptions.add(subscription);
    }

    private Observable<ResponseBody> uploadFaceImage(Session.Upload.Form form, File img) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", img.getName(), RequestBody.create(MediaType.parse("image/*"), img));
        for (Map.Entry<String, String> entry : form.getParams().entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();

        return createHttpInstance().createApi(CloudApi.class)
                .upload(form.getAction(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Session> getSession(String sessionId, String faceToken) {

        // A null or empty token is sent as an empty string.
        if(TextUtils.isEmpty(faceToken)){
            faceToken = "";
        }

        return createHttpInstance().createApi(PluginsApi.class)
                .getSession(sessionId, faceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<LinkedHashMap<String, String>> uploadFinishResults(String id, String data) {
        return createHttpInstance().createApi(PluginsApi.class)
                .uploadFinishResults(id, data, 200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both a scan host and a face login token must be non-empty; either one alone does not count
     * as the scan flow.
     */
    private boolean isScanQrcode() {
        return !TextUtils.isEmpty(mScanHost) && !TextUtils.isEmpty(mFaceLoginToken);
    }

    /**
     * The instance from HttpUtils.getInstance() is modified in place. With a scan host set, each
     * call points its base URL to the host plus "/api/", so host h becomes h/api/, and adds a
     * versioned Accept header.
     */
    private HttpUtils createHttpInstance() {
        HttpUtils instance = HttpUtils.getInstance();
        if (!TextUtils.isEmpty(mScanHost)) {
            instance.setUrl(mScanHost + "/api/").addTokenHeader("Accept", "application/vnd.weldemex.v2+json");
        }
        return instance;
    }


    /**
     * Matches code 5 with "token" anywhere in the message, case-insensitively, so "Token expired"
     * matches.
     */
    private boolean isQrcodeExpired(ErrorResult.Error error) {
        return error.code == 5 && error.message.toLowerCase().contains("token");
    }

}
