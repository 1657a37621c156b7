/*
 * Tests the articles screen and its detail screen under Robolectric against a stub API server,
 * started fresh for each test with two categories. Helpers open the screen, select a tab by its
 * title, find that category's fragment page and read text from its rows. pull imitates a swipe by
 * calling the refresh listener through reflection. The tests cover tab order, sorting and relative
 * times, refresh and refresh failure, opening, rendering and sharing a detail, an unknown id, and
 * clearing the unread news count on resume.
 */
package com.weldemex.kuozhi.clean.module.main.article;

import static com.weldemex.kuozhi.AppTestSupport.launcher;
import static com.weldemex.kuozhi.AppTestSupport.next;
import static com.weldemex.kuozhi.AppTestSupport.rows;
import static com.weldemex.kuozhi.AppTestSupport.startServer;
import static com.weldemex.kuozhi.AppTestSupport.stopServer;
import static com.weldemex.kuozhi.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.ArticleCategory;
import com.weldemex.kuozhi.imserver.IMClient;
import com.weldemex.kuozhi.stub.ApiStubServer;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import static java.util.Arrays.asList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private ApiStubServer server;
    /**
     * Category ids come from the stub server and are fresh for each test; the screen puts its own
     * all tab in front of them.
     */
    private String news;
    private String notice;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        news = server.addCategory("新闻");
        notice = server.addCategory("公告");
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    /**
     * For example, daysAgo(3) gives the offset time three days before now with nanoseconds
     * cleared, which the list shows as 3天前 (three days ago).
     */
    private static String daysAgo(int days) {
        return OffsetDateTime.now().minusDays(days).withNano(0).toString();
    }

    /**
     * Categories arrive from the server asynchronously, so the screen is returned only once it has
     * at least one tab.
     */
    private ArticleActivity openArticles() throws Exception {
        final ArticleActivity activity = launcher("资讯");
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_tab);
        waitUntil(() -> tabs.getTabCount() > 0);
        return activity;
    }

    private RecyclerView listOf(ArticleActivity activity, String name) throws Exception {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_tab);
        // Every tab with a matching title is selected, so with duplicate titles the last one wins.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        final View[] page = new View[1];
        // Polls the fragments for the named category's page, because the page is created and
        // filled after the tab is selected; a one-element array carries the view out of the
        // lambda. Every fragment must carry an ArticleCategory under article_category, and the
        // page root must be a SwipeRefreshLayout, or the casts fail.
        waitUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                ArticleCategory category = (ArticleCategory) fragment.getArguments().getSerializable("article_category");
                if (name.equals(category.name) && fragment.getView() != null) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null && !((SwipeRefreshLayout) page[0]).isRefreshing();
        });
        return (RecyclerView) page[0].findViewById(R.id.rv_content);
    }

    /**
     * Does what a pull-to-refresh gesture does: shows the spinner and calls the listener.
     */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        refresh.setRefreshing(true);
        // The spinner is set first because a real pull shows it before calling the listener; the
        // field name is private to the support library's SwipeRefreshLayout, and reflection throws
        // NoSuchFieldException if that class names it differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tabsShowTheLocalCategoryThenTheServedOnesInOrder() throws Exception {
        TabLayout tabs = (TabLayout) openArticles().findViewById(R.id.tl_tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The local all tab (全部) comes first, then news and notice in the order they were added to
        // the server.
        assertEquals(asList("全部", "新闻", "公告"), titles);
    }

    @Test
    public void aTabListsItsCategoryNewestFirstAndARefreshShowsThemOnce() throws Exception {
        server.addArticle(news, "旧闻", "<p>a</p>", "", daysAgo(3));
        server.addArticle(notice, "通知", "<p>b</p>", "", daysAgo(0));
        server.addArticle(news, "新闻稿", "<p>c</p>", "", daysAgo(0));
        ArticleActivity activity = openArticles();

        // The all tab merges both categories, newest first.
        RecyclerView all = listOf(activity, "全部");
        assertEquals(asList("新闻稿", "通知", "旧闻"), texts(all, R.id.article_title));
        RecyclerView newsList = listOf(activity, "新闻");
        assertEquals(asList("新闻稿", "旧闻"), texts(newsList, R.id.article_title));
        // Times are relative: the article published now reads 今天 (today), and the one from three
        // days ago reads 3天前.
        assertEquals(asList("今天", "3天前"), texts(newsList, R.id.article_time));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) newsList.getParent();
        pull(refresh);
        waitUntil(() -> newsList.getAdapter().getItemCount() > 0);
        // After the pull the list holds the same two titles; a refresh that appended rows instead
        // of replacing them would show four.
        assertEquals(asList("新闻稿", "旧闻"), texts(newsList, R.id.article_title));
    }

    @Test
    public void aFailedRefreshShowsTheErrorAndStopsTheSpinner() throws Exception {
        RecyclerView newsList = listOf(openArticles(), "新闻");
        // Stopping the server directly makes the refresh request fail.
        server.stop();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) newsList.getParent();
        pull(refresh);
        // The toast shows the failure was handled, and by then the spinner must be off.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        int id = server.addArticle(news, "新闻稿", "<p>c</p>", "", daysAgo(1));
        ArticleActivity activity = openArticles();
        rows(listOf(activity, "新闻")).get(0).performClick();
        ArticleDetailActivity detail = next(activity, ArticleDetailActivity.class);
        // The row passes on the id returned by addArticle; the default of 0 would fail this check.
        assertEquals(id, detail.getIntent().getIntExtra(ArticleDetailActivity.ARTICLE_ID, 0));
    }

    @Test
    public void theDetailShowsTheArticleInTheTemplateAndSharesIt() throws Exception {
        int id = server.addArticle(news, "新闻稿", "<p>正文</p>", "", daysAgo(1));
        Intent intent = new Intent(WeldemexApp.app, ArticleDetailActivity.class).putExtra(ArticleDetailActivity.ARTICLE_ID, id);
        // Built directly with the id extra rather than through a tap on a row.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // (?s) lets the dot match line breaks; the body must hold the title paragraph, the
        // relative time 1天前 (one day ago) and the article HTML as served, in that order.
        assertTrue(html, html.matches("(?s)<!DOCTYPE html>.*<body>\\s*<p[^>]*>新闻稿</p><p[^>]*>1天前</p><p>正文</p>\\s*</body>.*"));
        assertFalse(detail.mProcessDialog.isShowing());

        detail.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("新闻稿", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the title, a space, then the host plus /article/ and the id; for
        // example, id 1 gives 新闻稿 followed by host/article/1.
        assertEquals("新闻稿 " + WeldemexApp.app.host + "/article/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anUnknownArticleShowsTheServersMessageAndClosesTheDialog() throws Exception {
        // No article 99 was seeded; the toast must read 文章不存在 (article does not exist), and the
        // last dialog shown must be the screen's own progress dialog, now closed.
        Intent intent = new Intent(WeldemexApp.app, ArticleDetailActivity.class).putExtra(ArticleDetailActivity.ARTICLE_ID, 99);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
        assertSame(ShadowDialog.getLatestDialog(), detail.mProcessDialog);
        assertFalse(detail.mProcessDialog.isShowing());
    }

    @Test
    public void resumingClearsTheNewsCountOnlyForALoggedInUser() throws Exception {
        SharedPreferences counts = WeldemexApp.app.getSharedPreferences(IMClient.READ_COUNT_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the count is in place before the screen resumes; the
        // default of -1 in the reads tells a missing key apart from 0.
        counts.edit().putInt("news", 3).commit();
        openArticles();
        // With no logged-in user, resuming leaves the count alone; below, even an empty User
        // object is enough for the count to be cleared.
        assertEquals(3, counts.getInt("news", -1));

        WeldemexApp.app.loginUser = new User();
        openArticles();
        assertEquals(0, counts.getInt("news", -1));
    }
}
