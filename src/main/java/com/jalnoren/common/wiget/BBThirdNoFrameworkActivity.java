/*
 * Hosts a third-party screen as a landscape activity that builds its own view tree instead of the
 * game framework's. onCreate requests landscape and starts a tilt listener that switches between
 * landscape and reverse landscape. It then records the default asset frame images and runs
 * handlerBefore, init and handlerAfter in that order before registering with BBApplication. init
 * measures the screen, stores the size in shared static fields and places the subclass view from
 * getContentView between two frame images in a weighted LinearLayout. The back key either finishes
 * normally or, while jumpEnable is false, asks for confirmation before handlerExit and the
 * application exit.
 */
package com.jalnoren.common.wiget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.constant.BBUtilsConst;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 第三方业务流程Activity，不使用游戏内自带的Activity封装框架（不需要初始化框架内相关类）
 */
@SuppressWarnings("deprecation")
public abstract class BBThirdNoFrameworkActivity extends Activity {

    /**
     * Overwritten in init from the "TV" static constant read through ReflectFrameworkConstUtil, so
     * a value set with the setter before init does not survive it; one set afterwards does.
     */
    public boolean activityIsTVUsed;

    public boolean isActivityIsTVUsed() {
        return activityIsTVUsed;
    }

    /**
     * Size and offset of the content area computed by init; the border builders size their frames
     * against glvWidth and glvHeight, so they only give meaningful sizes after init has run.
     */
    private float glvTop = 0f;
    private float glvLeft = 0f;
    private float glvWidth = 0f;
    private float glvHeight = 0f;
    private OrientationEventListener mOrientationEventListener;


    public void setActivityIsTVUsed(boolean activityIsTVUsed) {
        this.activityIsTVUsed = activityIsTVUsed;
    }

    /**
     * Static screen size written on every init call, so all instances share the values of
     * whichever instance initialised last.
     */
    public static float BASE_WIDTH;
    public static float BASE_HEIGHT;
    /**
     * Read from the framework constant of the same name each time init runs.
     */
    public static boolean SCREEN_PROTRAIT;
    public static boolean FULL_SCREEN;
    /**
     * Static switch shared by all instances: false, the default, turns the back key into the quit
     * dialog; true lets the activity handle back normally.
     */
    public static boolean jumpEnable = false;

