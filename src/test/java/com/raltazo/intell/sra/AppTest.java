package com.raltazo.intell.sra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltazo.intell.Cloud;
import com.raltazo.intell.auriclibrary.common.net.retrofit.TokenUtil;
import com.raltazo.intell.sra.urlconfig.ServerUrlConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.cloud.CloudStub;

/**
 * Base of the app's tests: Robolectric creates RaltazoSRAApplication from the manifest; the app is
 * switched to sandbox, which points at the cloud stand-in in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started by anyone, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next started activity (io threads may start it). */
    protected Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        Cloud.waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }
}
