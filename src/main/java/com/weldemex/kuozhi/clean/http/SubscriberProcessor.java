package com.weldemex.kuozhi.clean.http;

import com.google.gson.Gson;
import com.weldemex.kuozhi.clean.bean.ErrorResult;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Turns every failure into an ErrorResult.Error: an HTTP error body {"error":{"code","message"}}
 * gives its code and message, anything else its message.
 */
public class SubscriberProcessor<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        ErrorResult.Error error = null;
        if (e instanceof HttpException && ((HttpException) e).response().errorBody() != null) {
            try {
                ErrorResult result = new Gson().fromJson(((HttpException) e).response().errorBody().string(), ErrorResult.class);
                error = result == null ? null : result.error;
            } catch (Exception ignored) {
                // not the API's error body: the exception's message below
            }
        }
        if (error == null) {
            error = new ErrorResult.Error();
            error.message = e.getMessage();
        }
        onError(error);
    }

    public void onError(ErrorResult.Error error) {
    }
}
