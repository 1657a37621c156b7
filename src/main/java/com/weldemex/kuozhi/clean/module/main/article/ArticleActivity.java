/*
 * Shows news articles as swipeable tabs, one tab per category. onCreate finds the views and puts a
 * local first category with id "0" into the shared articleCategories list. It then starts the
 * category request and links the TabLayout to the ViewPager before any adapter exists. When the
 * categories arrive on the main thread, they are appended after the local entry. initContent then
 * builds the titles, one ArticleTabContentFragment per category and the pager adapter, all from
 * that list, and each fragment loads its own articles.
 */
package com.weldemex.kuozhi.clean.module.main.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.ArticleApi;
import com.weldemex.kuozhi.clean.bean.ArticleCategory;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.module.base.BaseActivity;
import com.weldemex.kuozhi.clean.widget.ESIconView;
import com.weldemex.kuozhi.imserver.IMClient;
import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.ToastUtils;

public class ArticleActivity extends BaseActivity {

    private ESIconView mIvback;
    private TextView mTvToolbarTitle;
    private TabLayout mTlTab;
    private ViewPager mVpContent;

    private ContentPagerAdapter contentAdapter;
    private List<String> tabIndicators;
    private List<Fragment> tabFragments;
    /**
     * Holds only the local entry until getArticleTabs appends the server categories, so the local
     * one stays at index 0.
     */
    private List<ArticleCategory> articleCategories = new ArrayList<>();

    /**
     * Needs no extras, because the screen loads its categories itself.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ArticleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_article);
        initView();
    }

    /**
     * initData starts an asynchronous request whose result is delivered on the main thread, so
     * initTab has linked the tabs to the pager before initContent can set an adapter.
     */
    protected void initView() {
        mIvback = findViewById(R.id.iv_back);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mTlTab = findViewById(R.id.tl_tab);
        mVpContent = findViewById(R.id.vp_content);
        initData();
        initTab();
        initEvent();
    }

    private void initData() {
        mTvToolbarTitle.setText("资讯");
        // Added before the request so it comes first in tab order; its id "0" goes to the fragment
        // like any server id.
        ArticleCategory category = new ArticleCategory();
        category.id = "0";
        category.name = "全部";
        articleCategories.add(category);
        getArticleTabs();
    }

    private void initEvent() {
        mIvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The pager has no adapter yet; TabLayout listens for the adapter set later in initContent and
     * then builds one tab per getPageTitle.
     */
    private void initTab() {
        mTlTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        //设置tab上的文字颜色，正常状态的颜色和选中状态的颜色
        mTlTab.setTabTextColors(
                ContextCompat.getColor(this, R.color.exam_font_grey1),
                ContextCompat.getColor(this, R.color.exam_font_black3));
        //设置底部指示线颜色
        mTlTab.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.primary_color));
        ViewCompat.setElevation(mTlTab, 5);
        //给tab设置viewpager
        mTlTab.setupWithViewPager(mVpContent);
    }

    /**
     * Builds two parallel lists in category order, so index i in tabIndicators and tabFragments
     * belongs to the same category. It runs only from the categories response, and both lists are
     * null until then.
     */
    private void initContent() {
        //tabIndicator
        tabIndicators = new ArrayList<>();
        for (int i = 0; i < articleCategories.size(); i++) {
            tabIndicators.add(articleCategories.get(i).name);
        }
        //content fragment
        tabFragments = new ArrayList<>();
        for (ArticleCategory articleCategory : articleCategories) {
            tabFragments.add(ArticleTabContentFragment.newInstance(articleCategory));
        }
        contentAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        //设置mVpContent
        mVpContent.setAdapter(contentAdapter);
    }

    /**
     * Reads the activity's lists at call time. getCount uses tabIndicators, which is built to the
     * same size as tabFragments.
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

    /**
     * On error only a toast is shown, and initContent does not run, so no pager adapter is set.
     */
    private void getArticleTabs() {
        HttpUtils.getInstance()
                .baseOnApi()
                .createApi(ArticleApi.class)
                .getArticleCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<List<ArticleCategory>>() {
                    @Override
                    public void onError(ErrorResult.Error error) {
                        ToastUtils.show(getBaseContext(), error.message);
                    }

                    @Override
                    public void onNext(List<ArticleCategory> articleCategories) {
                        // Appends after the local entry rather than replacing the list.
                        ArticleActivity.this.articleCategories.addAll(articleCategories);
                        initContent();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the read count of "news" on each resume, but only when a user is logged in.
        if (WeldemexApp.app.loginUser != null) {
            IMClient.getClient().getConvManager().clearReadCount("news");
        }
    }
}
