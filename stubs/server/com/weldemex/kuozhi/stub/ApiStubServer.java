/*
 * Stand-in for the site's API server, which can't be had here: a small working server on okhttp's
 * MockWebServer. Its state lives in memory and is filled through addCategory, addArticle, addUser and
 * addFaceLoginToken; every answer is made from that state and the request.
 */
package com.weldemex.kuozhi.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers each request in dispatch, which first refuses any non-empty token query not added
 * through addFaceLoginToken (401, code 5), then routes on method and encoded path, mapping
 * unmatched routes to 404 and parse or I/O failures to 400. A face session runs create (register
 * only for a user without a face, compare only for one with), upload of the image by session_id,
 * finish_upload, then reads: the first read after the report still says processing and the second
 * decides, a compare needing the exact stored bytes. The add methods and dispatch are
 * synchronized, so setup from a test and requests on server threads do not interleave.
 */
public class ApiStubServer extends Dispatcher {

    private final MockWebServer mServer = new MockWebServer();
    private final Gson mGson = new Gson();
    private final List<Map<String, String>> mCategories = new ArrayList<>();
    private final List<ArticleRow> mArticles = new ArrayList<>();
    private final List<UserRow> mUsers = new ArrayList<>();
    private final Map<String, SessionRow> mSessions = new LinkedHashMap<>();
    private final Set<String> mFaceLoginTokens = new HashSet<>();

