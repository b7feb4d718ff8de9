package com.quanozo.metproject;

import android.os.Looper;

import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.helper.DispatchQueue;
import com.quanozo.metproject.helper.NotificationCenter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server; each test starts with fresh singletons, as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseJobTest {

    /** Each singleton of the app, as class and field, cleared before a test as a new process would. */
    private static final String[][] SINGLETONS = {{"controller.UserController", "mInstance"},
            {"controller.TeamController", "mInstance"}, {"controller.MatchController", "mInstance"},
            {"controller.LeagueController", "mInstance"}, {"controller.RankController", "mInstance"},
            {"helper.SaveData", "saveData"}, {"helper.NotificationCenter", "Instance"}, {"api.ApiClient", "retrofit"}};

    @Before
    public void startFresh() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName("com.quanozo.metproject." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
    }

    /** Runs the main looper until the condition holds (the controllers answer from their own thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Holds the controller's queue until the latch is counted down, so a test can act before the answer comes. */
    protected static CountDownLatch hold(Object controller) throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        Field queue = controller.getClass().getDeclaredField("mQueue");
        queue.setAccessible(true);
        ((DispatchQueue) queue.get(controller)).postRunnable(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    /** Signs in through UserController, as LoginActivity does, and waits for its answer. */
    protected static void signIn(String userName) throws Exception {
        awaitSuccess(NotificationCenter.login, () -> UserController.getInstance().login(userName, "123456"));
    }

    /** Registers a new user with a name no other test uses, and signs it in. */
    protected static String signUpNewUser() throws Exception {
        String name = "u" + System.nanoTime();
        awaitSuccess(NotificationCenter.register, () -> UserController.getInstance().register(name, "123456", name + "@mail.vn"));
        return name;
    }

    private static void awaitSuccess(int event, Runnable call) throws Exception {
        final Object[][] answer = new Object[1][];
        center().addObserver((NotificationCenter.NotificationCenterDelegate) (id, args) -> answer[0] = args, event);
        call.run();
        waitFor(() -> answer[0] != null);
        if (!Boolean.TRUE.equals(answer[0][0])) {
            fail("refused: " + answer[0][1]);
        }
    }

    protected static NotificationCenter center() {
        return NotificationCenter.getInstance();
    }
}
