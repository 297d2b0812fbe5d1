/*
 * Robolectric tests for NewNativeMsgView, using a preset bitmap and a substyle value stored in the
 * ADParam. They check that the view sits in SDKManager's msg layout with the given width and top
 * margin, that the close button appears after a delay, and how substyles 4, 5 and 6 size the
 * button or move the image. They also check that substyle 3 fails the open. The close callback
 * records the closed view in closed.
 */
package com.brilavan.ad.nat;

import static com.brilavan.ad.common.AdTestSupport.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.AdTestSupport;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.mediation.ad.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewNativeMsgViewTest {

    private AdTestSupport app;
    private View closed;

    @Before
    public void setUp() {
        app = new AdTestSupport();
    }

    private ADParam adParam(int id, String substyle) {
        Map<String, String> values = new HashMap<>();
        values.put("substyle", substyle);
        return new ADParam(id, "msg-code", values);
    }

    private NewNativeMsgView msgView(ADParam adParam) {
        NativeAdData data = new NativeAdData(adParam);
        data.setDesc("Desc");
        data.setBigBitmap(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        return new NewNativeMsgView(app.activity, data, view -> closed = view);
    }

    @Test
    public void showsInTheMsgLayoutRevealsTheCloseButtonAfterTheDelayAndCloses() {
        ADParam adParam = adParam(1, "4");
        NewNativeMsgView view = msgView(adParam);
        // Of the four numbers, the assertions tie 700 to the view's width and 20 to its top
        // margin.
        view.showAd(adParam, 700, 500, 10, 20);

        assertSame(SDKManager.getInstance().getLayout("msg"), view.getParent());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(700, params.width);
        assertEquals(20, params.topMargin);
        // For substyle 4 with these sizes, the button is expected to be 300 wide.
        assertEquals(300, view.btnText.getLayoutParams().width);
        assertTrue(reported(adParam, "onADShow") && reported(adParam, "openSuccess"));
        // At 900 ms the close button is still invisible and at 1000 ms it shows, so the delay
        // falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.INVISIBLE, view.closeView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, view.closeView.getVisibility());

        // Closing must detach the view, set Closed, pass this view to the callback and leave the
        // data's big bitmap cleared.
        view.closeView.performClick();
        assertNull(view.getParent());
        assertEquals(ADParam.ADItemStaus_Closed, adParam.getStatus());
        assertSame(view, closed);
        assertNull(view.nativeAdData.getBigBitmap());
    }

    @Test
    public void substylesFiveAndSixSizeByHeightAndMoveTheImageDown() {
        ADParam five = adParam(2, "5");
        NewNativeMsgView fiveView = msgView(five);
        fiveView.showAd(five, 700, 120, 0, 0);
        // With substyle 5 and a height of 120, the button is expected to be 20 high.
        assertEquals(20, fiveView.btnText.getLayoutParams().height);

        ADParam six = adParam(3, "6");
        NewNativeMsgView sixView = msgView(six);
        sixView.showAd(six, 700, 500, 0, 0);
        // Substyle 6 is expected to push the media container down by a top margin of 25 and to
        // create no title text view.
        assertEquals(25, ((LinearLayout.LayoutParams) sixView.mediaContainer.getLayoutParams()).topMargin);
        assertNull(sixView.findViewById(R.id.title_text));
    }

    @Test
    public void anotherSubstyleFailsWith19AndShowsNothing() {
        ADParam adParam = adParam(4, "3");
        NewNativeMsgView view = msgView(adParam);
        view.showAd(adParam, 700, 500, 0, 0);
        // Substyle 3 is rejected with first error value -19 before any show report, and the view
        // is never attached.
        assertTrue(reported(adParam, "openFail", "-19"));
        assertNull(view.getParent());
        assertFalse(reported(adParam, "onADShow"));
    }
}
