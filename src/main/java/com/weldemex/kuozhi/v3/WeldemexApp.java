/*
 * Sets the static app reference on create, derives domain from the host string resource,
 * configures Universal Image Loader and registers with EventBus so onLoginMessage can set
 * loginUser. Other code reaches this state through the static app field, which is only set once
 * onCreate runs.
 */
package com.weldemex.kuozhi.v3;

import android.app.Application;
import android.net.Uri;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The application: the site's address, the logged-in user and the image loader's options.
 */
public class WeldemexApp extends Application {

    public static WeldemexApp app;

    public String host;
    public String domain;
    public User loginUser;
    public DisplayImageOptions mOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        host = getString(R.string.app_host);
        domain = Uri.parse(host).getHost();
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_classroom)
                .showImageOnFail(R.drawable.default_classroom)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Because the subscriber is sticky, registering here delivers a login event that was
        // posted earlier right away.
        EventBus.getDefault().register(this);
    }

    /**
     * 26: a face comparison logged the user in; 27: the password login of the face-login screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginMessage(MessageEvent<UserResult> event) {
        // Any other type, or a null body, leaves loginUser unchanged.
        if ((event.getType() == 26 || event.getType() == 27) && event.getBody() != null) {
            loginUser = event.getBody().user;
        }
    }
}