    public ApiStubServer start(int port) throws IOException {
        mServer.setDispatcher(this);
        mServer.start(port);
        return this;
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    public String url() {
        return "http://localhost:" + mServer.getPort();
    }

    public synchronized String addCategory(String name) {
        Map<String, String> category = new LinkedHashMap<>();
        category.put("id", String.valueOf(mCategories.size() + 1));
        category.put("name", name);
        mCategories.add(category);
        return category.get("id");
    }

    /**
     * updatedTime is ISO-8601 with an offset, such as 2026-12-01T09:30:00+08:00.
     */
    public synchronized int addArticle(String categoryId, String title, String body, String thumb, String updatedTime) {
        ArticleRow article = new ArticleRow();
        article.id = mArticles.size() + 1;
        article.categoryId = categoryId;
        article.title = title;
        article.body = body;
        article.thumb = thumb;
        article.updatedTime = updatedTime;
        mArticles.add(article);
        return article.id;
    }

    /**
     * face is the registered face image, or null for a user who has none.
     */
    public synchronized void addUser(String username, String nickname, String password, byte[] face) {
        UserRow user = new UserRow();
        user.username = username;
        user.nickname = nickname;
        user.password = password;
        user.face = face;
        mUsers.add(user);
    }

    /**
     * A token of a QR code this server showed: calls may carry it; any other token has expired.
     */
    public synchronized void addFaceLoginToken(String token) {
        mFaceLoginTokens.add(token);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String token = url.queryParameter("token");
        if (token != null && !token.isEmpty() && !mFaceLoginTokens.contains(token)) {
            return error(401, 5, "token expired");
        }
        String route = request.getMethod() + " " + url.encodedPath();
        String[] path = url.encodedPath().split("/");
        try {
            if (route.equals("GET /api/article_categories")) {
                return json(mCategories);
            } else if (route.equals("GET /api/articles")) {
                return articles(url.queryParameter("categoryId"), Integer.parseInt(url.queryParameter("start")),
                        Integer.parseInt(url.queryParameter("limit")));
            } else if (route.startsWith("GET /api/articles/")) {
                int id = Integer.parseInt(path[3]);
                return id >= 1 && id <= mArticles.size() ? json(mArticles.get(id - 1)) : error(404, 404, "文章不存在");
            } else if (route.equals("GET /api/plugins/face/users")) {
                UserRow user = findUser(url.queryParameter("username"));
                return json(map("registered", user != null && user.face != null ? 1 : 0));
            } else if (route.equals("POST /api/tokens")) {
                Map<String, String> form = form(request);
                UserRow user = findUser(form.get("username"));
                if (user == null || !user.password.equals(form.get("password"))) {
                    return error(401, 1, "用户名或密码错误");
                }
                return json(login(user));
            } else if (route.equals("POST /api/plugins/face/sessions")) {
                return createSession(form(request));
            } else if (route.equals("POST /upload")) {
                return upload(request);
            } else if (path.length == 7 && route.startsWith("POST /api/plugins/face/sessions/") && path[6].equals("finish_upload")) {
                SessionRow session = mSessions.get(path[5]);
                if (session == null) {
                    return error(404, 404, "会话不存在");
                }
                session.status = "processing";
                session.readsSinceReport = 0;
                return json(map("success", "true"));
            } else if (path.length == 6 && route.startsWith("GET /api/plugins/face/sessions/")) {
                SessionRow session = mSessions.get(path[5]);
                return session == null ? error(404, 404, "会话不存在") : json(readSession(session));
            }
            return error(404, 404, "not found: " + route);
        } catch (RuntimeException | IOException e) {
            return error(400, 400, String.valueOf(e.getMessage()));
        }
    }

    private MockResponse articles(String categoryId, int start, int limit) {
        List<ArticleRow> rows = new ArrayList<>();
        for (ArticleRow article : mArticles) {
            if ("0".equals(categoryId) || article.categoryId.equals(categoryId)) {
                rows.add(article);
            }
        }
        rows.sort(Comparator.comparing((ArticleRow article) -> OffsetDateTime.parse(article.updatedTime).toInstant())
                .thenComparingInt(article -> article.id).reversed());
        List<ArticleRow> page = rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
        return json(map("resources", page));
    }

    private MockResponse createSession(Map<String, String> form) {
        UserRow user = findUser(form.get("username"));
        String type = form.get("type");
        if (user == null) {
            return error(404, 404, "用户不存在");
        }
        if (!(type.equals("register") && user.face == null) && !(type.equals("compare") && user.face != null)) {
            return error(400, 400, "register 只用于未设置人脸的用户，compare 只用于已设置人脸的用户");
        }
        SessionRow session = new SessionRow();
        session.id = UUID.randomUUID().toString();
        session.type = type;
        session.user = user;
        mSessions.put(session.id, session);
        return json(sessionJson(session));
    }

    private MockResponse upload(RecordedRequest request) throws IOException {
        String boundary = MediaType.parse(request.getHeader("Content-Type")).parameter("boundary");
        MultipartReader reader = new MultipartReader(request.getBody(), boundary);
        byte[] file = null;
        String sessionId = null;
        MultipartReader.Part part;
        while ((part = reader.nextPart()) != null) {
            String disposition = part.headers().get("Content-Disposition");
            if (disposition.contains("name=\"file\"")) {
                file = part.body().readByteArray();
            } else if (disposition.contains("name=\"session_id\"")) {
                sessionId = part.body().readUtf8();
            }
        }
        SessionRow session = mSessions.get(sessionId);
        if (session == null || file == null) {
            return error(400, 400, "缺少文件或会话");
        }
        session.image = file;
        return json(map("session_id", sessionId, "size", file.length));
    }

    /**
     * The first read after the upload report answers processing; the next one decides.
     */
    private Map<String, Object> readSession(SessionRow session) {
        if ("processing".equals(session.status) && session.readsSinceReport++ > 0) {
            UserRow user = session.user;
            if (session.type.equals("register")) {
                boolean ok = session.image != null && session.image.length > 0;
                user.face = ok ? session.image : user.face;
                session.status = ok ? "successed" : "failed";
            } else if (user.face != null && Arrays.equals(user.face, session.image)) {
                user.failures = 0;
                session.status = "successed";
                session.login = login(user);
            } else {
                user.failures++;
                session.status = "failed";
                session.lastFailed = user.failures >= 3 ? "1" : "0";
            }
        }
        return sessionJson(session);
    }

    private Map<String, Object> sessionJson(SessionRow session) {
        Map<String, Object> json = map("id", session.id, "type", session.type, "status", session.status,
                "lastFailed", session.lastFailed, "user", userJson(session.user),
                "upload", map("form", map("action", url() + "/upload", "params", map("session_id", session.id))));
        if (session.login != null) {
            json.put("login", session.login);
        }
        return json;
    }

    private Map<String, Object> login(UserRow user) {
        return map("user", userJson(user), "token", UUID.randomUUID().toString());
    }

    private Map<String, Object> userJson(UserRow user) {
        return map("username", user.username, "nickname", user.nickname);
    }

    private UserRow findUser(String name) {
        for (UserRow user : mUsers) {
            if (user.username.equals(name) || user.nickname.equals(name)) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(mGson.toJson(body));
    }

    private MockResponse error(int status, int code, String message) {
        return json(map("error", map("code", code, "message", message))).setResponseCode(status);
    }

    private static class ArticleRow {
        int id;
        transient String categoryId;
        String title;
        String body;
        String thumb;
        String updatedTime;
    }

    private static class UserRow {
        String username;
        String nickname;
        String password;
        byte[] face;
        int failures;
    }

    private static class SessionRow {
        String id;
        String type;
        String status = "created";
        String lastFailed = "0";
        UserRow user;
        byte[] image;
        int readsSinceReport;
        Map<String, Object> login;
    }
}
