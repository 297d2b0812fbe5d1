/*
 * Builds a full-screen splash for a native ad: it inflates a layout, fills in the title,
 * description and action button, and puts either the ad's media view or a big image into a
 * ratio-sized container with an ad logo. The constructor only builds the view. showAd attaches it
 * and starts a four-second countdown, but only once media is ready, which is tracked by
 * mediaLoaded. A big image that downloads after showAd was called replays showAd through the shown
 * flag. Closing comes from the skip button or the timer's end; it cancels the timer, removes the
 * view, reports the result and notifies the OnCloseListener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告大图布局
 */
public class NativeSplashView extends FrameLayout {

    public NativeAdData adData;
    public Context context;
    public CountDownTimer countDownTimer;
    public ADParam adParam;
    public View rootView;
    public TextView skipView;
    public ADContainer container;
    public OnCloseListener closeListener;
    /**
     * Set by showAd. addBigImage reads it to finish showing when its image arrives after showAd
     * was already called.
     */
    public boolean shown;
    /**
     * Becomes true once a media view or big image is in the container. Until then, showAd only
     * records its arguments.
     */
    public boolean mediaLoaded = false;
    /**
     * Holds the icon bitmap from the download in initView. It is cleared when the view is
     * detached.
     */
    public Bitmap splashBitmap;

    /**
     * adParam is read before initView because initView's failure paths report through it, some of
     * them synchronously.
     */
    public NativeSplashView(@NonNull Context context,@NonNull NativeAdData adData,OnCloseListener closeListener) {
        super(context);
        this.context = context;
        this.adData = adData;
        this.closeListener = closeListener;
        adParam = adData.getADParam();
        initView();
    }