    /**
     * 启动横竖屏监听
     */
    public void startOrientationChangeListener() {
        // OrientationEventListener reports the device angle in degrees from 0 to 359, or
        // ORIENTATION_UNKNOWN (-1) when the device lies flat. Only the bands tested below change
        // the requested orientation: 90 gives reverse landscape, while 180, 270 and 10 give
        // landscape. Angles in the gaps, such as 45 to 70, 290 to 315, exactly 0, 135 or 225, and
        // -1, keep whatever was last requested.
        mOrientationEventListener = new OrientationEventListener(BBThirdNoFrameworkActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (((rotation > 70) && (rotation < 135))) {
                    // The chosen orientation is mirrored into BBUtilsConst.screenOrientation so
                    // other code reading that shared value sees the current request.
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    BBThirdNoFrameworkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (((rotation > 135) && (rotation < 225))) {
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    BBThirdNoFrameworkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (((rotation > 225) && (rotation < 290))) {
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    BBThirdNoFrameworkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (((rotation > 315) && (rotation < 360)) || ((rotation > 0) && (rotation < 45))) {
                    BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    BBThirdNoFrameworkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
        // Sensor callbacks are delivered only after enable().
        mOrientationEventListener.enable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置横竖屏
        BBUtilsConst.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Orientation is requested before super.onCreate and before init, so the window is asked
        // for landscape before any layout is built.
        setRequestedOrientation(BBUtilsConst.screenOrientation);
        //启动监听
        startOrientationChangeListener();
        // Only records the four asset paths with FrameType.ASSERT in the frame fields; no image is
        // loaded at this point.
        loadGameFrames();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before init, so this is where a subclass can still set
        // kind, which init reads when sizing for the navigation bar.
        handlerBefore();

        // init calls setContentView, so handlerAfter below is the first hook that can find views
        // inside the content.
        init();
        handlerAfter();

        //将此Activity加入到应用中
        BBApplication.getInstance().addActivity(BBThirdNoFrameworkActivity.this);
    }

    @Override
    protected void onResume() {
        // kind is 0 unless a subclass sets it; with 0 the navigation bar is hidden on every
        // resume, which matches init adding the bar's size to the screen size.
        if (kind == 0) {
            BBApplication.hideNavigation(BBThirdNoFrameworkActivity.this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The tilt listener started in onCreate holds this activity, so it stops with it.
        mOrientationEventListener.disable();
        super.onDestroy();
    }

    /**
     * 加载游戏边框内容。
     */
    private void loadGameFrames() {
        setTopFrame("frame/frame_top.png", FrameType.ASSERT);
        setLeftFrame("frame/frame_left.png", FrameType.ASSERT);
        setRightFrame("frame/frame_right.png", FrameType.ASSERT);
        setBottomFrame("frame/frame_bottom.png", FrameType.ASSERT);
    }

    /**
     * With the assignments below, BASE_WIDTH equals width and BASE_HEIGHT equals height, so sx and
     * sy are both 1, or NaN if a dimension is 0. Neither comparison then holds and the final
     * branch runs. whichOneIsBorder stays 0, and the layout is horizontal with the content at
     * weight 1 and both frames at weight 0.
     */
    public void init() {
        /** 获取屏幕宽度和高度*/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float width = dm.widthPixels;
        float height;
        activityIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV");
        SCREEN_PROTRAIT = ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT");
        FULL_SCREEN = ReflectFrameworkConstUtil.getStaticPropertyB_S("FULL_SCREEN");

        // On devices whose Build.BRAND is MBX, a reported height below 720 is raised to 720; for
        // example, 1280 by 672 is treated as 1280 by 720.
        if (Build.BRAND.equals("MBX") && dm.heightPixels < 720) {
            height = 720;
        } else {
            height = dm.heightPixels;
        }
        if (kind == 0) {
            // When kind is 0 the bar is hidden in onResume, so its thickness is added back on the
            // side where it sits. A bottom bar adds to height and a side bar adds to width; for
            // example, 1920 by 1032 with a 48 pixel bottom bar becomes 1920 by 1080.
            if (BBApplication.hasNavigationBar(getWindow())) {
                if (BBApplication.isNavigationBarPositionOnBottom(getWindow())) {
                    height += BBApplication.getNavigationBarHeight(getWindow());
                } else {
                    width += BBApplication.getNavigationBarHeight(getWindow());
                }
            }
        }

        BASE_WIDTH = width;
        BASE_HEIGHT = height;
        float sx = width / BASE_WIDTH;
        float sy = height / BASE_HEIGHT;

        /** 根据具体情况，计算出各需要边缩放比和加边距值*/
        int whichOneIsBorder = 0;// 0:宽；1:高（两者相同时按0处理）
        int weight = 1;
        int firstFrameWeight = 0;
        int lastFrameWeight = 0;
        // These branches scale the content by the smaller ratio and split the remaining percent
        // evenly between the two frames. For example, width 2000 and glvWidth 1600 give weight 80
        // and 10 for each side frame. The int cast and the integer division drop fractions, so the
        // three weights can total less than 100.
        if (sx > sy) { //宽是加边框，high不是
            whichOneIsBorder = 0;
            glvHeight = height;
            glvWidth = BASE_WIDTH * sy;
            glvTop = 0f;
            glvLeft = (width - glvWidth) / 2;
            weight = (int) (glvWidth / width * 100);
            lastFrameWeight = (100 - weight) / 2;
            firstFrameWeight = lastFrameWeight;
        } else if (sx < sy) {//high是加边框，宽不是
            whichOneIsBorder = 1;
            glvWidth = width;
            glvHeight = BASE_HEIGHT * sx;
            glvTop = (height - glvHeight) / 2;
            glvLeft = 0f;
            weight = (int) (glvHeight / height * 100);
            lastFrameWeight = (100 - weight) / 2;
            firstFrameWeight = lastFrameWeight;
        } else {//两者都不加边框
            glvHeight = height;
            glvWidth = width;
            // Weight 1 against frame weights of 0 gives the content all the space along the axis
            // and leaves both frame views zero-sized.
            weight = 1;
            lastFrameWeight = 0;
            firstFrameWeight = lastFrameWeight;
        }

        LinearLayout.LayoutParams linearlayout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout rootview = new LinearLayout(this);
        // 0 对应 HORIZONTAL，1 对应 VERTICAL
        rootview.setOrientation(whichOneIsBorder);

        rootview.setLayoutParams(linearlayout_params);

        /** 添加边界*/
        if (whichOneIsBorder == 0) {
            // Frame images are read from assets, first under the res/ prefix and then at the bare
            // path. If both opens fail the stream stays null, BitmapFactory.decodeStream returns
            // null and the ImageView shows no image.
            ImageView leftView = new ImageView(this);
            leftView.setScaleType(ImageView.ScaleType.FIT_XY);
            String frame_left_img = "frame/frame_left.png";
            if (frame_left_img != null && !"".equals(frame_left_img)) {
                InputStream mIs = null;
                try {
                    mIs = this.getAssets().open("res/" + frame_left_img);
                } catch (IOException e) {
                    try {
                        mIs = this.getAssets().open(frame_left_img);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                Bitmap mBitmap = BitmapFactory.decodeStream(mIs);
                if (mIs != null) {
                    try {
                        mIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                leftView.setImageBitmap(mBitmap);
            } else {
                leftView.setBackgroundColor(Color.BLACK);
            }
            // Width 0 together with a weight lets LinearLayout divide the horizontal space by
            // weight alone.
            LinearLayout.LayoutParams firstFrameLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            firstFrameLayoutParams.weight = firstFrameWeight;
            rootview.addView(leftView, firstFrameLayoutParams);
        } else if (whichOneIsBorder == 1) {
            ImageView topView = new ImageView(this);
            topView.setScaleType(ImageView.ScaleType.FIT_XY);
            String frame_top_img = "frame/frame_top.png";
            if (frame_top_img != null && !"".equals(frame_top_img)) {
                InputStream mIs = null;
                try {
                    mIs = this.getAssets().open("res/" + frame_top_img);
                } catch (IOException e) {
                    try {
                        mIs = this.getAssets().open(frame_top_img);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                Bitmap mBitmap = BitmapFactory.decodeStream(mIs);
                if (mIs != null) {
                    try {
                        mIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                topView.setImageBitmap(mBitmap);
            } else {
                topView.setBackgroundColor(Color.BLACK);
            }
            // Vertical counterpart: height 0, so the weights divide the height.
            LinearLayout.LayoutParams firstFrameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            firstFrameLayoutParams.weight = firstFrameWeight;
            rootview.addView(topView, firstFrameLayoutParams);
        }
        if (whichOneIsBorder == 0) {
            // The params are handed to getContentView, and the returned view is added without
            // them. A subclass must therefore apply them to the view it returns for the weight to
            // take effect.
            LinearLayout.LayoutParams mainViewLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            mainViewLayoutParams.weight = weight;
            rootview.addView(getContentView(mainViewLayoutParams));
        } else if (whichOneIsBorder == 1) {
            LinearLayout.LayoutParams mainViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            mainViewLayoutParams.weight = weight;
            rootview.addView(getContentView(mainViewLayoutParams));
        }

        // Views are added in the order first frame, content, last frame, so the left or top image
        // always precedes the content and the right or bottom image follows it.
        if (whichOneIsBorder == 0) {
            ImageView rightView = new ImageView(this);
            rightView.setScaleType(ImageView.ScaleType.FIT_XY);
            String frame_right_img = "frame/frame_right.png";
            if (frame_right_img != null && !"".equals(frame_right_img)) {
                InputStream mIs = null;
                try {
                    mIs = this.getAssets().open("res/" + frame_right_img);
                } catch (IOException e) {
                    try {
                        mIs = this.getAssets().open(frame_right_img);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                Bitmap mBitmap = BitmapFactory.decodeStream(mIs);
                if (mIs != null) {
                    try {
                        mIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                rightView.setImageBitmap(mBitmap);
            } else {
                rightView.setBackgroundColor(Color.BLACK);
            }
            LinearLayout.LayoutParams lastFrameLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            lastFrameLayoutParams.weight = lastFrameWeight;
            rootview.addView(rightView, lastFrameLayoutParams);
        } else if (whichOneIsBorder == 1) {
            ImageView bottomView = new ImageView(this);
            bottomView.setScaleType(ImageView.ScaleType.FIT_XY);
            String frame_bottom_img = "frame/frame_bottom.png";
            if (frame_bottom_img != null && !"".equals(frame_bottom_img)) {
                InputStream mIs = null;
                try {
                    mIs = this.getAssets().open("res/" + frame_bottom_img);
                } catch (IOException e) {
                    try {
                        mIs = this.getAssets().open(frame_bottom_img);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                Bitmap mBitmap = BitmapFactory.decodeStream(mIs);
                if (mIs != null) {
                    try {
                        mIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bottomView.setImageBitmap(mBitmap);
            } else {
                bottomView.setBackgroundColor(Color.BLACK);
            }
            LinearLayout.LayoutParams lastFrameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lastFrameLayoutParams.weight = lastFrameWeight;
            rootview.addView(bottomView, lastFrameLayoutParams);
        }
        // Replaces the whole window content with rootview.
        setContentView(rootview);
    }

    /**
     * Hold a String asset path for ASSERT or an Integer resource id for DRAWABLE. The border
     * builders cast them according to the matching FrameType, so a mismatched pair throws
     * ClassCastException there.
     */
    private Object leftFrameResource;
    private Object rightFrameResource;
    private Object topFrameResource;
    private Object bottomFrameResource;


    /**
     * Each setter stores a resource together with its type; the two must agree, because the cast
     * chosen later depends only on the type.
     */
    protected void setLeftFrame(Object res, FrameType type) {
        leftFrameType = type;
        leftFrameResource = res;
    }

    protected void setRightFrame(Object res, FrameType type) {
        rightFrameType = type;
        rightFrameResource = res;
    }

    protected void setTopFrame(Object res, FrameType type) {
        topFrameType = type;
        topFrameResource = res;
    }

    protected void setBottomFrame(Object res, FrameType type) {
        bottomFrameType = type;
        bottomFrameResource = res;
    }

    //左边框
    private FrameType leftFrameType = FrameType.EMPTY;

    /**
     * Sizes the left frame from the full display. In landscape it is (width - glvWidth) / 2 wide
     * and glvHeight tall; for example, 2000 and 1600 give a 200 pixel strip. When the
     * SCREEN_PROTRAIT constant is true it is glvWidth wide and (height - glvHeight) / 2 tall. The
     * null literal for EMPTY selects the String overload of createBoard.
     */
    private void addLeftBord(LinearLayout rootview) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == leftFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (String) leftFrameResource));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (Integer) leftFrameResource));
            }
        } else {
            if (FrameType.EMPTY == leftFrameType) {
                rootview.addView(createBoard(0, 0, (width - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == leftFrameType) {
                rootview.addView(createBoard(0, 0, (width - glvWidth) / 2, glvHeight, (String) leftFrameResource));
            } else if (FrameType.DRAWABLE == leftFrameType) {
                rootview.addView(createBoard(0, 0, (width - glvWidth) / 2, glvHeight, (Integer) leftFrameResource));
            }
        }
    }

    //右边框
    private FrameType rightFrameType = FrameType.EMPTY;

    /**
     * Mirrors addLeftBord using the right frame's type and resource, producing the same size so
     * the two side strips match.
     */
    private void addRightBord(LinearLayout rootview) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == rightFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (String) rightFrameResource));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (Integer) rightFrameResource));
            }
        } else {
            if (FrameType.EMPTY == rightFrameType) {
                rootview.addView(createBoard(0, 0, (width - glvWidth) / 2, glvHeight, null));
            } else if (FrameType.ASSERT == rightFrameType) {
                rootview.addView(createBoard(0, 0, (width - glvWidth) / 2, glvHeight, (String) rightFrameResource));
            } else if (FrameType.DRAWABLE == rightFrameType) {
                rootview.addView(createBoard(0, 0, (width - glvWidth) / 2, glvHeight, (Integer) rightFrameResource));
            }
        }
    }

    //上边框
    private FrameType topFrameType = FrameType.EMPTY;

    /**
     * Sizes the top frame as glvWidth wide and (height - glvHeight) / 2 tall; both branches of the
     * SCREEN_PROTRAIT test build this same size.
     */
    private void addTopBord(LinearLayout rootview) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (String) topFrameResource));
            } else if (FrameType.DRAWABLE == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (Integer) topFrameResource));
            }
        } else {
            if (FrameType.EMPTY == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (String) topFrameResource));
            } else if (FrameType.DRAWABLE == topFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (Integer) topFrameResource));
            }
        }
    }

    //下边框
    private FrameType bottomFrameType = FrameType.EMPTY;

    /**
     * Same sizing as addTopBord, driven by the bottom frame's type and resource.
     */
    private void addBottomBord(LinearLayout rootview) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (ReflectFrameworkConstUtil.getStaticPropertyB_S("SCREEN_PROTRAIT")) {
            if (FrameType.EMPTY == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (String) bottomFrameResource));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (Integer) bottomFrameResource));
            }
        } else {
            if (FrameType.EMPTY == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, null));
            } else if (FrameType.ASSERT == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (String) bottomFrameResource));
            } else if (FrameType.DRAWABLE == bottomFrameType) {
                rootview.addView(createBoard(0, 0, glvWidth, (height - glvHeight) / 2, (Integer) bottomFrameResource));
            }
        }
    }

    /**
     * Used for DRAWABLE frames: sizes and offsets are truncated to int, and the resource id
     * becomes the view background, so it stretches to the view bounds.
     */
    private ImageView createBoard(float sTop, float sLeft, float edgeWidth, float edgeHeight, int res) {
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams((int) edgeWidth, (int) edgeHeight);
        layoutparams.topMargin = (int) sTop;
        layoutparams.leftMargin = (int) sLeft;
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(layoutparams);
        imageView.setBackgroundResource(res);
        return imageView;
    }

    /**
     * Used for ASSERT frames: the path is tried under res/ first and then as given. A failed open
     * leaves the stream null, decodeStream returns null and the view has no image. FIT_XY
     * stretches any decoded bitmap to the computed size.
     */
    private ImageView createBoard(float sTop, float sLeft, float edgeWidth, float edgeHeight, String res) {
        String customRes = "res/" + res;
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams((int) edgeWidth, (int) edgeHeight);
        layoutparams.topMargin = (int) sTop;
        layoutparams.leftMargin = (int) sLeft;
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(layoutparams);
        if (customRes != null && !"".equals(customRes)) {
            InputStream mIs = null;
            try {
                mIs = this.getAssets().open(customRes);
            } catch (IOException e) {
                try {
                    mIs = this.getAssets().open(res);
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
            Bitmap mBitmap = BitmapFactory.decodeStream(mIs);
            imageView.setImageBitmap(mBitmap);
        } else {
            imageView.setBackgroundColor(Color.BLACK);
        }
        return imageView;
    }

    /**
     * Called from onCreate after super.onCreate and before init.
     */
    public abstract void handlerBefore();

    /**
     * Called from onCreate once init has set the content view.
     */
    public abstract void handlerAfter();

    /**
     * Called only from the quit dialog's positive button, just before BBApplication exits the
     * application.
     */
    public abstract void handlerExit();

    /**
     * Called once from init with params whose zero size and weight fit the root's orientation; the
     * returned view is placed between the two frames.
     */
    public abstract View getContentView(LinearLayout.LayoutParams linearlayout_params);

    /**
     * Zero by default; while it is 0, init adds the navigation bar size to the screen size and
     * onResume hides the bar.
     */
    protected int kind;

    /**
     * Tells the border builders how to read the stored frame resource: DRAWABLE as an Integer id,
     * ASSERT as a String asset path, EMPTY as no resource.
     */
    protected enum FrameType {DRAWABLE, ASSERT, EMPTY}

    @Override
    public void onBackPressed() {
        // When jumpEnable is true the default back behaviour runs; otherwise the key only opens
        // the quit dialog.
        if (jumpEnable) {
            super.onBackPressed();
        } else {
            showDialogQuitConfirm();
        }
    }

    private void showDialogQuitConfirm() {
        // Posted through runOnUiThread so the dialog is built on the main thread even when the
        // method is called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message and button labels are looked up by name in this app's string
                // resources. If a name is missing, getIdentifier returns 0 and getString throws
                // Resources.NotFoundException.
                new AlertDialog.Builder(BBThirdNoFrameworkActivity.this)
                        .setMessage(getString(getResources().getIdentifier("quitOrReturn", "string", getPackageName())))
                        .setNegativeButton(getString(getResources().getIdentifier("no", "string", getPackageName())),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismissing with the negative button re-hides the
                                        // navigation bar, as cancelling does below, returning the
                                        // screen to the state onResume sets.
                                        BBApplication.hideNavigation(BBThirdNoFrameworkActivity.this);
                                    }
                                }
                        )
                        .setPositiveButton(getString(getResources().getIdentifier("yes", "string", getPackageName())),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // handlerExit runs before the BBApplication exit, so the
                                        // subclass finishes its own work first.
                                        handlerExit();
                                        BBApplication.getInstance().exit();
                                    }
                                }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                BBApplication.hideNavigation(BBThirdNoFrameworkActivity.this);
                            }
                        })
                        .show();
            }
        });
    }
}
