/*
 * Runs the app under Robolectric against a stub API server and prints what its two entry screens
 * show; nothing is asserted. It seeds two categories, two articles in the first one and a user
 * with face bytes, and saves the same user locally before any screen opens. It then opens the
 * articles entry and waits for tabs and rows, which load asynchronously. Last, it opens the
 * face-login entry, presses its button and reads the session handed to the capture screen.
 */
package com.weldemex.kuozhi;

import static com.weldemex.kuozhi.AppTestSupport.launcher;
import static com.weldemex.kuozhi.AppTestSupport.next;
import static com.weldemex.kuozhi.AppTestSupport.rows;
import static com.weldemex.kuozhi.AppTestSupport.startServer;
import static com.weldemex.kuozhi.AppTestSupport.stopServer;
import static com.weldemex.kuozhi.AppTestSupport.waitUntil;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.module.main.article.ArticleActivity;
import com.weldemex.kuozhi.clean.module.user.face.ESFaceDetectActivity;
import com.weldemex.kuozhi.clean.module.user.face.InputAccountActivity;
import com.weldemex.kuozhi.stub.ApiStubServer;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;

/**
 * The start: the stub server where the app's host setting points, a few categories, articles and
 * users, then both launcher entries opened as the manifest declares them. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStubServer server = startServer();
        // addCategory returns the value that addArticle takes to file an article under this
        // category; the second category is used only as a tab.
        String news = server.addCategory("新闻");
        server.addCategory("公告");
        // Publish times are offset timestamps with nanoseconds cleared, two days ago and now, so
        // the rows print relative times.
        server.addArticle(news, "新学期课程上线", "<p>本学期共 12 门课程。</p>", "", OffsetDateTime.now().minusDays(2).withNano(0).toString());
        server.addArticle(news, "直播课今晚八点开始", "<p>请提前进入教室。</p>", "", OffsetDateTime.now().withNano(0).toString());
        // Face bytes make this a user with a registered face; FaceLoginTest shows such a name
        // going straight to a compare session.
        server.addUser("wangwu", "王五", "secret", new byte[]{1, 2, 3});
        User saved = new User();
        saved.username = "wangwu";
        saved.nickname = "王五";
        // Stored locally before the screens open, so the account-screen printout shows whether the
        // saved name is filled in.
        new UserData(WeldemexApp.app, WeldemexApp.app.domain).saveUser(saved);

        ArticleActivity articles = launcher("资讯");
        TabLayout tabs = (TabLayout) articles.findViewById(R.id.tl_tab);
        waitUntil(() -> tabs.getTabCount() > 0);
        RecyclerView list = (RecyclerView) articles.findViewById(R.id.rv_content);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        System.out.println("== " + articles.getTitle() + ": " + text(articles.findViewById(R.id.tv_toolbar_title)));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        for (View row : rows(list)) {
            System.out.println("row: " + text(row.findViewById(R.id.article_title)) + " | " + text(row.findViewById(R.id.article_time)));
        }

        InputAccountActivity account = launcher("刷脸登录");
        EditText name = (EditText) account.findViewById(R.id.et_username);
        System.out.println("== " + account.getTitle() + ": name " + name.getText()
                + ", button enabled " + account.findViewById(R.id.btn_login).isEnabled());
        // The click only leads on with a name in the field, because a blank name leaves the button
        // disabled.
        account.findViewById(R.id.btn_login).performClick();
        ESFaceDetectActivity detect = next(account, ESFaceDetectActivity.class);
        Session session = (Session) detect.getIntent().getSerializableExtra("session");
        System.out.println("next: face capture, " + session.getType() + " session for " + session.getUser().getUsername());
        stopServer(server);
    }

    /**
     * Casts, so the view must be a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
