/*
 * Robolectric tests that drive the package, top-up, account, password, PIN and help screens
 * against the backend replacement and check both the UI and the exact requests the backend logged.
 * A test first logs the demo user in through TestEnv, seeds the backend (marking codes paid,
 * failing endpoints, ending sessions), builds a screen and then polls with TestEnv.waitFor until
 * an answer reaches the UI. Request counts from count are the main proof that a screen called, or
 * did not call, an endpoint, so their expected values rely on the earlier steps of the same test.
 * Timed polls and delayed submits are run forward by idling the main looper in virtual time.
 */
package com.melvizo.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.uflix.appv2.R;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tv.ui.ApiClient;
import uflix.backend.Backend;

/* Packages, top-ups (coupon, TrueMoney, bank, QR), account, password, PIN and help, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PackagesAccountTest {

    /**
     * Shared per test; its request log, paid marks and failing endpoints are set up by the calls
     * in each test.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestEnv.backend();
    }

    /**
     * Reads a string resource from the application, for building URLs the same way the app does.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The most recent AlertDialog, or null when none was shown since the shadows were reset.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Turns the dialog message into a String, so a null message compares as "null" instead of
     * failing.
     */
    private static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Counts logged requests containing the fragment; a fragment may match several endpoints, so
     * the callers pass enough of the path to pick one.
     */
    private long count(String part) {
        return backend.requests().stream().filter(r -> r.contains(part)).count();
    }

    /** The transaction the app polls for, read from its first status request. */
    private String polledTxn() {
        // Waits for the app's first status poll, then reads the first word-character run after
        // txn_id= in that request.
        TestEnv.waitFor(() -> count("ajax_checkqr.php") > 0);
        Matcher m = Pattern.compile("txn_id=(\\w+)").matcher(
                backend.requests().stream().filter(r -> r.contains("ajax_checkqr.php")).findFirst().get());
        assertTrue(m.find());
        return m.group(1);
    }

    /** A coupon marked paid and redeemed at the backend: the user gets 100 points. */
    private void topUp(String session, String code) {
        backend.markPaid("coupon", code);
        // Calls the coupon endpoint directly, not through a screen, so the balance exists before
        // the screen under test loads it.
        new ApiClient().fetch(str(R.string.api_url) + "user/payment/coupon/submit/?user_loggedsession=" + session + "&code=" + code);
    }

    /** Saves demo's new password, with characters that mean something in a URL, from an account form; it logs in. */
    private static void savesAPasswordWithUrlCharacters(Activity form, String screen) {
        type(form, R.id.editOldPass, "demo123");
        // The new password holds &, =, a space and #, which all have to be escaped in a query
        // string for the value to reach the backend whole.
        type(form, R.id.editNewPass, "n&w=1 #");
        type(form, R.id.editConPass, "n&w=1 #");
        click(form, R.id.btnSubmit);
        TestEnv.waitFor(() -> text(form, R.id.txterr).startsWith("success"));
        // TestEnv.login takes the password already escaped; Uri.encode turns & into %26, = into
        // %3D, the space into %20 and # into %23, and a result other than "na" means the login
        // worked.
        assertNotEquals("na", TestEnv.login("demo", Uri.encode("n&w=1 #"), screen));
    }

    private static PackagesActivity packages(String balance) {
        PackagesActivity a = Robolectric.buildActivity(PackagesActivity.class).setup().get();
        // Waits until both the package list and the balance text have loaded, since they come back
        // separately.
        TestEnv.waitFor(() -> a.packageListView.getAdapter() != null
                && text(a, R.id.pointsPackage).equals("Your points balance: " + balance));
        return a;
    }

    @Test
    public void packagesShowBalanceAgentPackageImagesAndSwitchPanes() {
        TestEnv.login("demo", "demo123", "phone");
        PackagesActivity a = packages("0");
        assertEquals("Agent: LINE @uflix-agent / Tel 02-111-2222", text(a, R.id.contactAgent));
        assertEquals(4, a.packageListView.getAdapter().getCount());
        click(a, R.id.btnPackages);
        // Opening the package pane loads each package's image with an "?r=" query, which shows up
        // in the request log.
        TestEnv.waitFor(() -> count("/images/packages/v3/VIP_T.png?r=") > 0);
        click(a, R.id.btnBack);

        // Buttons and panes line up by index, so button i must show pane i and hide the other
        // four.
        int[] buttons = {R.id.btnAgent, R.id.btnQR, R.id.btnTM, R.id.btnCoupon, R.id.btnPackages};
        int[] panes = {R.id.detailsAgent, R.id.detailsQR, R.id.detailsTM, R.id.detailsCoupon, R.id.detailsPackage};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            for (int j = 0; j < panes.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(panes[j]).getVisibility());
            }
            // A pane replaces the left column, and Back brings the column back and hides the
            // content area.
            assertEquals(View.GONE, a.findViewById(R.id.columnLeft).getVisibility());
            click(a, R.id.btnBack);
            assertEquals(View.VISIBLE, a.findViewById(R.id.columnLeft).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.content).getVisibility());
        }
    }

    @Test
    public void summaryThatCannotBeLoadedLeavesTheScreensUp() {
        TestEnv.login("demo", "demo123", "tablet");
        // Every user/summary call fails, so each of the four screens below gets no data back.
        backend.fail("user/summary");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        PackagesActivity packages = Robolectric.buildActivity(PackagesActivity.class).setup().get();
        OtherSetting settings = Robolectric.buildActivity(OtherSetting.class).setup().get();
        ActivityPay_phone pay = Robolectric.buildActivity(ActivityPay_phone.class).setup().get();
        // Four screens each request the summary once, so at least four requests show they all
        // tried.
        TestEnv.waitFor(() -> count("user/summary") >= 4);
        TestEnv.settle();
        assertEquals("", text(account, R.id.editTextName));
        assertEquals("", text(settings, R.id.editTextName));
        assertFalse(packages.isFinishing());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void packageThePointsCoverIsBoughtAfterConfirmationOtherwiseNotEnoughPoints() {
        String session = TestEnv.login("demo", "demo123", "phone");
        topUp(session, "GIFT-100");
        PackagesActivity a = packages("100");
        // Row 1 is the 100-point TV package and the balance is 100, so the confirmation dialog
        // appears instead of the refusal.
        a.packageListView.performItemClick(null, 1, 0); // TV, 100 points
        AlertDialog confirm = dialog();
        assertEquals(a.getString(R.string.confirm_package_text), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 100 − 100 leaves a balance of 0 once the buy succeeds and the summary is reloaded.
        TestEnv.waitFor(() -> text(a, R.id.pointsPackage).equals("Your points balance: 0"));
        assertEquals(a.getString(R.string.accUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("/api-xml/new/buy/package/?user_loggedsession=" + session + "&package_code=TV"));

        // VOD costs 150 with a balance of 0, so the refusal is shown and no second buy request is
        // sent.
        a.packageListView.performItemClick(null, 2, 0); // VOD, 150 points
        AlertDialog refusal = dialog();
        assertEquals("Not enough points!", String.valueOf(shadowOf(refusal).getTitle()));
        assertEquals("Please Top Up First", message(refusal));
        assertEquals(1, count("new/buy/package"));
    }

    @Test
    public void activityPackageBuysAndSendsAUserShortOfPointsToPay() {
        String session = TestEnv.login("demo", "demo123", "phone");
        topUp(session, "GIFT-100");
        ActivityPackage a = Robolectric.buildActivity(ActivityPackage.class).setup().get();
        // Waits for the grid and for the balance field to read 100 after the top-up.
        TestEnv.waitFor(() -> a.gridView.getAdapter() != null && a.balance == 100);
        a.gridView.performItemClick(null, 1, 0); // TV
        assertTrue(message(dialog()).contains(a.getString(R.string.confirm_package_text)));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.accUpdated), ShadowToast.getTextOfLatestToast());
        TestEnv.waitFor(() -> a.balance == 0);
        assertEquals(1, count("/api-xml/new/buy/package/?user_loggedsession=" + session + "&package_code=TV"));

        // ALL costs 300, more than the balance of 0, so the screen opens the pay screen with the
        // package code and price in place of a confirmation.
        a.gridView.performItemClick(null, 0, 0); // ALL, 300 points
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPay_phone.class.getName(), pay.getComponent().getClassName());
        assertEquals("ALL", pay.getStringExtra("PACKAGE_CODE"));
        assertEquals(300, pay.getIntExtra("PACKAGE_PRICE", 0));

        a.allowTm = 0; // as user/summary says when TrueMoney is off (the backend's data keeps it on)
        a.gridView.performItemClick(null, 0, 0);
        // With allowTm at 0 the short user is shown a message to contact a reseller instead;
        // trim() drops whitespace around the resource so contains can match.
        assertTrue(message(dialog()).contains(a.getString(R.string.package_contact_reseller).trim()));
        // Neither click on ALL made a buy request, so the count stays at the one TV purchase.
        assertEquals(1, count("new/buy/package"));
    }

    @Test
    public void tabletSettingsPackageButtonBuysThePackageInItsTag() {
        String session = TestEnv.login("demo", "demo123", "tablet");
        topUp(session, "GIFT-100");
        OtherSetting s = Robolectric.buildActivity(OtherSetting.class).setup().get();
        // The tablet settings screen shows the balance as "Point : 100" once the summary arrives.
        TestEnv.waitFor(() -> text(s, R.id.textPoint).equals("Point : 100"));
        // The package code sent is expected to be TV for this button, read from its tag.
        click(s, R.id.btnPackageTv);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> text(s, R.id.textPoint).equals("Point : 0"));
        assertEquals(s.getString(R.string.accUpdated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("/api-xml/new/buy/package/?user_loggedsession=" + session + "&package_code=TV"));
    }

    @Test
    public void couponInPackagesShowsUnpaidResultAndUpdatesTheAccountOncePaid() {
        TestEnv.login("demo", "demo123", "phone");
        PackagesActivity a = packages("0");
        click(a, R.id.btnCoupon);
        // An empty code is rejected locally with a toast, before any request.
        click(a, R.id.submitCoupon);
        assertEquals("Please Your Enter Code", ShadowToast.getTextOfLatestToast());
        type(a, R.id.numberCoupon, "GIFT-100");
        click(a, R.id.submitCoupon);
        // The code is not yet marked paid, so the backend rejects it and the screen shows that in
        // red.
        TestEnv.waitFor(() -> text(a, R.id.resultCoupon).equals("Invalid coupon code"));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.resultCoupon)).getCurrentTextColor());

        backend.markPaid("coupon", "GIFT-100");
        click(a, R.id.submitCoupon);
        // Once paid, a repeat submit updates the account and closes the packages screen.
        TestEnv.waitFor(a::isFinishing);
        assertEquals("Your Account has Been updated", ShadowToast.getTextOfLatestToast());
        // A new screen must load the new balance of 100 from the summary.
        PackagesActivity again = packages("100");

        // Ending the session makes the next coupon submit come back with the session-expired
        // message.
        backend.endSession("demo");
        type(again, R.id.numberCoupon, "GIFT-200");
        click(again, R.id.submitCoupon);
        TestEnv.waitFor(() -> text(again, R.id.resultCoupon).equals("Session expired, please log in again"));
    }

    @Test
    public void payMenuOpensCouponBankAndTrueMoneyAndTheCouponScreenTopsUp() {
        TestEnv.login("demo", "demo123", "phone");
        ActivityPay pay = Robolectric.buildActivity(ActivityPay.class).setup().get();
        GridView grid = pay.findViewById(R.id.gridView);
        // Grid items 0 to 2 open these screens in order, each with its mode extra from modes at
        // the same index.
        Class<?>[] screens = {AccountPayCoupons.class, AccountPayBank.class, AccountPayTm.class};
        String[] modes = {"c", "b", "tm"};
        Intent coupon = null;
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, 0);
            Intent next = shadowOf(pay).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getStringExtra("mode"));
            // Keeps the coupon screen's intent so the same screen can be built with exactly that
            // mode below.
            coupon = i == 0 ? next : coupon;
        }
        // Item 3 starts an ACTION_VIEW intent instead of one of the app's own screens.
        grid.performItemClick(null, 3, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(pay).getNextStartedActivity().getAction());

        AccountPayCoupons c = Robolectric.buildActivity(AccountPayCoupons.class, coupon).setup().get();
        type(c, R.id.editText5, "CARD-55");
        click(c, R.id.button2);
        // An unpaid code shows the backend's rejection in txtErr.
        TestEnv.waitFor(() -> text(c, R.id.txtErr).equals("Invalid coupon code"));
        backend.markPaid("coupon", "CARD-55");
        click(c, R.id.button2);
        TestEnv.waitFor(c::isFinishing);
        assertEquals("Your Account has Been updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trueMoneyInPackagesKeepsPollingWhilePendingAndShowsSuccess() {
        TestEnv.login("demo", "demo123", "phone");
        PackagesActivity a = packages("0");
        click(a, R.id.btnTM);
        type(a, R.id.numberTM, "TM-4242");
        click(a, R.id.submitTM);
        // The first status check happens on submit and the code is still unpaid, so the pending
        // text appears.
        TestEnv.waitFor(() -> text(a, R.id.resultTM).equals("Waiting for TrueMoney confirmation"));
        assertEquals(1, count("truemoney/check_status/"));
        backend.markPaid("truemoney", "TM-4242");
        TestEnv.waitFor(() -> dialog() != null); // the next poll, 10 s on
        // Marking the code paid only shows up on a later poll, so at least two status checks are
        // logged.
        assertTrue(count("truemoney/check_status/") >= 2);
        assertEquals("TrueMoney Topup", String.valueOf(shadowOf(dialog()).getTitle()));
        assertEquals("Your order has been processed successfully", message(dialog()));

        backend.endSession("demo");
        type(a, R.id.numberTM, "TM-5151");
        click(a, R.id.submitTM);
        TestEnv.waitFor(() -> text(a, R.id.resultTM).equals("Session expired, please log in again"));
        // The session-expired answer is shown in red, like other failures.
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.resultTM)).getCurrentTextColor());
    }

    @Test
    public void trueMoneyScreenChecksTheCodeThenSubmitsIt() {
        TestEnv.login("demo", "demo123", "phone");
        AccountPayTm t = Robolectric.buildActivity(AccountPayTm.class, new Intent().putExtra("mode", "tm")).setup().get();
        type(t, R.id.editText1, "TM-77");
        click(t, R.id.button1);
        // The status check answers pending first, and the screen writes the answer as
        // "status:message".
        TestEnv.waitFor(() -> text(t, R.id.txtErr).equals("pending:Waiting for TrueMoney confirmation"));
        assertEquals(1, count("truemoney/check_status/?code=TM-77"));
        // The top-up code must not show up in the log.
        TestEnv.assertNotLogged("TM-77");
        // Eight virtual seconds let the delayed submit run; for an unpaid code it ends with the
        // refusal text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestEnv.waitFor(() -> text(t, R.id.txtErr).trim().equals("Sorry! : Your password cannot be used."));

        backend.markPaid("truemoney", "TM-88");
        type(t, R.id.editText1, "TM-88");
        click(t, R.id.button1);
        TestEnv.waitFor(() -> text(t, R.id.txtErr).startsWith("pending:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // A paid code ends with "ok", two spaces and the update message; trim() removes padding
        // around the whole text.
        TestEnv.waitFor(() -> text(t, R.id.txtErr).trim().equals("ok :  Your Account has Been updated"));

        // Even with the code checked as pending, a submit that gets no answer must end with the
        // refusal, not success.
        backend.fail("truemoney/submit"); // the submit gets no answer
        type(t, R.id.editText1, "TM-99");
        click(t, R.id.button1);
        TestEnv.waitFor(() -> text(t, R.id.txtErr).startsWith("pending:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestEnv.waitFor(() -> text(t, R.id.txtErr).trim().equals("Sorry! : Your password cannot be used."));
    }

    @Test
    public void bankTransferListsBanksFillsDateAndTimeAndSubmits() {
        String session = TestEnv.login("demo", "demo123", "phone");
        AccountPayBank b = Robolectric.buildActivity(AccountPayBank.class, new Intent().putExtra("mode", "b")).setup().get();
        Spinner banks = b.findViewById(R.id.bankSpinner);
        TestEnv.waitFor(() -> banks.getAdapter() != null);
        // The spinner lists banks in the order the backend sends them; items 0 and 2 are checked
        // by name.
        assertEquals("Kasikorn Bank", banks.getAdapter().getItem(0).toString());
        assertEquals("Bangkok Bank", banks.getAdapter().getItem(2).toString());

        click(b, R.id.editText1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so month 0 is January and the field shows
        // "15/01/24" with a two-digit year.
        date.updateDate(2024, 0, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The picker's callback is posted to the main looper, so it is idled before reading the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/01/24", text(b, R.id.editText1));
        click(b, R.id.editText2);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14:30", text(b, R.id.editText2));

        banks.setSelection(2);
        type(b, R.id.editText3, "500");
        click(b, R.id.button2);
        TestEnv.waitFor(() -> text(b, R.id.txtErr).startsWith("Transfer BANK")
                && b.findViewById(R.id.txtErr).getVisibility() == View.VISIBLE);
        // The request carries the values entered above, with the space in the bank name sent as
        // %20.
        assertEquals(1, count("bank/submit//?user_loggedsession=" + session
                + "&amount=500&date=15/01/24&time=14:30&bank=Bangkok%20Bank"));

        // Bank payments are marked paid by amount, so 750 is accepted while the earlier 500 was
        // not.
        backend.markPaid("bank", "750");
        type(b, R.id.editText3, "750");
        click(b, R.id.button2);
        TestEnv.waitFor(b::isFinishing);
        assertEquals("Your Account has Been updated", ShadowToast.getTextOfLatestToast());

        // the screen again lists each bank once; a submit with no answer is no success
        int listed = banks.getAdapter().getCount();
        AccountPayBank again = Robolectric.buildActivity(AccountPayBank.class, new Intent().putExtra("mode", "b")).setup().get();
        Spinner list = again.findViewById(R.id.bankSpinner);
        TestEnv.waitFor(() -> list.getAdapter() != null);
        assertEquals(listed, list.getAdapter().getCount());
        backend.fail("bank/submit");
        type(again, R.id.editText3, "900");
        click(again, R.id.button2);
        // Three submits now: 500, 750 and this failed 900.
        TestEnv.waitFor(() -> count("bank/submit") == 3);
        TestEnv.settle();
        assertFalse(again.isFinishing());
        // A failed submit keeps the screen open with the error line shown.
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtErr).getVisibility());

        // no bank list: nothing to submit
        backend.fail("bank/lists");
        AccountPayBank none = Robolectric.buildActivity(AccountPayBank.class, new Intent().putExtra("mode", "b")).setup().get();
        // With the list endpoint failing the spinner still gets an adapter, and waiting on it
        // means loading has finished.
        TestEnv.waitFor(() -> ((Spinner) none.findViewById(R.id.bankSpinner)).getAdapter() != null);
        click(none, R.id.button2);
        TestEnv.settle();
        // With no bank to choose, the click sends nothing and the count stays at three.
        assertEquals(3, count("bank/submit"));
    }

    @Test
    public void qrInPackagesShowsTheImagePollsAndShowsSuccess() {
        String session = TestEnv.login("demo", "demo123", "phone");
        PackagesActivity a = packages("0");
        click(a, R.id.btnQR);
        click(a, R.id.packageQR);
        String txn = polledTxn();
        // The packages screen's QR button orders the ALL package.
        assertEquals(1, count("user/payment/qr/?user_loggedsession=" + session + "&package_code=ALL"));
        assertEquals(View.VISIBLE, a.qrContainer.getVisibility());
        // The QR image is fetched by the transaction id the app polls for.
        TestEnv.waitFor(() -> count("/images/qr/" + txn + ".png") > 0);
        // Nothing is shown while the transaction is unpaid.
        assertTrue(dialog() == null);

        backend.markPaid("qr", txn);
        TestEnv.waitFor(() -> dialog() != null); // the next poll, 5 s on
        assertEquals("QR Payment", String.valueOf(shadowOf(dialog()).getTitle()));
        assertEquals("Your order has been processed successfully", message(dialog()));
    }

    @Test
    public void payPhoneTrueMoneyAndQrForThePackage() throws InterruptedException {
        String session = TestEnv.login("demo", "demo123", "phone");
        // The package code and price reach the pay screen as extras, as ActivityPackage sends
        // them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPay_phone.class)
                .putExtra("PACKAGE_CODE", "VOD").putExtra("PACKAGE_PRICE", 150);
        ActivityPay_phone p = Robolectric.buildActivity(ActivityPay_phone.class, intent).setup().get();
        p.payTmButton.performClick();
        assertEquals(View.VISIBLE, p.tmDetailLayout.getVisibility());
        backend.markPaid("truemoney", "TM-99");
        p.tmInput.setText("TM-99");
        p.tmSubmitButton.performClick();
        TestEnv.waitFor(() -> p.tmErrorText.getText().toString().startsWith("pending:"));
        // Lets the delayed submit run; the code was marked paid, so the result is the ok text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestEnv.waitFor(() -> p.tmErrorText.getText().toString().trim().equals("ok :  Your Account has Been updated"));
        backend.fail("truemoney/submit"); // the submit gets no answer
        p.tmInput.setText("TM-98");
        p.tmSubmitButton.performClick();
        TestEnv.waitFor(() -> p.tmErrorText.getText().toString().startsWith("pending:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestEnv.waitFor(() -> p.tmErrorText.getText().toString().trim().equals("Sorry! : Your password cannot be used."));

        // Back leaves the TM pane and shows the choice of payment methods again.
        p.onBackPressed();
        assertEquals(View.VISIBLE, p.payQrButton.getVisibility());
        p.payQrButton.performClick();
        String txn = polledTxn();
        // The QR request uses the package code from the intent, VOD here, not ALL.
        assertEquals(1, count("user/payment/qr/?user_loggedsession=" + session + "&package_code=VOD"));
        TestEnv.waitFor(() -> p.qrErrorText.getText().toString().equals("Waiting for payment"));
        backend.markPaid("qr", txn);
        // Paying the transaction makes the next poll close the screen and show the activation
        // dialog.
        TestEnv.waitFor(p::isFinishing);
        assertTrue(message(dialog()).contains("Your package has been activated"));
        TestEnv.settle();
        long polls = count("ajax_checkqr.php");
        Thread.sleep(5500); // a poll's period: the screen is gone, so no more polls
        TestEnv.settle();
        assertEquals(polls, count("ajax_checkqr.php"));

        // the package paid for plays
        VodPlayer2 player = Robolectric.buildActivity(VodPlayer2.class, new Intent(RuntimeEnvironment.getApplication(),
                VodPlayer2.class).putExtra("TYPE", "vod").putExtra("CODE", "1001")).setup().get();
        // Waits for the player either to start or to give up; it must not finish, since VOD was
        // paid for.
        TestEnv.waitFor(() -> player.exoPlayer != null || player.isFinishing());
        assertFalse(player.isFinishing());
    }

    @Test
    public void accountShowsTheSummaryChecksPasswordsFirstAndSaves() {
        String session = TestEnv.login("demo", "demo123", "phone");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The summary fills the name, phone and email fields.
        TestEnv.waitFor(() -> text(a, R.id.editTextName).equals("demo"));
        assertEquals("0812345678", text(a, R.id.editTextPhone));
        assertEquals("demo@uflix.example", text(a, R.id.editTextEmail));

        type(a, R.id.editOldPass, "demo123");
        type(a, R.id.editNewPass, "new1");
        type(a, R.id.editConPass, "new2");
        click(a, R.id.btnSubmit);
        // Mismatched new passwords are caught on the device and shown on the confirm field.
        assertEquals("Password is not match ", String.valueOf(a.confirmPassEdit.getError()));
        type(a, R.id.editConPass, "");
        click(a, R.id.btnSubmit);
        // A new password with an empty confirmation is also caught locally, so no save request has
        // been sent yet.
        assertEquals("Password is empty", String.valueOf(a.confirmPassEdit.getError()));
        assertEquals(0, count("user/saveaccount"));

        // With both password fields empty, only the profile is saved; all three password
        // parameters go out empty.
        type(a, R.id.editOldPass, "");
        type(a, R.id.editNewPass, "");
        type(a, R.id.editTextPhone, "0800000000");
        click(a, R.id.btnSubmit);
        TestEnv.waitFor(() -> text(a, R.id.txterr).startsWith("success"));
        assertEquals("success , Saved", text(a, R.id.txterr));
        assertEquals(Color.parseColor("#35B640"), a.errorView.getCurrentTextColor());
        assertEquals(1, count("user/saveaccount/?user_loggedsession=" + session
                + "&phone=0800000000&email=demo%40uflix.example&old_pass=&new_pass=&new_pass_confirm="));

        // A wrong old password reaches the backend, which answers with an error shown in red.
        type(a, R.id.editOldPass, "wrong");
        type(a, R.id.editNewPass, "new1");
        type(a, R.id.editConPass, "new1");
        click(a, R.id.btnSubmit);
        TestEnv.waitFor(() -> text(a, R.id.txterr).startsWith("error"));
        assertEquals("error , Old password is incorrect", text(a, R.id.txterr));
        assertEquals(Color.parseColor("#EC2810"), a.errorView.getCurrentTextColor());

        // This is the third save request.
        savesAPasswordWithUrlCharacters(a, "phone");

        // an answer that is not XML is no success
        backend.fail("user/saveaccount");
        type(a, R.id.editOldPass, "");
        type(a, R.id.editNewPass, "");
        type(a, R.id.editConPass, "");
        click(a, R.id.btnSubmit);
        TestEnv.waitFor(() -> count("user/saveaccount") == 4);
        TestEnv.settle();
        assertEquals(Color.parseColor("#EC2810"), a.errorView.getCurrentTextColor());

        // A new screen reads the phone saved by the first request.
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TestEnv.waitFor(() -> text(again, R.id.editTextPhone).equals("0800000000"));
    }

    @Test
    public void tabletPanesTakeAnyPasswordAndShowFailedAnswersAsNoSuccess() {
        TestEnv.login("demo", "demo123", "tablet");
        OtherSetting s = Robolectric.buildActivity(OtherSetting.class).setup().get();
        TestEnv.waitFor(() -> text(s, R.id.editTextName).equals("demo"));
        // On the tablet settings screen a failing coupon submit shows the error line and keeps the
        // screen open.
        backend.fail("coupon/submit");
        type(s, R.id.editTextPayC, "GIFT-100");
        click(s, R.id.buttonC);
        TestEnv.waitFor(() -> count("coupon/submit") == 1);
        TestEnv.settle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.txtErrC).getVisibility());
        assertFalse(s.isFinishing());
        // A failing TM submit ends with the same refusal text as on the phone screens.
        backend.fail("truemoney/submit");
        type(s, R.id.editTextTm, "TM-11");
        click(s, R.id.buttonTm);
        TestEnv.waitFor(() -> text(s, R.id.txtErrTm).startsWith("pending:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestEnv.waitFor(() -> text(s, R.id.txtErrTm).trim().equals("Sorry! : Your password cannot be used."));

        // The password pane accepts a new password with URL characters and the user can log in
        // with it.
        savesAPasswordWithUrlCharacters(s, "tablet");

        // A failing PIN update leaves the PIN message empty but coloured red.
        backend.fail("vipcode/update");
        type(s, R.id.oldPin, "1234");
        type(s, R.id.newPin, "5678");
        type(s, R.id.conPin, "5678");
        click(s, R.id.btnSubmitPin);
        TestEnv.waitFor(() -> count("vipcode/update") == 1);
        TestEnv.settle();
        assertEquals(Color.RED, ((TextView) s.findViewById(R.id.txterrpin)).getCurrentTextColor());
        assertEquals("", text(s, R.id.txterrpin));
    }

    @Test
    public void accountWithADeadSessionLogsOut() {
        String session = TestEnv.login("demo", "demo123", "phone");
        // HomeActivity.currentActivity is static; a plain activity stands in for the home screen
        // and the old value is restored in finally so other tests see it unchanged.
        Activity before = HomeActivity.currentActivity, home = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.currentActivity = home; // the home screen the account screen is opened over
        try {
            AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
            TestEnv.waitFor(() -> text(a, R.id.editTextName).equals("demo"));
            backend.endSession("demo");
            // With the session ended, the save answer makes the screen log out: a toast, the login
            // screen, the home screen finished and one logout call.
            click(a, R.id.btnSubmit);
            TestEnv.waitFor(a::isFinishing);
            assertEquals("Session Fail ,Please Login Again", ShadowToast.getTextOfLatestToast());
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
            TestEnv.waitFor(() -> count("user/logout/?user_loggedsession=" + session) == 1);
        } finally {
            HomeActivity.currentActivity = before;
        }
    }

    @Test
    public void changePasswordChecksTheMatchAndTheOldPasswordThenTheNewOneLogsIn() {
        TestEnv.login("demo", "demo123", "phone");
        AccountPassActivity p = Robolectric.buildActivity(AccountPassActivity.class).setup().get();
        type(p, R.id.txtPass1, "demo123");
        type(p, R.id.txtPass2, "secret9");
        type(p, R.id.txtPass3, "secret8");
        click(p, R.id.button2);
        // A mismatch is shown as the raw key pass_not_match and no changepass request is made.
        assertEquals("pass_not_match", text(p, R.id.txtErr));
        assertEquals(0, count("changepass"));

        type(p, R.id.txtPass1, "wrong");
        type(p, R.id.txtPass3, "secret9");
        click(p, R.id.button2);
        // A wrong old password is rejected by the backend with its own message.
        TestEnv.waitFor(() -> text(p, R.id.txtErr).equals("Old password is incorrect"));
        type(p, R.id.txtPass1, "demo123");
        click(p, R.id.button2);
        TestEnv.waitFor(p::isFinishing);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        // After the change, the old password gets "na" from login and the new one gets a session.
        assertEquals("na", TestEnv.login("demo", "demo123", "phone"));
        assertNotEquals("na", TestEnv.login("demo", "secret9", "phone"));
    }

    @Test
    public void changePinChecksTheOldPinAndTheNewPinUnlocksThePrivateSection() {
        TestEnv.login("demo", "demo123", "phone");
        AccountPinActivity p = Robolectric.buildActivity(AccountPinActivity.class).setup().get();
        // "0000" is not the current PIN, so the backend answers with the old-PIN error.
        type(p, R.id.txtPass1, "0000");
        type(p, R.id.txtPass2, "5678");
        type(p, R.id.txtPass3, "5678");
        click(p, R.id.button2);
        TestEnv.waitFor(() -> text(p, R.id.txtErr).equals("Old PIN is incorrect"));
        type(p, R.id.txtPass1, "1234");
        click(p, R.id.button2);
        TestEnv.waitFor(p::isFinishing);
        assertEquals("PIN Changed", ShadowToast.getTextOfLatestToast());

        // Opened as from the TV screen; the old PIN 1234 must now fail, showing textView44 and
        // leaving private_enabled false.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class, new Intent().putExtra("from", "tv")).setup().get();
        type(pin, R.id.editText, "1234");
        click(pin, R.id.button2);
        TestEnv.waitFor(() -> pin.findViewById(R.id.textView44).getVisibility() == View.VISIBLE);
        assertFalse(pin.getSharedPreferences("ihdfiveUserInfo", 0).getBoolean("private_enabled", false));
        // The new PIN 5678 closes the screen and stores private_enabled as true.
        type(pin, R.id.editText, "5678");
        click(pin, R.id.button2);
        TestEnv.waitFor(pin::isFinishing);
        assertTrue(pin.getSharedPreferences("ihdfiveUserInfo", 0).getBoolean("private_enabled", false));
    }

    @Test
    public void helpShowsTheResellerContact() {
        TestEnv.login("demo", "demo123", "phone");
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help screen shows the same agent contact text as the packages screen.
        TestEnv.waitFor(() -> text(h, R.id.resellercontact).equals("Agent: LINE @uflix-agent / Tel 02-111-2222"));
    }
}
