/*
 * Shows one category's articles in a pull-to-refresh list. newInstance stores the category in the
 * arguments. initView builds the list, reads the category, requests its articles and shows the
 * spinner until the response. A pull clears the rows and requests again, and each response is
 * appended through ArticleContentAdapter.add, which also stops the spinner. The current request is
 * held in mSubscription and cancelled when the view is destroyed.
 */
package com.weldemex.kuozhi.clean.module.main.article;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.ArticleApi;
import com.weldemex.kuozhi.clean.bean.ArticleCategory;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.v3.model.bal.article.ArticleList;
import com.weldemex.kuozhi.v3.ui.base.BaseFragment;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.ToastUtils;

public class ArticleTabContentFragment extends BaseFragment {
    /**
     * Arguments key for the serialized category.
     */
    private static String ARTICLE_CATEGORY = "article_category";

    private ArticleContentAdapter mAdapter;
    private ArticleCategory mCategory;
    protected RecyclerView mRvContent;
    private SwipeRefreshLayout srlContent;
    private LoadDialog mProcessDialog;
    private Subscription mSubscription;

    /**
     * The category travels in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static ArticleTabContentFragment newInstance(ArticleCategory articleCategory) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARTICLE_CATEGORY, articleCategory);
        ArticleTabContentFragment fragment = new ArticleTabContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.fragment_article_tab_content);
    }

    @Override
    protected void initView(View view) {
        mRvContent = view.findViewById(R.id.rv_content);
        srlContent = view.findViewById(R.id.srl_content);
        srlContent.setColorSchemeResources(R.color.primary_color);
        mAdapter = new ArticleContentAdapter(getContext());
        mRvContent.setLayoutManager(new LinearLayoutManager(mContext));
        mRvContent.setItemAnimator(new DefaultItemAnimator());
        mRvContent.setAdapter(mAdapter);
        // initData starts the request first, but its response is delivered on the main thread, so
        // it cannot arrive before the spinner below is turned on.
        initData();
        // The spinner marks the initial load. showArticles or an error turns it off.
        srlContent.setRefreshing(true);
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before the new request because showArticles appends; the list
                // stays empty until the response.
                mAdapter.clear();
                // mCategory.id must parse as an int, or parseInt throws; the local first category
                // from ArticleActivity uses "0".
                getArticleList(Integer.parseInt(mCategory.id));
            }
        });
    }

    private void initData() {
        // Without arguments mCategory stays null and no request is made.
        if (getArguments() != null) {
            mCategory = (ArticleCategory) getArguments().getSerializable(ARTICLE_CATEGORY);
            getArticleList(Integer.parseInt(mCategory.id));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a request still in flight. A new view loads the list again in initView.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    public void showArticles(ArticleList articles) {
        // Appends rather than replaces; a refresh clears first, and the first load starts from an
        // empty adapter.
        mAdapter.add(articles.resources);
        srlContent.setRefreshing(false);
    }

    private void getArticleList(int categoryId) {
        // Each call sends the same fixed arguments 0 and 10, so a refresh repeats the first
        // request. Only the latest subscription is kept in mSubscription.
        mSubscription = HttpUtils.getInstance()
                .baseOnApi()
                .createApi(ArticleApi.class)
                .getArticles(categoryId, 0, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<ArticleList>() {
                    @Override
                    public void onError(ErrorResult.Error error) {
                        // Both outcomes stop the spinner; after an error, rows cleared by a
                        // refresh stay empty.
                        ToastUtils.show(getContext(), error.message);
                        srlContent.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArticleList articles) {
                        showArticles(articles);
                    }
                });
    }

}
