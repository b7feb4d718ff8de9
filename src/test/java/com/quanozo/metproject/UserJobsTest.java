/*
 * Robolectric tests that drive the account screens and services against StubServer, then check the
 * alert shown, the next activity started, the values kept in SaveData or the payload of a
 * NotificationCenter event. Shared SaveData and UserController singletons carry state between the
 * steps of a test. The helpers below wrap the recurring checks. Each test types into views or
 * calls a controller, then polls with waitFor until the asynchronous result lands.
 */
package com.quanozo.metproject;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quanozo.metproject.controller.TeamController;
import com.quanozo.metproject.controller.UserController;
import com.quanozo.metproject.entity.Member;
import com.quanozo.metproject.gcm.RegistrationIntentService;
import com.quanozo.metproject.helper.NotificationCenter;
import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.AboutActivity;
import com.quanozo.metproject.ui.activity.HomeActivity;
import com.quanozo.metproject.ui.activity.LoginActivity;
import com.quanozo.metproject.ui.activity.ProfileActivity;
import com.quanozo.metproject.ui.activity.RegisterActivity;
import com.quanozo.metproject.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The user's account. */
public class UserJobsTest extends BaseJobTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        // Reads the message view of the newest dialog Robolectric has recorded;
        // android.R.id.message is the platform AlertDialog's message view, and with no dialog
        // shown getLatestDialog gives null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String next(Activity activity) {
        // Robolectric removes the intent it returns from its queue, so repeated calls walk through
        // the started activities; null means nothing was started yet, which lets waitFor keep
        // polling.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static HomeActivity home() {
        // setup runs the whole create-to-resume sequence, so the returned screen has already done
        // its startup work, such as the token upload that deviceTokenReachesServer waits for.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static AtomicReference<Object[]> observe(int event) {
        // Stays null until the event is posted, then holds that posting's arguments, so callers
        // can poll got.get() != null; a later posting overwrites the earlier one.
        AtomicReference<Object[]> got = new AtomicReference<>();
        center().addObserver((NotificationCenter.NotificationCenterDelegate) (id, args) -> got.set(args), event);
        return got;
    }

    private static void pushReaches(String device) throws Exception {
        // Asks the server for a test push and waits until StubServer reports that device id, so
        // the test fails by timeout if the server links the user to another device.
        UserController.getInstance().testPushNotification();
        waitFor(() -> StubServer.pushedDevices().contains(device));
    }

    @Test // Sign up; passwords typed twice differently get the app's alert
    public void signUpGoesHome() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // nanoTime makes the name unique per run, so a rerun against the same server does not
        // collide with an account made before.
        String name = "r" + System.nanoTime();
        type(activity, R.id.user_name, name);
        type(activity, R.id.email, name + "@mail.vn");
        type(activity, R.id.password, "123456");
        type(activity, R.id.password_again, "654321");
        activity.findViewById(R.id.register_button_id).performClick();
        // The first click must stop at the app's own mismatch alert; the second password is then
        // retyped to match.
        assertEquals(activity.getString(R.string.register_password_not_map), dialogMessage());
        type(activity, R.id.password_again, "123456");
        activity.findViewById(R.id.register_button_id).performClick();
        waitFor(() -> HomeActivity.class.getName().equals(next(activity)));
        assertEquals(name, SaveData.getInstance().getUserName());
    }

    @Test // Sign in; offline gets the app's alert; a screen turned while signing in still goes home
    public void signInGoesHome() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = screen.get();
        type(activity, R.id.login_account_id, "member1");
        type(activity, R.id.login_pass_id, "123456");
        // Only the flag in SaveData is cleared, so the click must fail on the app's connectivity
        // check without reaching the network.
        SaveData.getInstance().setInternetConnecting(false);
        activity.findViewById(R.id.login_button_id).performClick();
        assertEquals(activity.getString(R.string.notification_not_connect_internet), dialogMessage());
        SaveData.getInstance().setInternetConnecting(true);
        // The activity is recreated after the click but before the latch from hold is counted
        // down, so the login reply arrives at the recreated screen, and the next-activity check
        // has to run on turned, not activity.
        CountDownLatch hold = hold(UserController.getInstance());
        activity.findViewById(R.id.login_button_id).performClick();
        LoginActivity turned = screen.recreate().get();
        hold.countDown();
        waitFor(() -> HomeActivity.class.getName().equals(next(turned)));
        // These are the id, score and match count the stub server holds for member1.
        assertEquals(2, SaveData.getInstance().getUserId());
        assertEquals(2, SaveData.getInstance().getScore());
        assertEquals(7, SaveData.getInstance().getPlayed());
    }

    @Test // A new Facebook token creates an account and signs it in
    public void facebookTokenSignsInNewAccount() throws Exception {
        AtomicReference<Object[]> result = observe(NotificationCenter.loginFacebook);
        UserController.getInstance().loginFacebook("fb-" + System.nanoTime());
        waitFor(() -> result.get() != null);
        assertEquals(true, result.get()[0]);
        // The username is built from the new account's id; an id of 12 gives "facebook_12".
        assertEquals("facebook_" + SaveData.getInstance().getUserId(), SaveData.getInstance().getUserName());
        assertEquals("Người dùng Facebook", SaveData.getInstance().getName());
    }

    @Test // Profile shows a loaded member; the user edits their own name and the server keeps it
    public void profileShowsMemberAndSavesOwnName() throws Exception {
        signUpNewUser();
        Member lead = new Member();
        // Only the id is set, so the lead1 user name shown below must come from the profile screen
        // loading the member itself.
        lead.setId(1);
        ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("member", lead)).setup().get();
        waitFor(() -> "lead1".equals(((TextView) other.findViewById(R.id.profile_user_name_id)).getText().toString()));
        // Viewing someone else's profile must leave the name field disabled.
        assertFalse(other.findViewById(R.id.profile_name_id).isEnabled());
        HomeActivity home = home();
        home.findViewById(R.id.sliding_profile_id).performClick();
        ProfileActivity mine = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        type(mine, R.id.profile_name_id, "Tên Mới");
        type(mine, R.id.profile_phone_id, "0912345678");
        // A RoboMenuItem with the done id stands in for tapping the toolbar action.
        mine.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        waitFor(() -> mine.getString(R.string.profile_update_success).equals(ShadowToast.getTextOfLatestToast()));
        AtomicReference<Object[]> loaded = observe(NotificationCenter.loadMemberDetail);
        // The member is loaded again from the server, so the check proves the server kept the new
        // name, not just the screen.
        TeamController.getInstance().loadMemberDetail(SaveData.getInstance().getUserId());
        waitFor(() -> loaded.get() != null);
        assertEquals("Tên Mới", ((Member) loaded.get()[0]).getNameMember());
        home.findViewById(R.id.sliding_profile_id).performClick();
        // A second drawer click has to carry the new phone number in its member extra, which shows
        // Home's copy of the member was refreshed too.
        assertEquals("0912345678", ((Member) shadowOf(home).getNextStartedActivity().getSerializableExtra("member")).getPhoneNumberMember());
    }

    @Test // The service stores the token and the server learns the device; Home sends an unsent one
    public void deviceTokenReachesServer() throws Exception {
        signUpNewUser();
        // handleIntent runs the service's work directly on the test thread, so the token is stored
        // once this line returns.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        String token = SaveData.getInstance().getFCMToken();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        waitFor(() -> SaveData.getInstance().isUpdateTokenServer());
        pushReaches(token);
        // A changed token with the sent flag cleared simulates an unsent token, which creating
        // Home must upload and then mark as sent.
        SaveData.getInstance().setFCMToken("home-" + token);
        SaveData.getInstance().setUpdateTokenServer(false);
        home();
        waitFor(() -> SaveData.getInstance().isUpdateTokenServer());
        pushReaches("home-" + token);
    }

    @Test // Sign out from the drawer clears local data and schedules the launcher
    public void signOutRestartsAtLauncher() throws Exception {
        signUpNewUser();
        HomeActivity home = home();
        home.findViewById(R.id.sliding_signout_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !SaveData.getInstance().isRegister());
        assertEquals(0, SaveData.getInstance().getUserId());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // operation is the alarm's PendingIntent, and getSavedIntent gives back the Intent it
        // wraps, which must start StartActivity.
        Intent launcher = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
    }

    @Test // The drawer shows the member's team; About from it shows the app's name and version
    public void aboutShowsNameAndVersion() throws Exception {
        signIn("member1");
        HomeActivity home = home();
        assertEquals("FC Sấm Sét", ((TextView) home.findViewById(R.id.sliding_team_name_id)).getText().toString());
        home.findViewById(R.id.sliding_info_id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("MetProject", ((TextView) about.findViewById(R.id.about_app_name_id)).getText().toString());
        assertEquals("Phiên bản 1.0", ((TextView) about.findViewById(R.id.about_version_id)).getText().toString());
    }

    @Test // A test push reaches the device the user signed in from
    public void testPushReachesSignedInDevice() throws Exception {
        String device = "device-" + System.nanoTime();
        // The token is stored before signing up so that the sign-up sends this device id and the
        // server ties it to the new user.
        SaveData.getInstance().setFCMToken(device);
        signUpNewUser();
        pushReaches(device);
    }
}
