/*
 * Retrofit declarations of the article endpoints, each returning an RxJava Observable that sends
 * its request when subscribed.
 */
package com.weldemex.kuozhi.clean.api;

import com.weldemex.kuozhi.clean.bean.ArticleCategory;
import com.weldemex.kuozhi.v3.model.bal.article.Article;
import com.weldemex.kuozhi.v3.model.bal.article.ArticleList;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface ArticleApi {
    @GET("article_categories")
    Observable<List<ArticleCategory>> getArticleCategories();

    /**
     * Category 0 is every category; newest first.
     */
    @GET("articles")
    Observable<ArticleList> getArticles(@Query("categoryId") int categoryId, @Query("start") int start, @Query("limit") int limit);

    /**
     * The id fills the {id} path segment, so getArticle(12) requests articles/12 relative to the
     * base URL.
     */
    @GET("articles/{id}")
    Observable<Article> getArticle(@Path("id") int id);
}
