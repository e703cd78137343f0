/*
 * Tests linking an email and a phone number to a signed-in account against the BackendServer.
 * setUp starts each test logged in as a fast-id user. The send helpers fill the first link page,
 * tap next and return the second page. lastCode reads back the newest code the server recorded,
 * and the tests type it in. Results are checked on both sides: the server user's identities map,
 * and what the app shows or stores.
 */
package com.bramevo.international.ui.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bramevo.TestSupport;
import com.bramevo.international.R;
import com.bramevo.international.ui.setting.fragment.MyAccountFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

/**
 * Linking an email and a phone number to the signed-in account, as the account page opens them:
 * a code is sent, typed on the second page and checked by the server; a login brings the links along.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountTest {

    /**
     * Made fresh in setUp for each test; tests read its recorded codes and users from it.
     */
    private BackendServer server;
    /**
     * Server-side record of the logged-in user; its identities map shows what the server has
     * actually linked.
     */
    private BackendServer.User ann;

    @Before
    public void setUp() throws Exception {
        // Must run before addUser and login: start logs the app out first, so no user from an
        // earlier test remains in the statics.
        server = LoginFlow.start();
        ann = server.addUser("fast", "annie", "secret1", "Ann");
        // LoginFlow.login asserts that home opens and takes that intent off the queue, so each
        // test's later nextScreen gets the screen the linking started.
        LoginFlow.login("annie", "secret1");
    }

    /**
     * Returns the code of the newest record of the kind ("email_code" or "sms_code"); with no
     * record, get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastCode(BackendServer server, String kind) {
        List<Map<String, Object>> codes = server.getRecords(kind);
        return (String) codes.get(codes.size() - 1).get("code");
    }

    private LinkEmail2Fragment sendEmailCode(String email) throws Exception {
        LinkEmailFragment first = TestSupport.showFragment(LinkEmailFragment.class, null);
        LoginFlow.type(first.getView(), R.id.et_email, email);
        // Tapping next sends the code request; the second page is expected as the next started
        // screen only after idle.
        first.getView().findViewById(R.id.tv_to_next).performClick();
        TestSupport.idle();
        return TestSupport.page(LoginFlow.nextScreen());
    }

    @Test
    public void linkingAnEmailSendsACodeWhoseEntryLinksIt() throws Exception {
        LinkEmail2Fragment second = sendEmailCode("ann@example.com");
        // The notice repeats the address typed on the first page.
        assertEquals("Enter the code we sent to ann@example.com", ((TextView) second.getView().findViewById(R.id.link_tv_email_notice)).getText().toString());

        // Types exactly the code the server recorded for this send, so the confirm should succeed.
        LoginFlow.type(second.getView(), R.id.et_ver_code, lastCode(server, "email_code"));
        second.getView().findViewById(R.id.tv_confirm).performClick();
        TestSupport.idle();

        // The server side holds the link, and the next line checks the app side too.
        assertEquals("ann@example.com", ann.identities.get("email"));
        assertEquals("ann@example.com", LoginRegisterTools.getBoundEmail());
        // page returns the fragment the started activity shows; a different fragment class would
        // fail the cast here.
        LinkEmailSuccessFragment done = TestSupport.page(LoginFlow.nextScreen());
        assertTrue(TestSupport.visibleTexts(done.getView()).contains("Your linked email: ann@example.com"));
    }

    @Test
    public void aWrongEmailCodeLinksNothing() throws Exception {
        LinkEmail2Fragment second = sendEmailCode("ann@example.com");
        // Picks a code that always differs from the real one: "111111" when the real code happens
        // to be "000000", otherwise "000000".
        LoginFlow.type(second.getView(), R.id.et_ver_code, "000000".equals(lastCode(server, "email_code")) ? "111111" : "000000");
        second.getView().findViewById(R.id.tv_confirm).performClick();
        TestSupport.idle();

        assertEquals("Wrong code, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(ann.identities.get("email"));
        // nextIntent is null because a rejected code starts no screen.
        assertNull(LoginFlow.nextIntent());
    }

    private LinkMobile2Fragment sendSmsCode(String number) throws Exception {
        LinkMobileFragment first = TestSupport.showFragment(LinkMobileFragment.class, null);
        LoginFlow.type(first.getView(), R.id.et_phone, number);
        first.getView().findViewById(R.id.tv_to_next).performClick();
        TestSupport.idle();
        return TestSupport.page(LoginFlow.nextScreen());
    }

    @Test
    public void linkingAPhoneLinksItAndLeadsToLoginWithIt() throws Exception {
        // The number is typed without a prefix; the server stores it joined as "+1-5550000".
        LinkMobile2Fragment second = sendSmsCode("5550000");
        LoginFlow.type(second.getView(), R.id.et_ver_code, lastCode(server, "sms_code"));
        second.getView().findViewById(R.id.tv_confirm).performClick();
        TestSupport.idle();

        assertEquals("+1-5550000", ann.identities.get("mobile"));
        assertEquals("Linked", ShadowToast.getTextOfLatestToast());
        // After linking, the app opens the login page on the phone tab with the bare number
        // already filled in.
        LoginV2Fragment login = TestSupport.page(LoginFlow.nextScreen());
        View phoneTab = login.getView().findViewById(R.id.login_v2_mobile_layout);
        assertEquals(View.VISIBLE, phoneTab.getVisibility());
        assertEquals("5550000", ((TextView) phoneTab.findViewById(R.id.et_phone)).getText().toString());

        // Logged in again with it, My account shows the phone the login brought.
        LoginFlow.typeAndLogin(login, "+1-5550000", "secret1");
        // typeAndLogin sees the leading "+", picks the phone tab and types only what follows the
        // '-', so "+1-5550000" becomes "5550000".
        assertEquals("+1-5550000", accountRow(R.id.account_tv_mobile));
    }

    @Test
    public void myAccountShowsTheEmailTheLoginBroughtAndAnotherAccountsNone() throws Exception {
        // Sam's account is an email account, so the email identity comes from the login itself.
        server.addUser("email", "sam@example.org", "secret1", "Sam");
        LoginFlow.login("sam@example.org", "secret1");
        assertEquals("sam@example.org", accountRow(R.id.account_tv_email));
        assertEquals("Not linked", accountRow(R.id.account_tv_mobile));

        // Switching back to Ann must clear Sam's email: rows read "Not linked" because Ann has
        // linked nothing in this test.
        LoginFlow.login("annie", "secret1");
        assertEquals("Not linked", accountRow(R.id.account_tv_email));
        assertEquals("Not linked", accountRow(R.id.account_tv_mobile));
    }

    /** A row of My account, as the account page shows it. */
    private static String accountRow(int id) {
        // A new My account fragment is shown on each call, so the row reflects the current login
        // rather than a page built earlier.
        return ((TextView) TestSupport.showFragment(MyAccountFragment.class, null).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aPhoneLinkedElsewhereMovesHereAfterTwoConfirmations() throws Exception {
        // Bob already owns the phone on the server; Ann tries to link the same number.
        BackendServer.User bob = server.addUser("mobile", "+1-5557777", "secret2", "Bob");
        LinkMobile2Fragment second = sendSmsCode("5557777");
        LoginFlow.type(second.getView(), R.id.et_ver_code, lastCode(server, "sms_code"));
        second.getView().findViewById(R.id.tv_confirm).performClick();
        TestSupport.idle();
        // A correct code alone moves nothing, because the move waits on the dialogs below.
        assertNull(ann.identities.get("mobile"));

        // The first confirmation; a second dialog follows and needs its own positive answer.
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("+1-5557777", ann.identities.get("mobile"));
        // The number moved: Ann now has it and Bob lost it, so one phone stays on one account.
        assertNull(bob.identities.get("mobile"));
    }
}
