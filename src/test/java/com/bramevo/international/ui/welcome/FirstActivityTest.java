/*
 * Builds FirstActivity and follows the screens it starts, checking that a first start asks for a
 * language and that, once one is confirmed, later starts go straight to sign-in. The chosen locale
 * is saved, so the second start in the same test sees the language as already chosen.
 */
package com.bramevo.international.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bramevo.TestSupport;
import com.bramevo.android.similarity.utils.LocaleUtils;
import com.bramevo.international.R;
import com.bramevo.international.ui.login_register.SignInActivity;
import com.bramevo.international.ui.login_register.SignInSecondFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static Activity start() throws Exception {
        // FirstActivity starts its next screen itself; followStartedActivities builds that screen,
        // which is what the tests inspect.
        return TestSupport.followStartedActivities(Robolectric.buildActivity(FirstActivity.class).setup().get());
    }

    @Test
    public void firstStartShowsTheLanguageChoice() throws Exception {
        Activity screen = start();
        assertTrue(TestSupport.page(screen) instanceof NewUserLanguageSelectFragment);
        View confirm = screen.findViewById(R.id.tv_new_user_language_select_confirm);
        // The confirm button stays disabled until a language is chosen.
        assertFalse(confirm.isEnabled());
        screen.findViewById(R.id.tv_new_user_language_select_ta).performClick();
        assertTrue(confirm.isEnabled());
        // Tapping the chosen language again clears it.
        screen.findViewById(R.id.tv_new_user_language_select_ta).performClick();
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void choosingALanguageLeadsToSignInAndIsNotAskedAgain() throws Exception {
        Activity screen = start();
        screen.findViewById(R.id.tv_new_user_language_select_hi).performClick();
        screen.findViewById(R.id.tv_new_user_language_select_confirm).performClick();
        screen = TestSupport.followStartedActivities(screen);
        assertTrue(screen instanceof SignInActivity);
        assertTrue(TestSupport.page(screen) instanceof SignInSecondFragment);
        // Confirming saves the chosen locale, so it outlasts this screen.
        assertEquals("hi", LocaleUtils.getSavedLocale(RuntimeEnvironment.getApplication()).getLanguage());

        // A second start skips the language page because the saved choice is found.
        assertTrue(start() instanceof SignInActivity);
    }
}
