package com.quanozo.metproject;

import android.os.Looper;

import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server; each test starts with fresh singletons, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseJobTest {

    @Before
    public void startFresh() throws Exception {
        for (String cls : new String[]{"controller.UserController", "controller.TeamController",
                "controller.MatchController", "controller.LeagueController", "controller.RankController",
                "controller.HomeController", "helper.SaveData", "helper.NotificationCenter", "api.ApiClient"}) {
            for (Field field : Class.forName("com.quanozo.metproject." + cls).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && field.getType().getName().endsWith(cls.substring(cls.indexOf('.') + 1).replace("ApiClient", "Retrofit"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
    }

    /** Runs the main looper until the condition holds (the controllers answer from their own thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Signs in through UserController, as LoginActivity does. */
    protected static void signIn(String userName) throws Exception {
        UserController.getInstance().login(userName, "123456");
        waitFor(() -> SaveData.getInstance().isRegister());
    }

    /** Registers a new user with a name no other test uses, and signs it in. */
    protected static String signUpNewUser() throws Exception {
        String name = "u" + System.nanoTime();
        UserController.getInstance().register(name, "123456", name + "@mail.vn");
        waitFor(() -> SaveData.getInstance().isRegister());
        return name;
    }

    protected static NotificationCenter center() {
        return NotificationCenter.getInstance();
    }
}
