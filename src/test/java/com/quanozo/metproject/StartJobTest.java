/*
 * Launcher checks on top of the BaseJobTest setup. Without a session, the start screen offers
 * sign-in and sign-up buttons, and each starts its own activity. After signIn, the launcher goes
 * straight to HomeActivity and finishes itself.
 */
package com.quanozo.metproject;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.Button;

import com.quanozo.metproject.helper.SaveData;
import com.quanozo.metproject.ui.activity.HomeActivity;
import com.quanozo.metproject.ui.activity.LoginActivity;
import com.quanozo.metproject.ui.activity.RegisterActivity;
import com.quanozo.metproject.ui.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher. */
public class StartJobTest extends BaseJobTest {

    @Test
    public void newUserSeesSignInAndSignUp() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Button login = activity.findViewById(R.id.start_login_button_id);
        Button register = activity.findViewById(R.id.start_register_button_id);
        // Compares against the literal label text, so any change to that string resource breaks
        // the test.
        assertEquals("Đăng nhập", login.getText().toString());
        login.performClick();
        // getNextStartedActivity consumes the oldest recorded start, so each click's intent is
        // checked in the order the clicks happened.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        register.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesStraightHome() throws Exception {
        signIn("lead1");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // HomeActivity is built from the recorded intent itself, so any extras StartActivity put
        // on it reach Home. The four tabs and isRegister are checked on that instance.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        assertTrue(SaveData.getInstance().isRegister());
    }
}
