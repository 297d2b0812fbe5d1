/*
 * Robolectric tests for NativeSplashView. They cover a downloaded image that closes when its
 * countdown ends, a preset bitmap closed by the skip label, and the two ways opening can fail.
 * setUp serves a generated 320x200 PNG from a local HttpServer, so the download runs over real
 * HTTP, and tearDown stops the server. closes counts close callbacks, and ADParam reports are
 * checked through the shared log helper.
 */
package com.brilavan.ad.nat;

import static com.brilavan.ad.common.AdTestSupport.reported;
import static com.brilavan.ad.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.AdTestSupport;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.mediation.ad.manager.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NativeSplashViewTest {

    private AdTestSupport app;
    private HttpServer server;
    private String baseUrl;
    private int closes;

    @Before
    public void setUp() throws Exception {
        app = new AdTestSupport();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port; baseUrl reads the chosen port back after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", exchange -> {
            // The declared length equals the PNG size. Paths other than /ad.png have no context,
            // so the server answers them with 404.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private NativeAdData adData(ADParam adParam, String imageUrl) {
        NativeAdData data = new NativeAdData(adParam);
        data.setTitle("Title");
        if (imageUrl != null) {
            data.setImageList(Collections.singletonList(imageUrl));
        }
        return data;
    }

    @Test
    public void showsTheDownloadedImageAndClosesWhenTheCountdownEnds() throws Exception {
        ADParam adParam = new ADParam(1, "splash-code", new HashMap<>());
        NativeSplashView view = new NativeSplashView(app.activity, adData(adParam, baseUrl + "/ad.png"), () -> closes++);
        view.showAd(adParam, app.container);
        // waitFor keeps pumping the main looper while the background download finishes; the big
        // image view appearing is taken as the sign that the bitmap was delivered.
        waitFor(() -> view.findViewById(R.id.img_big) != null);

        assertSame(app.adLayout, view.getParent());
        assertTrue(reported(adParam, "onADShow"));
        assertEquals("Title", ((TextView) view.findViewById(R.id.dialog_text)).getText().toString());
        assertEquals("点击查看", ((TextView) view.findViewById(R.id.dialog_dy_btn)).getText().toString());
        // At 1.5 s the skip label must be visible and show the 3-second count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, view.skipView.getVisibility());
        assertEquals("跳过3s", view.skipView.getText().toString());

        // 3 s more, 4.5 s in total, must have ended the countdown: the view is detached,
        // openSuccess is logged, the status is Closed and the callback has run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(view.getParent());
        assertTrue(reported(adParam, "openSuccess"));
        assertEquals(ADParam.ADItemStaus_Closed, adParam.getStatus());
        assertEquals(1, closes);
    }

    @Test
    public void withoutAContainerItShowsInTheSdkLayoutAndTheSkipLabelClosesIt() {
        ADParam adParam = new ADParam(2, "splash-code", new HashMap<>());
        NativeAdData data = adData(adParam, null);
        data.setBigBitmap(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        NativeSplashView view = new NativeSplashView(app.activity, data, () -> closes++);
        // A null container sends the view to the SDKManager layout named natSplash, which can be
        // created because AdTestSupport already ran init.
        view.showAd(adParam, null);
        assertSame(SDKManager.getInstance().getLayout("natSplash"), view.getParent());

        view.skipView.performClick();
        assertNull(view.getParent());
        assertTrue(reported(adParam, "openSuccess"));
        assertEquals(1, closes);
        // Idling past the countdown after a skip must not run the close callback a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, closes);
    }

    @Test
    public void aMissingOrFailedImageFailsTheOpenAndShowsNothing() throws Exception {
        ADParam noUrl = new ADParam(3, "splash-code", new HashMap<>());
        NativeSplashView view = new NativeSplashView(app.activity, adData(noUrl, null), null);
        view.showAd(noUrl, app.container);
        // With no image URL, the failure is reported at once with first error value -12 and the
        // view is never attached.
        assertTrue(reported(noUrl, "openFail", "-12"));
        assertNull(view.getParent());

        ADParam missing = new ADParam(4, "splash-code", new HashMap<>());
        NativeSplashView failed = new NativeSplashView(app.activity, adData(missing, baseUrl + "/none.png"), null);
        failed.showAd(missing, app.container);
        // The 404 from /none.png only reaches the view from the loader thread, so the test waits
        // until openFail with -13 has been logged.
        waitFor(() -> reported(missing, "openFail", "-13"));
        assertNull(failed.getParent());
    }
}
