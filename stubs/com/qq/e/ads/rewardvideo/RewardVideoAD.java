// Stand-in for the GDT ad SDK's reward video, which no registry serves: it loads no video, and
// shows a plain placeholder over the activity that completes after a few seconds and closes on a tap.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {

    private static final long VIDEO_MILLIS = 5000;

    // The ad's code: the first String field.
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServerSideVerificationOptions options;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    /**
     * Unlike the real SDK, this requests no ad: any non-empty posId is reported loaded and cached
     * on the next main-thread turn.
     */
    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(4001, "posId is empty"));
            } else {
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * No video plays: a tap-to-close text view covers the activity, and the reward fires five
     * seconds later unless the view is closed first.
     */
    public void showAD(Activity activity) {
        shown = true;
        TextView placeholder = new TextView(activity);
        placeholder.setText("Video " + posId);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.BLACK);
        placeholder.setGravity(Gravity.CENTER);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Runnable complete = () -> {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            if (options != null) {
                reward.put("userId", options.userId);
                reward.put("customData", options.customData);
            }
            listener.onReward(reward);
        };
        placeholder.setOnClickListener(v -> {
            handler.removeCallbacks(complete);
            content.removeView(placeholder);
            listener.onADClose();
        });
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(complete, VIDEO_MILLIS);
    }
}
