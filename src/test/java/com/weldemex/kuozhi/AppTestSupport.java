package com.weldemex.kuozhi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldemex.kuozhi.stub.ApiStubServer;
import com.weldemex.kuozhi.v3.WeldemexApp;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the stub server where the app's host points, the launcher entries as the
 * manifest declares them, and waiting on the main looper for the app's requests.
 */
public class AppTestSupport {

    public static ApiStubServer startServer() throws Exception {
        EventBus.getDefault().removeAllStickyEvents();
        return new ApiStubServer().start(android.net.Uri.parse(WeldemexApp.app.host).getPort());
    }

    /**
     * Runs what the main looper still holds, such as the re-enabling of a clicked button, first.
     */
    public static void stopServer(ApiStubServer server) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Opens the launcher entry with this label.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launcher(String label) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(WeldemexApp.app.getPackageName());
        for (ResolveInfo info : WeldemexApp.app.getPackageManager().queryIntentActivities(main, 0)) {
            if (label.equals(String.valueOf(info.loadLabel(WeldemexApp.app.getPackageManager())))) {
                Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
                return Robolectric.buildActivity(type, main.setClassName(WeldemexApp.app, info.activityInfo.name)).setup().get();
            }
        }
        throw new AssertionError("no launcher entry " + label);
    }

    /**
     * Waits for the activity that `from` starts, asserts its class and opens it.
     */
    public static <T extends Activity> T next(Activity from, final Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Lays the list out and returns its rows.
     */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
