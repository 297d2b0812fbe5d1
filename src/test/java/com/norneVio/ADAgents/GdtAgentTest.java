/*
 * Robolectric tests for GdtAgent's splash and rewarded-video flows, driven by idling the main
 * looper for a given number of milliseconds. The splash tests load, open into the shared
 * container, click, and wait for the dismissal; one test feeds an error directly to the listener
 * held by the agent's splash entry. The video tests check the reward on completion, the failure
 * and toast on an early close, and that a queued request waits until the open ad with its code is
 * closed.
 */
package com.norneVio.ADAgents;

import static com.brilavan.ad.common.AdTestSupport.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.AdTestSupport;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GdtAgentTest {

    private AdTestSupport app;
    private final GdtAgent agent = new GdtAgent();

    @Before
    public void setUp() {
        app = new AdTestSupport();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The placeholder that the video stand-in puts over the activity's content. */
    private View videoOnTop() {
        ViewGroup content = app.activity.findViewById(android.R.id.content);
        // The last child of the content view is the top-most one, and the tests click it to close
        // a video.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void splashLoadsShowsInTheContainerAndGoesWhenDismissed() {
        ADParam adParam = new ADParam(1, "splash-pos", new HashMap<>());
        agent.loadSplash(adParam);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, adParam.getStatus());

        agent.openSplash(adParam, app.container);
        assertEquals(1, app.adLayout.getChildCount());
        assertTrue(reported(adParam, "onADShow"));
        ((ViewGroup) app.adLayout.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(reported(adParam, "onClicked"));
        // After 5 s the splash must have finished on its own, reporting openSuccess and leaving
        // the container empty.
        idle(5000);
        assertTrue(reported(adParam, "openSuccess"));
        assertEquals(0, app.adLayout.getChildCount());
    }

    @Test
    public void splashErrorCodesFailTheOpenOrTheLoad() {
        ADParam empty = new ADParam(2, "", new HashMap<>());
        // An empty code fails the load itself and must not produce an openFail report.
        agent.loadSplash(empty);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadFail, empty.getStatus());
        assertFalse(reported(empty, "openFail"));

        ADParam adParam = new ADParam(3, "splash-pos", new HashMap<>());
        agent.loadSplash(adParam);
        // The listener is read by reflection from the agent's splash entry for id 3, so the test
        // can deliver an onNoAD error directly.
        SplashADListener listener = ReflectionHelpers.getField(agent.splashAds.get(3), "listener");
        listener.onNoAD(new AdError(5012, "expired"));
        // Error 5012 arriving after the load is reported as openFail, and the status stays Init
        // rather than LoadFail; opening afterwards fails with the Splash is null message.
        assertTrue(reported(adParam, "openFail", "5012"));
        assertEquals(ADParam.ADItemStaus_Init, adParam.getStatus());
        agent.openSplash(adParam, app.container);
        assertTrue(reported(adParam, "openFail", "Splash is null"));
    }

    @Test
    public void completedVideoSucceedsOnClose() {
        ADParam adParam = new ADParam(4, "video-pos", new HashMap<>());
        agent.queueVideo(adParam);
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, adParam.getStatus());

        agent.openVideo(adParam, app.container);
        assertTrue(reported(adParam, "onADShow"));
        // 5 s of playback must earn the reward before the close click.
        idle(5000);
        assertTrue(reported(adParam, "onADReward"));
        videoOnTop().performClick();
        assertTrue(reported(adParam, "openSuccess"));
        assertEquals(ADParam.ADItemStaus_Closed, adParam.getStatus());
        assertEquals(0, agent.rewardVideoAds.size());
    }

    @Test
    public void closingEarlyFailsWithAToastAndASameCodeRequestWaitsForTheClose() {
        ADParam first = new ADParam(5, "video-pos", new HashMap<>());
        ADParam second = new ADParam(6, "video-pos", new HashMap<>());
        agent.queueVideo(first);
        agent.queueVideo(second);
        // Two requests share one code: after 3 s only the first has loaded, while the second still
        // waits in Init.
        idle(3000);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, first.getStatus());
        assertEquals(ADParam.ADItemStaus_Init, second.getStatus());

        agent.openVideo(first, app.container);
        idle(1000);
        // Closing after 1 s, before completion, fails the open with a toast and no success report.
        videoOnTop().performClick();
        assertTrue(reported(first, "openFail"));
        assertFalse(reported(first, "openSuccess"));
        assertEquals("视频未播放完成,不能获取奖励", ShadowToast.getTextOfLatestToast());
        // That close lets the waiting request with the same code load on the next idle.
        idle(0);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, second.getStatus());
    }

    @Test
    public void aCloseStartsTheRequestWaitingForItsOwnCode() {
        ADParam firstA = new ADParam(7, "pos-a", new HashMap<>());
        ADParam firstB = new ADParam(8, "pos-b", new HashMap<>());
        ADParam secondA = new ADParam(9, "pos-a", new HashMap<>());
        ADParam secondB = new ADParam(10, "pos-b", new HashMap<>());
        agent.queueVideo(firstA);
        agent.queueVideo(firstB);
        idle(3000);
        agent.queueVideo(secondA);
        agent.queueVideo(secondB);

        // Closing the pos-b ad starts only the pos-b request queued behind it; the second pos-a
        // request stays in Init.
        agent.openVideo(firstB, app.container);
        videoOnTop().performClick();
        idle(3000);
        assertEquals(ADParam.ADItemStaus_LoadSuccess, secondB.getStatus());
        assertEquals(ADParam.ADItemStaus_Init, secondA.getStatus());
    }
}
