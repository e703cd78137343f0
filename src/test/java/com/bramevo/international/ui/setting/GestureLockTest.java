/*
 * Tests the gesture lock: setting it by drawing the same pattern twice, and the lock screen that
 * asks for it at startup. Patterns are drawn as dot indexes through SettingScreens.drawPattern,
 * and the preferences store them as the digits joined, so 0, 1, 2, 5 is stored as "0125". setLock
 * writes a pattern and the on switch straight into the preferences, skipping the setup screens.
 * lockScreenOpened then looks through the activities the app started for an intent whose extras
 * name LockPatternStartupFragment. The lock screen allows five tries, and a fifth wrong pattern or
 * a confirmed "forgot" logs the user out and clears the lock.
 */
package com.bramevo.international.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.app.BluedAppHandoverListener;
import com.bramevo.international.customview.LockPatternView;
import com.bramevo.international.ui.setting.fragment.LockPatternStartupFragment;
import com.bramevo.international.ui.setting.fragment.PasswordSettingFragment;
import com.bramevo.international.ui.welcome.FirstActivity;
import com.bramevo.international.user.UserInfo;
import com.bramevo.international.utils.BluedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture lock: drawing it twice to set it, and the lock screen that asks for it at start.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() throws Exception {
        // A lock screen of an earlier test in this process is still "showing".
        LockPatternStartupFragment.isForeground = false;
        TestSupport.startServer();
        TestSupport.login("Sam");
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** From password settings through the intro page to the drawing page. */
    private Activity openSetup() throws Exception {
        // Asserts "Not set" first, so this path only works while no lock is stored.
        View settings = TestSupport.showFragment(PasswordSettingFragment.class, null).getView();
        assertEquals("Not set", ((TextView) settings.findViewById(R.id.tv_lock_pattern_set)).getText().toString());
        SettingScreens.tap(settings, R.id.ll_lock_pattern_set);
        Activity intro = TestSupport.followStartedActivities(null);
        SettingScreens.tap(intro.getWindow().getDecorView(), R.id.btn_lock_pattern_create);
        return TestSupport.followStartedActivities(null);
    }

    private static LockPatternView pattern(Activity page) {
        return (LockPatternView) page.findViewById(R.id.lock_pattern);
    }

    /** The lock screen the app opened, built; other started screens are passed over. */
    private static Activity lockScreenOpened() throws Exception {
        Intent intent;
        // Started intents are consumed in order until one opens the lock screen. Any intents
        // before it are dropped, and null comes back when none matches.
        while ((intent = shadowOf(SettingScreens.app()).getNextStartedActivity()) != null) {
            if (opens(intent, LockPatternStartupFragment.class.getName())) {
                return TestSupport.open(intent);
            }
        }
        return null;
    }

    private static boolean opens(Intent intent, String fragmentClass) {
        // Every extra value is compared with the class name, whatever its key; an intent with no
        // extras never matches.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                if (fragmentClass.equals(intent.getExtras().get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void setLock(String pattern) {
        // The pattern is stored before the switch is turned on, the same end state as a finished
        // setup.
        BluedPreferences.setLockPattern(pattern);
        BluedPreferences.setLockPatternOn(true);
    }

    @Test
    public void patternDrawnTwiceLocksTheApp() throws Exception {
        Activity setup = openSetup();
        // The first drawing is only held; the hint asks for a second one.
        SettingScreens.drawPattern(pattern(setup), 0, 1, 2, 5);
        assertEquals("Draw the pattern again to confirm", text(setup, R.id.lock_pattern_hint));
        SettingScreens.drawPattern(pattern(setup), 0, 1, 2, 5);
        // The toast comes right after the second drawing, but the stored pattern and the closing
        // of the page are only checked after 600 ms.
        assertEquals("Gesture lock set", SettingScreens.lastToast());
        TestSupport.idleFor(600);
        assertEquals("0125", BluedPreferences.getLockPattern());
        assertTrue(BluedPreferences.isLockPatternOn());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void shortOrDifferentDrawingsStartOver() throws Exception {
        Activity setup = openSetup();
        // Three dots are rejected with a hint, and nothing is held as a first drawing.
        SettingScreens.drawPattern(pattern(setup), 0, 1, 2);
        assertEquals("Connect at least 4 dots", text(setup, R.id.lock_pattern_hint));
        SettingScreens.drawPattern(pattern(setup), 0, 1, 2, 5);
        // A second drawing that differs in its last dot resets the setup. After 600 ms the stored
        // pattern is still the empty string.
        SettingScreens.drawPattern(pattern(setup), 0, 1, 2, 4);
        assertEquals("The patterns don't match, draw a new one", text(setup, R.id.lock_pattern_hint));
        TestSupport.idleFor(600);
        assertEquals("", BluedPreferences.getLockPattern());

        // After the reset, a new matching pair is accepted and stored.
        SettingScreens.drawPattern(pattern(setup), 3, 4, 5, 8);
        SettingScreens.drawPattern(pattern(setup), 3, 4, 5, 8);
        TestSupport.idleFor(600);
        assertEquals("3458", BluedPreferences.getLockPattern());
    }

    @Test
    public void nextStartAsksForThePatternAndTheRightOneLetsIn() throws Exception {
        setLock("0125");
        // Starting the first activity with the lock on leads to a lock screen among the started
        // intents.
        Robolectric.buildActivity(FirstActivity.class).setup();
        TestSupport.idle();
        Activity lock = lockScreenOpened();
        assertNotNull(lock);
        SettingScreens.drawPattern(pattern(lock), 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertTrue(UserInfo.getInstance().isLoggedIn());
    }

    @Test
    public void fifthWrongPatternLogsOut() throws Exception {
        setLock("0125");
        BluedAppHandoverListener.showLockIfSet(SettingScreens.app());
        Activity lock = lockScreenOpened();
        // Each wrong try lowers the count: after try i the hint shows 5 - i tries left, so 4, 3, 2
        // and 1 over the first four tries. The 600 ms pause comes between tries.
        for (int i = 1; i <= 4; i++) {
            SettingScreens.drawPattern(pattern(lock), 6, 7, 8, 5);
            assertEquals("Wrong pattern, " + (5 - i) + " tries left", text(lock, R.id.lock_pattern_enter));
            TestSupport.idleFor(600);
        }
        // The fifth wrong try logs out, turns the lock off, clears the pattern and starts the
        // first activity again.
        SettingScreens.drawPattern(pattern(lock), 6, 7, 8, 5);
        assertFalse(UserInfo.getInstance().isLoggedIn());
        assertFalse(BluedPreferences.isLockPatternOn());
        assertEquals("", BluedPreferences.getLockPattern());
        assertEquals(FirstActivity.class.getName(), shadowOf(SettingScreens.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPatternLogsOutAfterConfirming() throws Exception {
        setLock("0125");
        BluedAppHandoverListener.showLockIfSet(SettingScreens.app());
        Activity lock = lockScreenOpened();
        // "Forgot" asks for confirmation, and the positive answer logs out and turns the lock off.
        SettingScreens.tap(lock.getWindow().getDecorView(), R.id.tv_forgot_pattern);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserInfo.getInstance().isLoggedIn());
        assertFalse(BluedPreferences.isLockPatternOn());
    }

    @Test
    public void lockCanBeSwitchedOffKeepingThePattern() throws Exception {
        setLock("0125");
        View settings = TestSupport.showFragment(PasswordSettingFragment.class, null).getView();
        assertEquals("On", ((TextView) settings.findViewById(R.id.tv_lock_pattern_set)).getText().toString());
        SettingScreens.tap(settings, R.id.ll_lock_pattern_set);
        Activity lockSettings = TestSupport.followStartedActivities(null);
        // Turning the toggle off keeps the stored pattern, so it can be turned on again without
        // drawing a new one.
        SettingScreens.tap(lockSettings.getWindow().getDecorView(), R.id.tglbtn_lock_pattern_onoff);
        assertFalse(BluedPreferences.isLockPatternOn());
        assertEquals("0125", BluedPreferences.getLockPattern());
    }
}
