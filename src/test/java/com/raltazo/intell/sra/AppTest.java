package com.raltazo.intell.sra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;
import com.raltazo.intell.auriclibrary.common.net.retrofit.exception.RaltazoHttpException;
import com.raltazo.intell.sra.urlconfig.ServerUrlConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stub.cloud.CloudStub;

/**
 * Base of the app's tests: Robolectric creates RaltazoSRAApplication from the manifest; the app is
 * switched to sandbox, which points at the cloud stand-in in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();
    protected RaltazoSRAApplication app;

    @Before
    public void sandbox() {
        Cloud.start();
        app = (RaltazoSRAApplication) RuntimeEnvironment.getApplication();
        new ServerUrlConfig(app).setServerType(false);
        app.changeServerType();
    }

    /** Logged in as the seed account 1, which owns the robot. */
    protected void login() {
        TokenUtil.saveToken(CloudStub.jwt(1, 3600));
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return screen(type, intent).get();
    }

    /** Builds and shows a screen; after the test it is finished and paused, which stops its timers. */
    protected static <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen;
    }

    /** Player polls and sleep countdowns run on timer threads: stop them before the next test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : SCREENS) {
            if (!screen.get().isFinishing()) {
                screen.get().finish();
            }
            screen.pause();
        }
        SCREENS.clear();
    }

    /** The next activity started by anyone, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the activity an intent names, as Android does once it was started. */
    protected static <T extends Activity> T follow(Intent intent) {
        return AppTest.<T>screen(intent).get();
    }

    /** Builds and shows the screen an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> screen(Intent intent) {
        try {
            return screen((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a screen's own start(...) from a plain host activity and opens what it started. */
    protected <T extends Activity> T startFrom(Consumer<FragmentActivity> start) {
        start.accept(open(FragmentActivity.class));
        return follow(nextStarted());
    }

    /** Lets the main looper's clock run on (delayed posts, animations). */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row at an adapter position, scrolled into view once the list holds it. */
    protected static View row(RecyclerView list, int position) {
        Cloud.waitFor(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        Cloud.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks that an intent starts the given screen and returns it. */
    protected static Intent expect(Class<? extends Activity> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets answers in flight arrive for that long in real time (to see that nothing more comes). */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Cloud.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The list inside a screen's SuperRecyclerView. */
    protected static RecyclerView list(Activity screen) {
        return ((SuperRecyclerView) screen.findViewById(R.id.srv)).getRecyclerView();
    }

    /** The view of a Home tab's fragment. */
    protected static View tab(FragmentActivity home, Class<? extends Fragment> type) {
        return home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** The last shown dialog of that type, or null: Home's update offer may come in between others. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        T last = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            last = type.isInstance(shown) ? type.cast(shown) : last;
        }
        return last;
    }

    protected static <T extends Dialog> T awaitDialog(Class<T> type) {
        Cloud.waitFor(() -> dialog(type) != null);
        return dialog(type);
    }

    /** A 404 for one request of a web page: the page itself (main frame) or a resource in it. */
    protected static void notFound(WebViewClient client, WebView page, final String url, final boolean mainFrame) {
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        };
        client.onReceivedHttpError(page, request, new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
    }

    /** The phone's active network is a connected Wi-Fi. */
    protected void onWifi() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Turns the screen (recreates it) while the requests that asks makes wait, as on a slow network;
     * then they answer, and a callback that throws on the gone screen fails the test.
     */
    protected static void turnBeforeAnswers(ActivityController<?> screen, Runnable asks) {
        final ExecutorService network = Executors.newSingleThreadExecutor();
        final CountDownLatch held = new CountDownLatch(1);
        network.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.from(network));
        asks.run();
        screen.recreate();
        final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
        RxJavaHooks.reset();
        RxJavaHooks.setOnError(e -> {
            if (!(e instanceof RaltazoHttpException)) {
                thrown.add(e);
            }
        });
        held.countDown();
        network.shutdown();
        settle(1000);
        RxJavaHooks.reset();
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    /** Waits for the next started activity (io threads may start it). */
    protected Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        Cloud.waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }
}