    /**
     * CENTER_CROP fills the container edge to edge. A null bitmap leaves the view empty so that a
     * later download can fill it.
     */
    private ImageView createBgImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }
    private void initView() {
        List<View> clickableViews = new ArrayList<>();
        // The root is inflated without a parent and is given explicit MATCH_PARENT params when it
        // is added at the end of this method.
        rootView = LayoutInflater.from(context).inflate(R.layout.native_splash_view1, null);
        TextView titleText = rootView.findViewById(R.id.title_text);

        skipView = rootView.findViewById(R.id.close_view);
        RatioFrameLayout mediaViewContainer = rootView.findViewById(R.id.fl_mediaViewContainer);
        TextView dialog_text = rootView.findViewById(R.id.dialog_text);
        DYButtonView dialog_dy_btn = rootView.findViewById(R.id.dialog_dy_btn);
        RelativeLayout topLayout = rootView.findViewById(R.id.top_layout);
        // 获取状态栏高度
        LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        // Moves the top bar down by the status bar height so it is not drawn under the status bar.
        // The cast requires that bar's parent in the layout to be a LinearLayout.
        cParams.topMargin += NotchUtil.getStatusBarHeight(context);
        topLayout.setLayoutParams(cParams);
        String desc = "";
        String title = "";
        String button = "";

        // The countdown runs 4000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(4000,100) {
            @Override
            public void onTick(long l) {
                // Integer division rounds down, and the label shows one more than the result. For
                // example, 3999 ms gives sec 3 and shows "跳过4s", and 950 ms gives sec 0 and shows
                // "跳过1s". A tick of exactly 4000 ms gives sec 4 and is not shown.
                long sec = l/1000;
                if(skipView != null){
                    if (sec < 4) {//页面初始化后不显示倒计时
                        skipView.setVisibility(View.VISIBLE);
                        skipView.setText("跳过"+( sec+1 )+"s");
                    }
                }
            }

            @Override
            public void onFinish() {
                // Running out the countdown closes the ad the same way as pressing skip.
                NativeSplashView.this.closeAD();
            }
        };

        View dialog_layout = rootView.findViewById(R.id.dialog_layout);
        dialog_layout.setBackgroundColor(Color.WHITE);
        dialog_layout.setPadding(0,0,0,0);
        // The cast assumes that the dialog layout's parent is a FrameLayout. Margins and padding
        // are cleared so the white panel sits flush.
        FrameLayout.LayoutParams p3 = (FrameLayout.LayoutParams) dialog_layout.getLayoutParams();
        p3.setMargins(0,0,0,0);
        dialog_layout.setLayoutParams(p3);
        clickableViews.add(dialog_layout);
        String iconUrl = adData.getIconUrl();
        if(!TextUtils.isEmpty(iconUrl)){
            ImageView iconView1 = rootView.findViewById(R.id.img_icon);
            iconView1.setVisibility(VISIBLE);
            // The icon is loaded asynchronously. A failed load leaves the icon view visible but
            // empty.
            NewPictureLoader.getInstance().downPictureBitmap(context, iconUrl, new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String resultUrl, Bitmap picBitmap) {
                    splashBitmap = picBitmap;
                    if(iconView1!=null){
                        iconView1.setImageBitmap(picBitmap);
                    }
                }

                @Override
                public void onLoadFail(String resultUrl, String msg) {

                }
            });
        }

        if(dialog_dy_btn!=null) {
            dialog_dy_btn.setButtonColor(Color.parseColor("#0099FF"));
            dialog_dy_btn.setRipplesColor(Color.parseColor("#800099FF"));
        }
        //添加广告资源
        View mediaView = adData.getMediaView();
        // Media path. mediaLoaded is set synchronously here, so a later showAd can attach the view
        // immediately.
        if (mediaView != null) {
            //设置广告资源
            mediaLoaded = true;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity=Gravity.CENTER;
            // A ratio of 1.6 sizes the container to that aspect.
            mediaViewContainer.setRatio(1.6f);
            LogUtil.i("NativeSplashView","createView has mediaView, ratio=" +1.6f);
            // The children are added in this order: background, then media, then logo. A
            // FrameLayout draws later children on top, so the logo overlays the media, which
            // overlays the blurred background.
            addMediaBackground(mediaViewContainer,null);
            mediaViewContainer.addView(mediaView,lp);
            setGGLogo(mediaViewContainer);
            clickableViews.add(mediaView);
        } else {
            //媒体资源为空  加载图片资源
            String imageUrl = getImageUrl();
            if(adData.getBigBitmap()!=null)
            {
                addBigImage(mediaViewContainer, adData.getBigBitmap());
            }else if (!TextUtils.isEmpty(imageUrl)) {
               loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                   @Override
                   public void onLoadSuccess(String resultUrl, Bitmap picBitmap) {
                       LogUtil.i("NativeSplashView", "load img Success url:" + resultUrl);
                       addBigImage(mediaViewContainer, picBitmap);
                   }

                   @Override
                   public void onLoadFail(String resultUrl, String msg) {
                       LogUtil.i("NativeSplashView","load img failed: " + msg);
                       mediaLoaded = false;
                       // A param whose id is -1 reports failures through the static splashTrack
                       // with the agent name and code instead of openFail.
                       if (adParam.getId() != -1) {
                           adParam.openFail("-13", msg,"","");
                       } else {
                           ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                       }
                   }
               });
            }else{
                // mediaLoaded stays false here, so a later showAd records its arguments but never
                // attaches the view.
                mediaLoaded = false;
                if (adParam.getId() != -1) {
                    adParam.openFail("-12", "image url is null","","");
                } else {
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                }
            }
        }

        if(!TextUtils.isEmpty(adData.getDesc())){
            desc = adData.getDesc();
        }

        if(!TextUtils.isEmpty(adData.getTitle())){
            title = adData.getTitle();
        }else{
            // Because title always gets a default, the check below always passes. The description
            // falls back to the title: with neither one supplied, the dialog text reads "猜你喜欢".
            title = "猜你喜欢";
        }
        if(!TextUtils.isEmpty(adData.getButtonText())){
            button = adData.getButtonText();
        }else{
            button = "点击查看";
        }
        if(titleText!=null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if(!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if(TextUtils.isEmpty(desc)){
                desc = title;
            }
            dialog_text.setVisibility(View.VISIBLE);
            dialog_text.setText(desc);
        }

        clickableViews.add(dialog_dy_btn);
        dialog_dy_btn.setText(button);

        //可点击区域设置
        this.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
            }
        });
        skipView.setOnClickListener((view) -> NativeSplashView.this.closeAD());

        // 添加下载监听
        adData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                if(!TextUtils.isEmpty(adData.getButtonText()))
                {
                    dialog_dy_btn.setText("点击打开");
                }
            }

            @Override
            public void downloadActive(int i) {
                dialog_dy_btn.setText("下载" + i + "%");
            }

            @Override
            public void downloadFailed(int i, String s) {
                if(!TextUtils.isEmpty(adData.getButtonText())) {
                    dialog_dy_btn.setText(adData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if(!TextUtils.isEmpty(adData.getButtonText())) {
                    dialog_dy_btn.setText("点击安装");
                }
            }
        });

        FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(rootView,Params);
        // The clickable list holds the dialog layout, the media view when there is one, and the
        // action button.
        adData.registerView((ViewGroup) rootView,clickableViews,rootView.getLayoutParams());
    }

    /**
     * A null bitmap is handled like a failed download: it is reported and mediaLoaded is cleared,
     * so the splash is never attached.
     */
    private void addBigImage(RatioFrameLayout mediaViewContainer, Bitmap picBitmap) {
        if (picBitmap == null) {
            LogUtil.i("NativeSplashView","load img failed: bitmap is null");
            mediaLoaded = false;
            if (adParam.getId() != -1) {
                adParam.openFail("-13", "");
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            }
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(picBitmap);
        imageView.setId(R.id.img_big);
        int bgImageWidth = picBitmap.getWidth();
        int bgImageHight = picBitmap.getHeight();
        FrameLayout.LayoutParams bigPicParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bigPicParams.gravity = Gravity.CENTER;
        // A small image keeps its own pixel size, centered, instead of being stretched. For
        // example, a 120x300 image is shown at 120x300 because its width is under 150, while a
        // 600x400 image fills the container.
        if (bgImageWidth < 150 || bgImageHight < 150) {
            bigPicParams.width = bgImageWidth;
            bigPicParams.height = bgImageHight;
        }
        mediaViewContainer.addView(imageView, bigPicParams);
        setGGLogo(mediaViewContainer);
        mediaLoaded = true;
        // Covers a download that finishes after showAd ran. The saved param and container are
        // reused so the splash is attached now.
        if (shown) {//显示过则继续
            showAd(adParam, container);
        }
    }

    private void loadImage(String url, NewPictureLoader.PictureBitmapListener loadImgListener) {
        NewPictureLoader.getInstance().downPictureBitmap(context, url, loadImgListener);
    }

    /**
     * Returns the first non-empty entry of the image list, or else the icon URL. For example, ["",
     * "u2"] gives "u2". It returns null only when adData is null.
     */
    private String getImageUrl() {
        if(adData!=null) {
            List<String> imageList = adData.getImageList();
            if (imageList != null && imageList.size() > 0) {
                for (String url : imageList) {
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
            return adData.getIconUrl();
        }
        return null;
    }
    /**
     * 视频容器背景图片，用于不是全屏的视频，周边模糊放大
     */
    private void addMediaBackground(RatioFrameLayout mediaViewContainer, Bitmap bm){

        if(bm == null){
            String url = getImageUrl();
            if(!TextUtils.isEmpty(url)){

                ImageView bg = createBgImageView(context, null);
                mediaViewContainer.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

                ImageView blur = new ImageView(context);
                blur.setScaleType(ImageView.ScaleType.FIT_XY);
                blur.setImageResource(R.drawable.blur);
                mediaViewContainer.addView(blur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadSuccess(String resultUrl, Bitmap picBitmap) {
                        if(picBitmap == null){
                            LogUtil.i("NativeSplashView", "load bgimg failed: bitmap is null");
                            return;
                        }
                        LogUtil.i("NativeSplashView", "load bgimg Success");
                        bg.setImageBitmap(picBitmap);
                    }

                    @Override
                    public void onLoadFail(String resultUrl, String msg) {

                        LogUtil.i("NativeSplashView", "load bgimg failed: " + msg);
                    }
                });

            }
        }else{
            ImageView bg = createBgImageView(context, bm);
            mediaViewContainer.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView blur = new ImageView(context);
            blur.setScaleType(ImageView.ScaleType.FIT_XY);
            blur.setImageResource(R.drawable.blur);
            mediaViewContainer.addView(blur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        }
        LogUtil.i("NativeSplashView", "setMediaBG end");
    }

    private void setGGLogo(FrameLayout container){
        ImageView adLogo = new ImageView(context);
        if(adData.getAdLogo()!=null)
        {
            adLogo.setImageBitmap(adData.getAdLogo());
        }else {
            adLogo.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        // The logo is 30x15 dp at the bottom-right corner, 5 dp up and 2 dp in from the right.
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DipUtils.dip2px(context,30),DipUtils.dip2px(context,15));
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        logoParams.bottomMargin = DipUtils.dip2px(context,5);
        logoParams.rightMargin = DipUtils.dip2px(context,2);
        adLogo.setId(R.id.img_logo);
        container.addView(adLogo,logoParams);
        if(!TextUtils.isEmpty(adData.getAdSource())) {
            //source
            TextView adSource = new TextView(context);
            adSource.setId(R.id.tv_source);
            adSource.setBackgroundColor(Color.parseColor("#80000000"));
            adSource.setText(adData.getAdSource());
            adSource.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            adSource.setGravity(Gravity.CENTER);
            adSource.setTextColor(Color.WHITE);
            adSource.setTextSize(10);
            adSource.setText(adData.getAdSource());
            FrameLayout.LayoutParams sourceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            sourceParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            sourceParams.bottomMargin = DipUtils.dip2px(context, 5);
            // 37 dp equals the logo's 2 dp margin plus its 30 dp width plus a 5 dp gap, so the
            // source label sits just left of the logo.
            sourceParams.rightMargin = DipUtils.dip2px(context, 37);

            container.addView(adSource, sourceParams);
        }
    }

    /**
     * Reached from both the skip button and the timer's end. Cancelling first keeps a skip from
     * being followed by a second close when the timer finishes.
     */
    public void closeAD() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
        UIConmentUtil.removeView(this);
        if (adParam.getId() != -1) {
            adParam.openSuccess();
            adParam.setNativeDataClosedStatus();
        } else {
            // A param with id -1 has no openSuccess path, so the load, show and close events are
            // all sent here, in that order, at close time.
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
        }
        // The listener is called last, after the view is removed and the result is reported.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(countDownTimer!=null) {
            // A view the host removed must not close and report itself when the count ends.
            countDownTimer.cancel();
        }
        if (this.splashBitmap != null) {
            this.splashBitmap = null;
        }
        // The ad data is released whenever this view leaves the window.
        if(adData!=null)
        {
            adData.destory();
        }
    }

    /**
     * The param passed here replaces the one from the constructor. If media is not ready yet, only
     * the arguments and shown are stored, and addBigImage completes the call later.
     */
    public void showAd(ADParam adParam, ADContainer container){

        this.container = container;
        shown = true;
        this.adParam = adParam;

        if(mediaLoaded){

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
            // With no container, the splash goes into the SDK's "natSplash" layout at full size.
            if(container!=null) {
                container.addADView(NativeSplashView.this, "natSplash");
            }else {
                SDKManager.getInstance().getLayout("natSplash").addView(NativeSplashView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (adParam.getId() != -1) {
                adParam.onADShow();
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, adParam.getCode());
            }
            // The countdown starts only after the view is attached and the show is reported, so
            // the skip label and auto-close follow the actual display.
            countDownTimer.start();
        }
    }

    /**
     * Notified by closeAD after the view has been removed and the close has been reported.
     */
    public interface OnCloseListener{
        void onClose();
    }


}
