package com.brilavan.ad.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** What the tests share: an activity handed to the SDK, its ad container, and the reports in the log. */
public class AdTestSupport {

    /**
     * Built with setup(), so the Activity is resumed and has a window for views.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout adLayout = new FrameLayout(activity);
    public final ADContainer container = new ADContainer(activity, adLayout);

    public AdTestSupport() {
        // init runs before setContentView. getLayout looks up android.R.id.content only when first
        // called, so this order is fine.
        SDKManager.getInstance().init(activity);
        // adLayout becomes the content's first child. Layouts from SDKManager.getLayout are added
        // above it.
        activity.setContentView(adLayout);
    }

    /** Whether the report was logged for the ad, with these first error values where given. */
    public static boolean reported(ADParam adParam, String event, String... error) {
        String line = event + " id=" + adParam.getId() + " code=" + adParam.getCode();
        for (String value : error) {
            // Empty values are still appended here, while ADParam.report drops them, so passing ""
            // never matches.
            line += " " + value;
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADParam")) {
            // The given errors only need to be a prefix: "openFail", "-12" also matches a line
            // that goes on with a message.
            if (item.msg.equals(line) || item.msg.startsWith(line + " ")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so callbacks
        // posted from other threads run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
