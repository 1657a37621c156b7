package com.weldemex.kuozhi.clean.utils.biz;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares through Android's share sheet: the title as subject, the text and the url as the text.
 */
public class ShareHelper {

    private Activity mActivity;
    private String mTitle;
    private String mText;
    private String mUrl;
    private String mImageUrl;

    public static ShareHelper builder() {
        return new ShareHelper();
    }

    public ShareHelper init(Activity activity) {
        mActivity = activity;
        return this;
    }

    public ShareHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareHelper setText(String text) {
        mText = text;
        return this;
    }

    public ShareHelper setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * A text share carries no picture: the image url goes into the text only when there is no url.
     */
    public ShareHelper setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public ShareHelper build() {
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, mText + " " + (mUrl != null ? mUrl : mImageUrl));
        mActivity.startActivity(Intent.createChooser(intent, mTitle));
    }
}
