package com.weldemex.kuozhi.clean.utils.biz;

import com.weldemex.kuozhi.v3.WeldemexApp;

import java.io.File;

public class TestpaperFragmentHelper {

    /**
     * One face image a user a site, under the app's files.
     */
    public static String getFaceImagePath(String domain, String username) {
        return new File(WeldemexApp.app.getFilesDir(), "face/" + domain + "/" + username + ".jpg").getPath();
    }
}
