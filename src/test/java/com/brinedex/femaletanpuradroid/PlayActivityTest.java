/*
 * Drives the app's launcher activity through Robolectric by clicking its sur buttons, scale list
 * rows, reed buttons and play button, then checks the static choices in Config, the views' alpha,
 * color and visibility, and the MediaPlayer the activity holds. Each test begins with the choices
 * reset, every media source reported as ready at once, and the activity taken through its full
 * lifecycle. The helpers idle the main looper after each click so that posted work has run before
 * anything is asserted. assertStopped gathers every sign of the stopped state the tests expect, so
 * the play, sur-change and ringing tests all check the same conditions.
 */
package com.brinedex.femaletanpuradroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Config is written fully qualified because the unqualified name resolves to the app's own Config
 * class, whose static choice fields the tests reset and read.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PlayActivityTest.ShadowSpeedPlayer.class)
public class PlayActivityTest {

    /** Robolectric keeps no PlaybackParams; this host shadow keeps the last ones set. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedPlayer extends ShadowMediaPlayer {
        /**
         * Starts with a fresh object, so reading the parameters before any set returns it rather
         * than null.
         */
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Keeps the reference it is given, and getPlaybackParams returns it until the next
            // set, which lets the speed test read back the speed the activity applied.
            this.params = params;
        }
    }

    /**
     * The wildcard type is needed because the activity class is looked up by name at run time; the
     * controller is kept so a test can drive pause and resume later.
     */
    ActivityController<? extends Activity> controller;
    PlayActivity activity;

    /** Starts the app as the launcher does: the manifest's launch intent, then the whole lifecycle. */
    @Before
    public void start() throws Exception {
        // The tests treat 0 for sur and reed and -1 for scale as nothing chosen, and resetting
        // them keeps one test's picks from carrying into the next.
        Config.surChooser = 0;
        Config.reedChooser = 0;
        Config.scaleChooser = -1;
        // Every data source reports a duration of 1000 ms and a preparation delay of 0, so
        // preparing a player finishes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, in which case the next
        // statement throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // This cast fails if the launcher activity is any class other than PlayActivity.
        activity = (PlayActivity) controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Without idling, runnables and animation frames the click posted would not have run when
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private TextView row(int position) {
        RecyclerView list = activity.findViewById(R.id.scaleView);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws for off-screen rows.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void choose(int sur, int scale, int reed) {
        click(sur);
        row(scale).performClick();
        click(reed);
    }

    private int shownIcon() {
        ImageView play = activity.findViewById(R.id.play);
        // getCreatedFromResId reports which drawable resource the image came from, so it can be
        // compared with R.drawable ids.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private int background() {
        // The cast assumes the layout background is a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.fullLayout).getBackground()).getColor();
    }

    private void assertStopped() {
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.tanpuraPlayer).getState());
        assertFalse(keepsScreenOn());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.speedBar)).getProgress());
        assertEquals(R.drawable.ic_play, shownIcon());
        // The rotation counts as stopped if it has finished or never began.
        assertTrue(activity.rotate.hasEnded() || !activity.rotate.hasStarted());
        assertFalse(activity.colorAnimation.isRunning());
        assertEquals(activity.getResources().getColor(R.color.background), background());
    }

    @Test
    public void launcherOpensTheScreen() {
        for (int id : new int[]{R.id.kali, R.id.safed, R.id.mandra, R.id.rotateImage, R.id.speedBar}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertNotNull(((ImageView) activity.findViewById(R.id.rotateImage)).getDrawable());
        assertEquals(R.drawable.ic_play, shownIcon());
        assertEquals(View.GONE, activity.findViewById(R.id.scale_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.readLayout).getVisibility());
    }

    @Test
    public void choosingASurListsItsScalesAndClearsTheScale() {
        int[] surs = {R.id.kali, R.id.safed, R.id.mandra};
        // These are the expected row texts for kali, safed and mandra in turn, joined by single
        // spaces.
        String[] scales = {"C# D# F# G# A#", "C D E F G A B", "A# B#"};
        for (int i = 0; i < surs.length; i++) {
            // Choosing a scale before each sur click proves that the click is what clears the
            // scale.
            click(R.id.safed);
            row(1).performClick();
            click(surs[i]);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.scale_layout).getVisibility());
            for (int sur : surs) {
                // The chosen sur is dimmed to exactly 0.7 and the other two stay at 1; a delta of
                // 0 demands exact equality.
                assertEquals(sur == surs[i] ? 0.7f : 1f, activity.findViewById(sur).getAlpha(), 0f);
            }
            RecyclerView list = activity.findViewById(R.id.scaleView);
            StringBuilder shown = new StringBuilder();
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                shown.append(p == 0 ? "" : " ").append(row(p).getText());
            }
            assertEquals(scales[i], shown.toString());
            // Kali, safed and mandra record 1, 2 and 3 in that order.
            assertEquals(i + 1, Config.surChooser);
            assertEquals(-1, Config.scaleChooser);
        }
    }

    @Test
    public void choosingAScaleHighlightsOnlyThatRow() {
        click(R.id.safed);
        row(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.readLayout).getVisibility());
        row(4).performClick();
        assertEquals(4, Config.scaleChooser);
        // Row 2, which was highlighted first, returns to the normal text color.
        assertEquals(activity.getResources().getColor(R.color.textColor), row(2).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), row(4).getCurrentTextColor());

        RecyclerView list = activity.findViewById(R.id.scaleView);
        // Narrowing the list and scrolling to row 6 unbinds row 4, as the next assertion checks,
        // so choosing row 6 is tested while the old row has no view holder.
        list.getLayoutParams().width = 50;
        list.requestLayout();
        list.scrollToPosition(6);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(list.findViewHolderForAdapterPosition(4));
        row(6).performClick();
        assertEquals(6, Config.scaleChooser);
    }

    @Test
    public void choosingAReedDimsIt() {
        click(R.id.kali);
        row(0).performClick();
        click(R.id.pancham);
        // Pancham records 2 and madhyam records 1.
        assertEquals(2, Config.reedChooser);
        click(R.id.madhyam);
        assertEquals(1, Config.reedChooser);
        assertEquals(0.7f, activity.findViewById(R.id.madhyam).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.pancham).getAlpha(), 0f);
    }

    @Test
    public void playLoopsTheChosenSoundAndPlayAgainStops() {
        choose(R.id.safed, 2, R.id.pancham);
        click(R.id.play);
        assertEquals(R.raw.safed6, shadowOf(activity.tanpuraPlayer).getSourceResId());
        assertTrue(activity.tanpuraPlayer.isPlaying());
        assertTrue(activity.tanpuraPlayer.isLooping());
        assertTrue(keepsScreenOn());
        assertEquals(R.drawable.ic_stop_black_24dp, shownIcon());
        assertTrue(activity.rotate.hasStarted());
        // After 2.5 s of looper time the color animation is expected to have moved the background
        // away from its default color.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNotEquals(activity.getResources().getColor(R.color.background), background());

        click(R.id.play);
        assertStopped();
    }

    @Test
    public void eachSurAndReedOpensItsOwnSound() {
        // Each case lists the sur button, the scale row, the reed button and the raw sound
        // resource it must open.
        int[][] cases = {
                {R.id.kali, 4, R.id.madhyam, R.raw.dhan9}, {R.id.kali, 0, R.id.pancham, R.raw.dhan2},
                {R.id.safed, 6, R.id.madhyam, R.raw.safed13},
                {R.id.mandra, 1, R.id.madhyam, R.raw.mandra3}, {R.id.mandra, 0, R.id.pancham, R.raw.mandra2}};
        for (int[] c : cases) {
            choose(c[0], c[1], c[2]);
            click(R.id.play);
            assertEquals(c[3], shadowOf(activity.tanpuraPlayer).getSourceResId());
            // The second click stops playback, so each case starts from the stopped state.
            click(R.id.play);
        }
    }

    @Test
    public void playWithAChoiceMissingAsksForAllValues() {
        // The reed stays at 0 from setup, so the choice is incomplete.
        click(R.id.mandra);
        row(1).performClick();
        click(R.id.play);
        assertEquals("Please select all the values", ShadowToast.getTextOfLatestToast());
        assertNull(activity.tanpuraPlayer);
    }

    @Test
    public void changingTheSurWhilePlayingLetsPlayStop() {
        choose(R.id.kali, 1, R.id.madhyam);
        click(R.id.play);
        // After the sur changes during playback, the next play click is still expected to stop the
        // player.
        click(R.id.mandra);
        click(R.id.play);
        assertStopped();
    }

    @Test
    public void speedBarSetsThePlaybackSpeed() {
        choose(R.id.safed, 0, R.id.madhyam);
        click(R.id.play);
        ((SeekBar) activity.findViewById(R.id.speedBar)).setProgress(2);
        // Progress 2 is expected to give a speed of 2.4; the 0.001 tolerance absorbs float
        // rounding.
        assertEquals(2.4f, activity.tanpuraPlayer.getPlaybackParams().getSpeed(), 0.001f);
    }

    @Test
    public void ringingStopsPlaybackAlsoAfterAPause() {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        choose(R.id.mandra, 0, R.id.pancham);
        click(R.id.play);
        // The shadow passes the new call state to the registered listeners, and a ringing call
        // must stop playback.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertStopped();

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Two pause and resume cycles check that the call-state listener is not registered more
        // than once.
        controller.pause().resume().pause().resume();
        int listeners = 0;
        // The shadow's getListenersForFlags is called through reflection to list the listeners
        // registered for call-state changes.
        for (Object listener : ReflectionHelpers.<Iterable<?>>callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE))) {
            listeners++;
        }
        // Exactly one listener is left, so a ringing call reaches the activity once.
        assertEquals(1, listeners);
        click(R.id.play);
        assertTrue(activity.tanpuraPlayer.isPlaying());
        // Ringing after playback restarts must stop it again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertStopped();
    }
}
