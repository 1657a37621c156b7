/*
 * Loads one article by the id passed in the intent and renders it in a web view, with a share
 * button. onCreate finds the views, starts the request behind a progress dialog and wires the
 * buttons. The main-thread response stores the article in mArticle and builds an HTML page from
 * title, update time and body, wrapped in an asset template, then hides the dialog. share reads
 * mArticle, so it shares nothing until that response has arrived.
 */
package com.weldemex.kuozhi.clean.module.main.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.ArticleApi;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.module.base.BaseActivity;
import com.weldemex.kuozhi.clean.utils.biz.ShareHelper;
import com.weldemex.kuozhi.clean.widget.ESIconView;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.article.Article;
import com.weldemex.kuozhi.v3.util.AppUtil;
import com.weldemex.kuozhi.v3.view.WeldeMexNewIconView;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;
import com.weldemex.kuozhi.v3.view.webview.InnerWebView;

import java.io.IOException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.FileIOUtils;
import utils.ToastUtils;

public class ArticleDetailActivity extends BaseActivity {

    /**
     * Intent key for the int article id; launch writes it and initData reads it.
     */
    public static final String ARTICLE_ID = "articleId";

    private ESIconView mIvback;
    private TextView mTvToolbarTitle;
    private WeldeMexNewIconView mIvShare;

    private InnerWebView mWebView;

    private Article mArticle;

    LoadDialog mProcessDialog;

    /**
     * Holds the article request so onDestroy can cancel it.
     */
    private Subscription mSubscription;

    public static void launch(Context context, int articleId) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a request still in flight and its dialog, so neither outlives the screen.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        hideProcessDialog();
    }

    private void initView() {
        mIvback = findViewById(R.id.iv_back);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mIvShare = findViewById(R.id.iv_share);
        mWebView = findViewById(R.id.webView);
    }

    private void initData() {
        mTvToolbarTitle.setText("资讯");
        // A missing extra gives id 0, which is requested like any other id.
        int articleId = getIntent().getIntExtra(ARTICLE_ID, 0);
        getArticle(articleId);
    }

    private void initEvent() {
        mIvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    public void showArticle(Article article) {
        mArticle = article;
        // Title and time become paragraphs with fixed pixel sizes placed before the body; both
        // texts go into the HTML as they are.
        String title = "<p style=\" font-size: " + 20 + "px; \">" + article.title + "</p>";
        String time = "<p style=\" font-size: " + 14 + "px; \">" + AppUtil.getPostDaysZero(article.updatedTime) + "</p>";
        String html = getWrapContent(title + time + article.body);
        // Passes null as both the base URL and the history URL; the page is loaded as text/html in
        // UTF-8.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * String.replace swaps every "%content%" in article_template.html for the content. If the
     * asset cannot be read, the bare content is returned, so the article still shows without the
     * template.
     */
    private String getWrapContent(String content) {
        try {
            String template = FileIOUtils.readFile(getAssets().open("article_template.html"));
            return template.replace("%content%", content);
        } catch (IOException e) {
            // fall back to the unwrapped content
        }
        return content;
    }

    /**
     * mArticle stays null until the article loads. Any exception from building the share,
     * including one from a null article, is caught and printed, and nothing is shared. A null or
     * empty thumb shares the host as the image url.
     */
    private void share() {
        try {
            ShareHelper.builder()
                    .init(this)
                    .setTitle(mArticle.title)
                    .setText(mArticle.title)
                    .setUrl(WeldemexApp.app.host + "/article/" + mArticle.id)
                    .setImageUrl(TextUtils.isEmpty(mArticle.thumb) ? WeldemexApp.app.host : mArticle.thumb)
                    .build()
                    .share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getArticle(int id) {
        // The dialog opens before the request, and both onError and onNext hide it, so it closes
        // on either outcome.
        showProcessDialog(true);
        mSubscription = HttpUtils.getInstance()
                .baseOnApi()
                .createApi(ArticleApi.class)
                .getArticle(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<Article>() {
                    @Override
                    public void onError(ErrorResult.Error error) {
                        // On error mArticle stays null, so a later share builds nothing.
                        ToastUtils.show(getBaseContext(), error.message);
                        showProcessDialog(false);
                    }

                    @Override
                    public void onNext(Article article) {
                        showArticle(article);
                        showProcessDialog(false);
                    }
                });
    }

    public void showProcessDialog(boolean isShow) {
        if (isShow) {
            showProcessDialog();
        } else {
            hideProcessDialog();
        }
    }

    /**
     * The dialog is created on first use and reused after that.
     */
    protected void showProcessDialog() {
        if (mProcessDialog == null) {
            mProcessDialog = LoadDialog.create(this);
        }
        mProcessDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, which lets onDestroy call
     * it without checks.
     */
    protected void hideProcessDialog() {
        if (mProcessDialog == null) {
            return;
        }
        if (mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }

}
