/*
 * Exercises the channel-specific paths of the game, starting the game on the CM channel, the Exit
 * flows of the CM and General channels, and the two SMS purchase activities. Each test runs
 * against a freshly launched game on the shared PalaceWarScreen singleton. The CM logo screen's
 * exits are driven by screen taps, the General exit by an AlertDialog, and purchases by intent
 * extras and simulated SMS sent results. The selected channel and the SMS paid flag are global, so
 * reset() restores them after every test to keep one test's choice from leaking into the next.
 */
package cn.zaldelor.game.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import cn.game189.sms.SMS;
import cn.telvebex.activation.ActivationManager;
import cn.telvebex.gamebilling.BillingInfo;
import cn.telvebex.gamebilling.BillingView;
import cn.telvebex.ui.GameOpenActivity;
import cn.zaldelor.anim.SoundManager;
import cn.zaldelor.game.palaceWar.PalaceWarActivity;
import cn.zaldelor.game.palaceWar.PalaceWarScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The destination number passed in the intent extras; the shadow SMS manager records it, and
     * the assertions compare the sent message against it.
     */
    private static final String PHONE = "10658888";
    private final PalaceWarScreen palace = PalaceWarScreen.getInstance();
    private Host game;

    /** Starts the game activity and plays the title sequence until the hero is loaded. */
    @Before
    public void play() {
        // Clears the singleton's screens before the launch, so the check that nothing is saved is
        // not defeated by an earlier test's save.
        palace.stopAll();
        GameOpenActivity.musicEnabled = true; // the opening screen's Yes
        game = new Host().launch(PalaceWarActivity.class, new Intent()).frames(200);
        assertNotNull(palace.getHero());
        assertFalse(palace.hasSavedState());
    }

    @After
    public void reset() {
        // Both values outlive a test, being a singleton field and a static flag, so later tests
        // would otherwise start on CM or already paid.
        ChannelManager.getInstance().setChannel("General");
        SMS.setPaid(false);
    }

    /**
     * The last child is the screen drawn on top, which tells whether the logo screen is currently
     * showing.
     */
    private Object top() {
        Object[] children = palace.getChildren().toArray();
        return children[children.length - 1];
    }

    /** Opens the main menu and picks its Exit item (action 10) on the given channel. */
    private void exit(String channel) {
        // With null, the tap on the menu is skipped, for a call made while the menu from an
        // earlier exit is still open. The channel is set only after the menu opens, so the launch
        // ran on the default channel and only the Exit action sees this one.
        if (channel != null) {
            game.tap(400, 240).frames(5);
            ChannelManager.getInstance().setChannel(channel);
        }
        game.tap(400, 410).frames(3);
    }

    @Test
    public void cmStartHandsTheScriptsBillsToTheBillingSdkOnTheUiThread() throws Exception {
        // Clearing the singleton lets the assertions below show that startGame itself creates the
        // ActivationManager.
        ReflectionHelpers.setStaticField(ActivationManager.class, "instance", null);
        ChannelManager.getInstance().setChannel("CM");
        palace.stopAll();
        // as libGDX's GL thread does
        Thread gl = new Thread(ChannelManager.getInstance()::startGame);
        gl.start();
        gl.join();
        assertTrue(top() instanceof LogoScreen);
        assertNull(ActivationManager.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ActivationManager.getInstance());
        // gameChannel returns {"Palace War", "000000", "0", "0", Bills = {{bill = {"1", "Full game", "000", 2}}}}
        assertEquals("Palace War", ReflectionHelpers.getStaticField(BillingView.class, "gameName"));
        assertEquals("000000", ReflectionHelpers.getStaticField(BillingView.class, "gameId"));
        assertEquals("0", ReflectionHelpers.getStaticField(BillingView.class, "channelId"));
        BillingInfo[] bills = ReflectionHelpers.getStaticField(BillingView.class, "billingInfos");
        assertEquals(1, bills.length);
        assertEquals("1", bills[0].productId);
        assertEquals("Full game", bills[0].productName);
        assertEquals("000", bills[0].channelId);
        assertEquals(2, (int) bills[0].price);
    }

    @Test
    public void cmExitStopsTheSoundThenOpensMoreGamesAndExits() {
        exit("CM");
        assertTrue(top() instanceof LogoScreen);
        assertTrue(SoundManager.getInstance().isPlaying());
        // The first bottom-left tap only stops the sound. The second starts a VIEW intent and
        // finishes the activity.
        game.tap(20, 460).frames(2);
        assertFalse(SoundManager.getInstance().isPlaying());
        assertFalse(game.activity.isFinishing());
        game.tap(20, 460).frames(2);
        Intent browser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://game.10086.cn/a/?utm=pl3", browser.getDataString());
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void cmExitRightChoicesReturnToTheGameThenExitWithoutALink() {
        exit("CM");
        // A bottom-right tap on the logo screen goes back to the game with the sound still playing
        // and the activity alive.
        game.tap(780, 460).frames(2);
        assertFalse(top() instanceof LogoScreen);
        assertFalse(game.activity.isFinishing());
        assertTrue(SoundManager.getInstance().isPlaying());
        exit(null);
        // Left and then right: the right choice at the second step finishes the activity without
        // starting any activity.
        game.tap(20, 460).tap(780, 460).frames(2);
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void generalExitAsksWithTheConstantsThenKeepsPlayingOrReleasesTheSoundAndExits() {
        exit("General");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle());
        assertEquals("Save and exit the game?", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // No closes the dialog, keeps the sound playing and saves nothing. Yes, via the second
        // exit, stops the sound and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.frames(2);
        assertFalse(dialog.isShowing());
        assertFalse(game.activity.isFinishing());
        assertTrue(SoundManager.getInstance().isPlaying());
        assertFalse(palace.hasSavedState());
        exit(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.frames(2);
        assertFalse(SoundManager.getInstance().isPlaying());
        assertTrue(game.activity.isFinishing());
    }

    private Host sms(int payIndex, String text) {
        Intent intent = new Intent().putExtra("payIndex", payIndex).putExtra("msgText", text)
                .putExtra("smsMsg", "BUY1").putExtra("phone", PHONE);
        // One frame lets the activity build its views before the test reads confirmButton.
        return new Host().launch(SendSMSActivity.class, intent).frames(1);
    }

    /** Presses confirm, then the given button of the dialog that asks again. */
    private void confirm(Host host, int button) {
        ((SendSMSActivity) host.activity).confirmButton.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认要购买吗？", shadowOf(again).getMessage());
        again.getButton(button).performClick();
        host.frames(1);
    }

    /** The manifest declares the activity, so the game can start it. */
    private void declared(Class<? extends Activity> type) throws Exception {
        ComponentName name = new ComponentName(game.activity, type);
        // getActivityInfo throws NameNotFoundException for an activity missing from the manifest,
        // so the test fails there.
        assertEquals(type.getName(), game.activity.getPackageManager().getActivityInfo(name, 0).name);
    }

    private ShadowSmsManager.TextSmsParams sent() {
        // Gives null when no message was sent, which the cancelled confirm relies on.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void smsPurchaseSendsOnTheSecondConfirmAndItsSentResultBuys() throws Exception {
        // Setting the hero active first means its being cleared at the end can only come from the
        // purchase result.
        ReflectionHelpers.setField(palace.getHero(), "active", true);
        declared(SendSMSActivity.class);
        Host host = sms(0, "Buy the full game for 2 yuan?");
        SendSMSActivity activity = (SendSMSActivity) host.activity;
        assertTrue(activity.confirmButton.isEnabled());
        confirm(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PHONE, sent().getDestinationAddress());
        assertEquals("BUY1", sent().getText());
        // After sending, confirm stays disabled and the activity stays open until the sent
        // PendingIntent reports back. RESULT_OK then finishes the activity and clears the hero's
        // flag.
        assertFalse(activity.confirmButton.isEnabled());
        assertFalse(activity.isFinishing());
        sent().getSentIntent().send(Activity.RESULT_OK);
        host.frames(1);
        assertTrue(activity.isFinishing());
        assertFalse((boolean) ReflectionHelpers.getField(palace.getHero(), "active"));
    }

    @Test
    public void smsPurchaseFailureCancelReturnAndBackBuyNothing() throws Exception {
        Host host = sms(0, "Buy?");
        SendSMSActivity activity = (SendSMSActivity) host.activity;
        // A negative answer sends nothing and leaves confirm enabled. A generic-failure result
        // shows the toast and re-enables it, and the back key does not close the activity while
        // Cancel does.
        confirm(host, DialogInterface.BUTTON_NEGATIVE);
        assertNull(sent());
        assertTrue(activity.confirmButton.isEnabled());
        confirm(host, DialogInterface.BUTTON_POSITIVE);
        sent().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        host.frames(1);
        assertEquals("发送短信失败，请稍候再试", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.confirmButton.isEnabled());
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        activity.cancelButton.performClick();
        assertTrue(activity.isFinishing());
        assertFalse(palace.hasSavedState());
    }

    @Test
    public void smsConfirmIsEnabledOnlyOnceTheTextIsScrolledToItsEnd() {
        // A hundred lines make the text taller than the scroll view, so confirm starts disabled. A
        // touch alone does not enable it; only a touch after scrolling down by the message's
        // height does.
        SendSMSActivity activity = (SendSMSActivity) sms(0, "Terms\n".repeat(100)).activity;
        assertFalse(activity.confirmButton.isEnabled());
        touch(activity);
        assertFalse(activity.confirmButton.isEnabled());
        activity.scrollView.scrollTo(0, activity.messageView.getHeight());
        touch(activity);
        assertTrue(activity.confirmButton.isEnabled());
    }

    private static void touch(SendSMSActivity activity) {
        // An ACTION_MOVE at (10, 10) with zero times and meta state, enough to make the scroll
        // view run its touch handling.
        activity.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
    }

    @Test
    public void telecomSmsBuysOnlyWhenTheTestSaysItIsPaid() throws Exception {
        Intent intent = new Intent().putExtra("index", 0).putExtra("feeName", "Full game")
                .putExtra("feeCode", "0001").putExtra("tip", "Buy?").putExtra("okInfo", "Bought");
        declared(SendSMSCTActivity.class);
        ReflectionHelpers.setField(palace.getHero(), "active", true);
        // While SMS reports unpaid, the launch shows the failure toast, stays open and leaves the
        // hero active. Once setPaid(true) is set, a second launch finishes at once and clears the
        // flag.
        Activity unpaid = new Host().launch(SendSMSCTActivity.class, intent).activity;
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(unpaid.isFinishing());
        assertTrue((boolean) ReflectionHelpers.getField(palace.getHero(), "active"));
        SMS.setPaid(true);
        Activity paid = new Host().launch(SendSMSCTActivity.class, intent).activity;
        assertTrue(paid.isFinishing());
        assertFalse((boolean) ReflectionHelpers.getField(palace.getHero(), "active"));
    }
}
