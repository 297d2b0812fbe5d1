/*
 * Builds and shows a native message ad inside a FrameLayout for one of three substyles (4, 5 or
 * 6), each with its own layout resource. The constructor inflates that layout, fills it with the
 * ad's media view or a big image, plus title, description, button text, ad logo and source label,
 * then registers the clickable views with the ad data. A picture may arrive later from a network
 * load, so the hasMedia and showRequested flags let showAd and addBigImage run in either order.
 * Once media is present, showAd sizes the view and button, reveals the close button after a delay
 * and adds the view to the SDK's "msg" layout; closeAD tears it all down.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NewNativeMsgView extends FrameLayout {

    private static final String TAG = "NewNativeMsgView";
    public RatioFrameLayout mediaContainer;//大图广告(视频)或大图广告显示容器
    public TextView descText;
    public Context context;
    public NativeAdData nativeAdData;
    public int adWidth;
    public int adHeight;
    public int adLeft;
    public int adTop;
    public OnCloseListener closeListener;
    public View rootView;
    public int layoutId;
    public ImageView closeView;
    public ADParam adParam;
    public boolean hasMedia;//是否有媒体(视频，图片）
    public TextView btnText;
    /**
     * Copied from the ADParam in the constructor; it picks the layout and, in showAd, the button
     * sizing rule.
     */
    public int substyle;
    /**
     * Set by showAd so that a big image finishing its load later in addBigImage can replay showAd
     * with the stored size and margins.
     */
    public boolean showRequested;

    /**
     * The NativeData must really be a NativeAdData, or the cast throws ClassCastException before
     * any view exists.
     */
    public NewNativeMsgView(@NonNull Context context, @NonNull NativeData nativeData, OnCloseListener onCloseListener) {
        super(context);
        this.context = context;
        this.nativeAdData = (NativeAdData) nativeData;
        this.closeListener = onCloseListener;
        this.adParam = nativeData.getADParam();
        this.substyle = adParam.getSubstyle();
        // Only substyles 4, 5 and 6 get a layout; any other value reports an open failure and
        // returns before initView, so rootView and the child views stay null and hasMedia stays
        // false.
        switch (this.substyle) {
            case 4:
                this.layoutId = R.layout.native_msg_dialog4;
                break;
            case 5:
                this.layoutId = R.layout.native_msg_dialog5;
                break;
            case 6:
                this.layoutId = R.layout.native_msg_dialog6;
                break;
            default:
                adParam.openFail("-19", "substyle does not conform to the", "", "");
                return;
        }
        initView();
    }

    /**
     * Reads "xdelay" in milliseconds; a negative value falls back to 1000, while 0 is kept and
     * means the close button shows at once.
     */
    private int getXDelay(ADParam adParam) {
        int dl = adParam.getIntValue("xdelay");
        if (dl < 0) {
            dl = 1000;
        }
        return dl;
    }

    /**
     * Tagged "bgImage" and center-cropped; with no bitmap it gets a fallback background color
     * until a picture is set.
     */
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        ImageView bgImage = new ImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setTag("bgImage");
        if (bitmap != null) {
            bgImage.setImageBitmap(bitmap);
        } else {
            bgImage.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return bgImage;
    }

    /**
     * Views added to clickViews are what registerView later makes clickable, so anything added or
     * dropped here changes which taps count as ad clicks.
     */
    private void initView() {
        List<View> clickViews = new ArrayList<>();
        // Inflated with no parent, so the root gets its LayoutParams only when added to this view
        // further down.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        closeView = rootView.findViewById(R.id.close_view);
        mediaContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        descText = rootView.findViewById(R.id.dialog_text);
        btnText = rootView.findViewById(R.id.dialog_btn);
        // The media container is kept in portrait orientation whatever the device orientation.
        mediaContainer.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

        clickViews.add(rootView.findViewById(R.id.dialog_layout));
        View mediaView = nativeAdData.getMediaView();
        // A ready media view, such as a video, takes priority over any image URL or cached bitmap.
        if (mediaView != null) {
            hasMedia = true;
            // A View can have only one parent, and addView throws IllegalStateException if the
            // view is still attached elsewhere, so it is detached first.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mediaParam.gravity = Gravity.CENTER;
            // Passing null makes setMediaBackground fetch the image URL itself for a blurred
            // backdrop; it is added before the media view so it is drawn beneath it.
            setMediaBackground(mediaContainer, null);
            mediaContainer.addView(mediaView, mediaParam);
            // The logo is added last so it sits on top of the media in the FrameLayout's drawing
            // order.
            setGGLogo(mediaContainer);
            //点击控件
            clickViews.add(mediaView);
        } else {
            // Without a media view there are three cases: a cached bitmap, a URL to download, or
            // neither, which fails the open.
            String imgUrl = getImageUrl();
            // A bitmap cached by an earlier successful load skips the network fetch.
            if (nativeAdData.getBigBitmap() != null) {// 本地已有bitmap时直接创建大图
                addBigImage(mediaContainer, nativeAdData.getBigBitmap());
            } else if (!TextUtils.isEmpty(imgUrl)) {
                // The load finishes asynchronously; on success the bitmap is cached on the ad data
                // and handed to addBigImage, which may then trigger showAd.
                loadPicture(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i(TAG, "load img Success url:" + url);
                        nativeAdData.setBigBitmap(bitmap);// 缓存bitmap 方便下次加载
                        addBigImage(mediaContainer, bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(TAG, "load img failed: " + msg + " -- url:" + url);
                        // Clearing hasMedia keeps any later showAd call from displaying an ad with
                        // no picture.
                        hasMedia = false;
                        adParam.openFail("-13", msg, "", "");
                    }
                });
            } else {
                // With no image list entry and no icon URL there is nothing to display, so the
                // open fails right away.
                hasMedia = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }
        //显示文案设置
        String title = !TextUtils.isEmpty(nativeAdData.getTitle()) ? nativeAdData.getTitle() : "猜你喜欢";
        String desc = !TextUtils.isEmpty(nativeAdData.getDesc()) ? nativeAdData.getDesc() : "";
        String btnStr = !TextUtils.isEmpty(nativeAdData.getButtonText()) ? nativeAdData.getButtonText() : "点击查看";
        // The title view exists only in some layouts, hence the null check.
        TextView titleText = rootView.findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
        // The description view shows the description, or the title if the description is empty;
        // since the title has a non-empty default, this branch always runs.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            String showDes = !TextUtils.isEmpty(desc) ? desc : title;
            descText.setVisibility(View.VISIBLE);
            descText.setText(showDes);
        }
        if (btnText != null) {
            clickViews.add(btnText);
            btnText.setText(btnStr);
        }
        // An empty listener makes this container clickable, so taps on its blank areas are
        // consumed here and do not reach the ad click views or views beneath.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //空区域，不可点击
            }
        });

        // INVISIBLE rather than GONE keeps the close button's space in the layout; showAd makes it
        // visible after the xdelay.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAD();
            }
        });

        // Button text follows the download state: a progress percentage while downloading, and
        // otherwise fixed labels. The install, finish and failure labels change only when the ad
        // supplied its own button text, and a failure restores that text.
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (btnText != null) {
                        btnText.setText("点击打开");
                    }
                }
            }

            @Override
            public void downloadActive(int rate) {
                if (btnText != null) {
                    btnText.setText("下载" + rate + "%");
                }
            }

            @Override
            public void downloadFailed(int rate, String errMsg) {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (btnText != null) {
                        btnText.setText(nativeAdData.getButtonText());
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (btnText != null) {
                        btnText.setText("点击安装");
                    }
                }
            }
        });

        // The inflated root fills this view, whose own size and margins are set later in showAd.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.CENTER;
        addView(rootView, rootParams);
        // registerView runs after addView so rootView.getLayoutParams() returns rootParams instead
        // of null.
        nativeAdData.registerView((ViewGroup) rootView, clickViews, rootView.getLayoutParams());

    }

    /**
     * Called either directly with a cached bitmap or from the download callback; a null bitmap
     * reports a failure and leaves hasMedia false.
     */
    private void addBigImage(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if(bitmap == null){
            LogUtil.i(TAG, "load img failed: bitmap is null");
            hasMedia = false;
            adParam.openFail("-13", "");
            return;
        }
        ImageView bigImage = new ImageView(context);
        bigImage.setImageBitmap(bitmap);
        bigImage.setId(R.id.img_big);
        int realBigW = bitmap.getWidth();
        int realBigH = bitmap.getHeight();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        // Small pictures are not stretched: a 120 x 400 px bitmap has a side below 150, so it
        // keeps 120 x 400 instead of filling the container.
        if (realBigW < 150 || realBigH < 150) {// 宽高有一项小于150pix 置为图片的原始宽高
            param.width = realBigW;
            param.height = realBigH;
        }
        LogUtil.i(TAG, "substyle=" + substyle + " -- Ratio=" + mediaContainer.getRatio());
        // The blurred background and mask are added before the big image, and the logo after it,
        // so they stack behind and in front of it.
        setMediaBackground(mediaContainer, bitmap);
        mediaContainer.addView(bigImage, param);
        setGGLogo(mediaContainer);
        hasMedia = true;
        // If showAd was called before the picture arrived it returned without showing, so it is
        // replayed here with the stored values.
        if (showRequested) {
            // 已经触发调用showAd 这里图片加载完成时 直接弹出广告
            showAd(adParam, adWidth, adHeight, adLeft, adTop);
        }
    }

    /**
     * 从网络加载图片bitmap
     */
    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener pl) {
        NewPictureLoader.getInstance().downPictureBitmap(context, url, pl);
    }

    /**
     * Returns the first non-empty entry of the image list, otherwise the icon URL, which may
     * itself be null or empty.
     */
    private String getImageUrl() {
        String imgUrl = null;
        if (nativeAdData == null) return imgUrl;
        if (nativeAdData.getImageList() != null && nativeAdData.getImageList().size() > 0) {
            for (String url : nativeAdData.getImageList()) {
                if (!TextUtils.isEmpty(url)) {
                    imgUrl = url;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = nativeAdData.getIconUrl();
        }
        return imgUrl;
    }

    /**
     * With a bitmap, adds a center-cropped copy and a blur mask over it. Without one, it adds a
     * placeholder and mask at once and fills the placeholder when the download succeeds, or falls
     * back to a plain container color.
     */
    private void setMediaBackground(RatioFrameLayout mediaContainer, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView bgImage = createBgImage(context, bitmap);// 直接加载背景图

            mediaContainer.addView(bgImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView bgMask = new ImageView(context);
            bgMask.setScaleType(ImageView.ScaleType.FIT_XY);
            bgMask.setImageResource(R.drawable.blur);
            mediaContainer.addView(bgMask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            // This branch is reached from the media view path, where no bitmap is at hand yet.
            final String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                final ImageView bgImage = createBgImage(context, null);
                FrameLayout.LayoutParams bgParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                bgParam.gravity = Gravity.CENTER;
                mediaContainer.addView(bgImage, bgParam);
                ImageView bgMask = new ImageView(context);
                bgMask.setScaleType(ImageView.ScaleType.FIT_XY);
                bgMask.setImageResource(R.drawable.blur);
                mediaContainer.addView(bgMask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // The placeholder and mask are already in the container, so a late or failed load
                // changes only the image or the container color, never the order of children.
                loadPicture(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if(bitmap==null){
                            LogUtil.i(TAG, "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i(TAG, "load bgimg Success");
                        bgImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFail(String url, String msg) {
                        LogUtil.i(TAG, "load bgimg failed: " + msg);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i(TAG, "setMediaBG end");
    }

    /**
     * Uses the ad's own logo bitmap if present, else a bundled drawable, at 30 x 15 dip in the
     * bottom right corner.
     */
    private void setGGLogo(FrameLayout mediaContainer) {
        //设置广告标识
        ImageView logoView = new ImageView(context);
        if (nativeAdData.getAdLogo() != null) {
            logoView.setImageBitmap(nativeAdData.getAdLogo());
        } else {
            logoView.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        FrameLayout.LayoutParams logoParama = new FrameLayout.LayoutParams(DipUtils.dip2px(context, 30), DipUtils.dip2px(context, 15));
        logoParama.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        logoView.setId(R.id.img_logo);
        mediaContainer.addView(logoView, logoParama);
        // The source label also sits bottom right, with a 35 dip right margin so it clears the 30
        // dip logo.
        if (!TextUtils.isEmpty(nativeAdData.getAdSource())) {
            TextView sourceText = new TextView(context);
            sourceText.setId(R.id.tv_source);
            sourceText.setBackgroundColor(Color.parseColor("#80000000"));
            sourceText.setText(nativeAdData.getAdSource());
            sourceText.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            sourceText.setGravity(Gravity.CENTER);
            sourceText.setTextColor(Color.WHITE);
            sourceText.setTextSize(10f);
            sourceText.setText(nativeAdData.getAdSource());
            FrameLayout.LayoutParams sourceParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sourceParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            sourceParam.rightMargin = DipUtils.dip2px(context, 35);
            mediaContainer.addView(sourceText, sourceParam);
        }
    }

    /**
     * Removal and the closed status run only when adParam is set; the listener is told next, and
     * the ad data is destroyed last, so the listener runs before destruction.
     */
    public void closeAD() {
        if (adParam != null) {
            UIConmentUtil.removeView(NewNativeMsgView.this);
            adParam.setNativeDataClosedStatus();
        }
        if (closeListener != null) {
            closeListener.onClose(NewNativeMsgView.this);
        }
        if (nativeAdData != null) {
            nativeAdData.destory();
        }
    }

    /**
     * Only delegates to the superclass; no listener or handler is cleared here.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 用于展示广告的接口
     */
    public void showAd(ADParam adParam, int msgWidth, int msgHeight, int msg_marginLeft, int msg_marginTop) {

        // The flag and values are stored even when media is missing, so addBigImage can call back
        // once the picture is ready.
        showRequested = true;
        this.adParam = adParam;
        this.adWidth = msgWidth;
        this.adHeight = msgHeight;
        this.adLeft = msg_marginLeft;
        this.adTop = msg_marginTop;
        // Without media nothing is shown or reported here; the view is added only once hasMedia is
        // true.
        if (hasMedia) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adWidth, adHeight);
            layoutParams.topMargin = adTop;
            layoutParams.leftMargin = adLeft;
            NewNativeMsgView.this.setLayoutParams(layoutParams);
            // The button's current layout size is the baseline that each substyle adjusts.
            ViewGroup.LayoutParams btnLayoutParams = btnText.getLayoutParams();
            int btnWidth = btnLayoutParams.width;
            int btnHeight = btnLayoutParams.height;
            //根据不同的样式，调整按钮的大小等
            switch (substyle) {
                // Substyle 5 sets only the height to a sixth of the ad height, for example 600 px
                // gives 100 px; the width stays from the layout.
                case 5:
                    btnHeight = adHeight / 6;
                    break;
                case 4:
                    // 按钮宽为广告宽的3/7，高为宽的4/9
                    btnWidth = adWidth * 3 / 7;
                    btnHeight = 4 * btnWidth / 9;
                    break;
                // Substyle 6 also pushes the media down by a twentieth of the ad height, which
                // needs a LinearLayout parent in that layout, then sizes the button as substyle 4
                // does.
                case 6:
                    // 调整大图位置 距头顶
                    LinearLayout.LayoutParams mediaParam = (LinearLayout.LayoutParams) mediaContainer.getLayoutParams();
                    mediaParam.topMargin = adHeight/20;
                    mediaContainer.setLayoutParams(mediaParam);
                    // 按钮宽为广告宽的3/7，高为宽的4/9
                    btnWidth = adWidth * 3 / 7;
                    btnHeight = 4 * btnWidth / 9;
                    break;
                default:
                    break;
            }
            //最终首先按高度来适配，确保按钮高度可控
            if (btnLayoutParams.height > btnHeight) {
                // The height can only shrink: a button already 120 px high stays at 120 px even if
                // the rule gives 133 px.
                btnLayoutParams.height = btnHeight;
            }
            btnLayoutParams.width = btnWidth;
            //根据高度(dip)来适配字体(sp)，按钮字体不超过18
            float textsize = DipUtils.px2dip(context, btnLayoutParams.height * 2 / 5);
            btnText.setTextSize(textsize > 18 ? 18 : textsize);
            btnText.setLayoutParams(btnLayoutParams);
            descText.setTextSize(textsize);
            TextView titleText = rootView.findViewById(R.id.title_text);
            if (titleText != null) {
                titleText.setTextSize(textsize + 5f);
            }
            // The no-argument Handler is bound to the calling thread's Looper, so showAd must run
            // on a thread that has one, normally the main thread.
            final int xDelay = getXDelay(adParam);
            if (xDelay > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(View.VISIBLE);
                    }
                }, xDelay);
            } else {
                closeView.setVisibility(View.VISIBLE);
            }
            // Show and success are reported before the view is added to the SDK's "msg" layout.
            adParam.onADShow();
            this.adParam.openSuccess();
            SDKManager.getInstance().getLayout("msg").addView(NewNativeMsgView.this);
        }


    }

    /**
     * Told in closeAD with this view as the argument, after the view has been removed and the
     * closed status set.
     */
    public interface OnCloseListener {
        void onClose(View nativeMessageView);
    }

}
