/*
 * Fits a fixed reference resolution onto the device screen and builds the activity's view tree
 * around a Cocos2d-x GL view. init reads the configured resolution and compares the screen's width
 * and height scale factors. It then letterboxes the game along the axis with spare room and
 * publishes the game rectangle, screen size and weights into static fields of Const for other code
 * to read. The root LinearLayout holds a border, a weighted game container and a second border,
 * and the container stacks a bottom layer, the GL view and a top layer. Border images come from
 * the four set...Frame methods, which must be called before init builds the borders.
 */
package com.ralbetec.framework.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.ralbetec.framework.constant.Const;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class FrameworkActivity extends Cocos2dxActivity {
	/**
	 * Decides how a side's border resource is read: DRAWABLE expects an Integer drawable id,
	 * ASSERT expects a String asset path, and EMPTY ignores the resource and draws a plain black
	 * border.
	 */
	public enum FrameType{
		DRAWABLE,
		ASSERT,
		EMPTY
	}
		
	/** 参考分辨率宽度 */
	public static float BASE_WIDTH; 		
	/** 参考分辨率高度 */
	public static float BASE_HEIGHT;	
	/** GLView 上偏移量 */
	private float glvTop = 0;
	/** GLView 左偏移量 */
	private float glvLeft = 0;
	/** GLView 宽度 */
	private float glvWidth = 0;
	/** GLView 高度	 */
	private float glvHeight = 0;
	/**
	 * 权重
	 */
	private int weight01;
	/**
	 * weight02 is the game container's share of the root layout in percent; weight01 and weight03
	 * split the rest equally between the two borders, so the three add up to 100 or slightly less
	 * after integer truncation.
	 */
	private int weight02;
	private int weight03;
	/**
	 * 分辨率
	 */
	private int resolutionWidth;
	private int resolutionHeight;

	/** 边框资源 */
	private Object lfr;
	/**
	 * Each border resource must match its side's FrameType, a String for ASSERT and an Integer for
	 * DRAWABLE, or the cast in the add...Bord methods throws ClassCastException.
	 */
	private Object rfr;
	private Object tfr;
	private Object bfr;

	/**
	 * Every side defaults to ASSERT with a null resource, which gives a black border unless a
	 * setter supplies a path.
	 */
	private FrameType leftFrameType = FrameType.ASSERT;
	private FrameType rightFrameType = FrameType.ASSERT;
	private FrameType topFrameType = FrameType.ASSERT;
	private FrameType bottomFrameType = FrameType.ASSERT;
	private boolean activityIsTVUsed;

	/**
	 * The order of steps matters. Const.SCREEN_PROTRAIT is first read to choose the reference size
	 * and is then overwritten by the aspect comparison. The GAMEVIEW and weight statics are
	 * written only once the screen size is final, and the content view is set only after the whole
	 * tree is built.
	 */
	@Override
	public void init() {
		activityIsTVUsed = ReflectFrameworkConstUtil.getStaticPropertyB_S("TV");
		// FOUNDATION_RESOLUTION is expected as "width*height", for example "1280*720" gives 1280
		// and 720 after trimming. The star is escaped because split takes a regular expression,
		// and without a setting the reference is 960 by 640.
		if(Const.FOUNDATION_RESOLUTION != null){
			String[] resolution = Const.FOUNDATION_RESOLUTION.split("\\*");
			resolutionWidth = Integer.parseInt(resolution[0].trim());
			resolutionHeight = Integer.parseInt(resolution[1].trim());
		}else{
			resolutionWidth = 960;
			resolutionHeight = 640;
		}

		//参考分辨率
		if(Const.SCREEN_PROTRAIT){
			//竖屏
			BASE_WIDTH = resolutionHeight;//640;
			// In portrait the configured pair is swapped, so 960*640 becomes a 640 wide by 960
			// high reference.
			BASE_HEIGHT = resolutionWidth;//960;
		}else{
			//横屏
			BASE_WIDTH = resolutionWidth;
			BASE_HEIGHT = resolutionHeight;
		}

		//当前手机分辨率
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight;
		//MBX电视获取到的屏幕高度小于720，所以就在此处作个兼容吧。
		if(Build.BRAND.equals("MBX") && metrics.heightPixels < 720){
			screenHeight = 720;
		}else{
			screenHeight = metrics.heightPixels;
		}
		//虚拟按键（底部或者右侧）的大小没有算在返回值里面，此处需要加上它的尺寸。
		if(BBApplication.hasNavigationBar(this.getWindow())){
			if(BBApplication.isNavigationBarPositionOnBottom(this.getWindow())){
				screenHeight += BBApplication.getNavigationBarHeight(this.getWindow());
			}else{
				screenWidth += BBApplication.getNavigationBarHeight(this.getWindow());
			}
		}
		// These are float divisions because BASE_WIDTH is a float. Worked example with a 960 by
		// 640 landscape reference on a 1920 by 1080 screen: scaleWidth is 2.0 and scaleHeight is
		// 1.6875.
		float scaleWidth = screenWidth / BASE_WIDTH;//比例
		float scaleHeight = screenHeight / BASE_HEIGHT;

		int orientation = LinearLayout.VERTICAL;
		// The smaller factor is used, so the whole reference area fits on screen and the spare
		// room goes to borders along the other axis.
		if(scaleWidth>scaleHeight){
			//横屏(高度拉满，左右留边)
			orientation = LinearLayout.HORIZONTAL;
			// The portrait flag is set from the aspect comparison, not from the configured
			// orientation, so later readers of Const see the direction of the letterbox.
			Const.SCREEN_PROTRAIT=false;
			
			glvHeight = screenHeight;
			// Continuing the example: the height is 1080, the width is (int)(1.6875*960) = 1620,
			// and the left offset is (1920-1620)/2 = 150.
			glvWidth = (int) (scaleHeight * BASE_WIDTH);
			glvTop = 0;
			glvLeft = (screenWidth-glvWidth)/2;
			
			// In the example, weight02 = (int)(1620/1920*100) = (int)84.375 = 84 and each border
			// gets (100-84)/2 = 8.
			weight02 = (int) ((glvWidth/screenWidth)*100);
			weight01 = weight03 = (100-weight02)/2;
		}else if(scaleWidth<scaleHeight){
			//竖屏（宽度拉满，上下留边）
			orientation = LinearLayout.VERTICAL;
			Const.SCREEN_PROTRAIT=true;
			
			glvWidth = screenWidth;
			// This mirrors the case above. A 1080 by 1920 screen against a 640 by 960 reference
			// gives width 1080, height 1620, top offset 150 and weights 8, 84, 8.
			glvHeight = (int) (scaleWidth * BASE_HEIGHT);
			glvTop = (screenHeight-glvHeight)/2;
			glvLeft = 0;	
			
			weight02 = (int) ((glvHeight/screenHeight)*100);
			weight01 = weight03 = (100-weight02)/2;
		}else{
			//正常比例
			orientation = -1;//不设置方向
			glvWidth = screenWidth;	
			glvHeight = screenHeight;
		}
		
		Const.BASE_WIDTH = (int) BASE_WIDTH;
		Const.BASE_HEIGHT = (int) BASE_HEIGHT;
		Const.SCREEN_WIDTH = screenWidth;
		Const.SCREEN_HEIGHT = screenHeight;
		
		//GameView相关跟屏幕大小和适配策略有关，所以必须放在以上属性初始化完毕之后，如Const.SCREEN_PROTRAIT
		Const.GAMEVIEW_LEFT_MARGIN = (int) glvLeft;
		Const.GAMEVIEW_TOP_MARGIN = (int) glvTop;
		Const.GAMEVIEW_WIDTH = (int) glvWidth;
		Const.GAMEVIEW_HEIGHT = (int) glvHeight;

		// Full-screen mode stretches the game view to the whole screen. Weights 0, 1, 0 leave the
		// borders no space, while the margins published above keep their letterbox values.
		if(Const.FULL_SCREEN){
			Const.GAMEVIEW_WIDTH = screenWidth;
			Const.GAMEVIEW_HEIGHT = screenHeight;

			weight01 = weight03 = 0;
			weight02 = 1;
		}
		// Const.W1 to W3 mirror the weights actually applied to the layout below.
		Const.W1 = weight01;
		Const.W2 = weight02;
		Const.W3 = weight03;
		
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout root_layout = new LinearLayout(this);
        root_layout.setOrientation(orientation);
        root_layout.setLayoutParams(params);
		int root_view_id = BBResources.getIdentifier(this,"jalnoren_root_view","id");
		root_layout.setId(root_view_id);
    	// Children are added in visual order: leading border, game container, trailing border.
    	// Only the letterbox axis gets borders.
    	if(orientation == LinearLayout.HORIZONTAL){
    		addLeftBord(root_layout);
    	}else if(orientation == LinearLayout.VERTICAL){
    		addTopBord(root_layout);
    	}

		// The size along the layout axis is 0, so the weight alone sets it; in the no-border case
		// the container simply matches its parent.
		LinearLayout.LayoutParams gameParams = null;
		if(orientation == LinearLayout.HORIZONTAL){
			gameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        }else if(orientation == LinearLayout.VERTICAL){
        	gameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }else{
        	gameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
		gameParams.weight = weight02;
		// FrameLayout draws later children over earlier ones, so the three layers added below
		// stack as the bottom view, then the GL view, then the top view.
		FrameLayout frameLayout = new FrameLayout(this);  //容器
		root_layout.addView(frameLayout, gameParams);

		//bottom_view的容器
		addBottomVideoLayout(frameLayout);

		//surface view的容器
		addSurfaceViewLayout(frameLayout);

		//top_view的容器
		addTopVideoLayout(frameLayout);

    	if(orientation == LinearLayout.HORIZONTAL){
        	addRightBord(root_layout);
        }else if(orientation == LinearLayout.VERTICAL){
        	addBottomBord(root_layout);
        }
		setContentView(root_layout);
	}

    /**
     * 往容器装填》》裝填view，bottom_layout》》
     */
	private void addBottomVideoLayout(FrameLayout frameLayout) {
		RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout relativeLayout = new RelativeLayout(this);

		int bottom_view_id = BBResources.getIdentifier(this,"jalnoren_bottom_view","layout");
		relativeLayout.setId(bottom_view_id);

		relativeLayout.setLayoutParams(bottom_params);
		frameLayout.addView(relativeLayout);
	}

	/**
	 * 往容器装填》》裝填view，surface view》》
	 */
	private void addSurfaceViewLayout(FrameLayout frameLayout) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(params);
		frameLayout.addView(fl);

		mGLSurfaceView = onCreateView();
		fl.addView(mGLSurfaceView);

		// When the camera plugin is present, the surface gets a transparent pixel format, is
		// placed on top, and uses 8-bit RGBA with 16-bit depth and no stencil. Otherwise it uses
		// RGB565 with 16-bit depth and an 8-bit stencil. The config chooser is set before the
		// renderer is attached, as GLSurfaceView requires.
		boolean camera_plugIsExist = BBApplication.checkPluginIsExist(this,"com.jalnoren.bbmodule.plugin.camera.PluginCamera");
		if (camera_plugIsExist) {
			mGLSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);//这就是透明背景啊
			mGLSurfaceView.setZOrderMediaOverlay(true);
			mGLSurfaceView.setZOrderOnTop(true);

			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);  // 带 alpha 通道的 8bit framebuffer
		} else {
			mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);  // 16bit framebuffer
		}

		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
	}

    /**
     * 往容器裝填》》裝填view，top_layout》》
     */
	public void addTopVideoLayout(FrameLayout frameLayout) {
		FrameLayout.LayoutParams top_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout topLayout = new FrameLayout(this);

		// This layer is added last to the shared FrameLayout, so it is drawn above the GL view.
		int top_view_id = BBResources.getIdentifier(this,"jalnoren_top_view","layout");
		topLayout.setId(top_view_id);
		topLayout.setLayoutParams(top_params);
		frameLayout.addView(topLayout);
	}

    /**
     * 设置左侧边栏
     */
	protected void setLeftFrame(Object res_id, FrameType frame_type) {
		leftFrameType = frame_type;
		lfr = res_id;
	}
	
	/**
	 * The setters only store the resource and type. They take effect when init builds the borders,
	 * so calls made after that change nothing on screen.
	 */
	protected void setRightFrame(Object res_id, FrameType frame_type) {
		rightFrameType = frame_type;
		rfr = res_id;
	}
	
	protected void setTopFrame(Object res_id, FrameType frame_type) {
		topFrameType = frame_type;
		tfr = res_id;
	}
	
	protected void setBottomFrame(Object res_id, FrameType frame_type) {
		bottomFrameType = frame_type;
		bfr = res_id;
	}
	
	/**
	 * Width 0 with weight01 gives the left border its share of the row, and the FrameType picks
	 * which createBoard overload runs. If the type was set to null, no border view is added.
	 */
	private void addLeftBord(LinearLayout root) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = weight01;
		
		if(FrameType.EMPTY == leftFrameType) {
			//空白边框
			root.addView(createBoard(null), params);
		} else if(FrameType.ASSERT == leftFrameType) {
			root.addView(createBoard((String)lfr), params);
		} else if(FrameType.DRAWABLE == leftFrameType) {
			root.addView(createBoard((Integer)lfr), params);
		}
	}

	/**
	 * Works the same as the left border, using weight03 on the trailing side.
	 */
	private void addRightBord(LinearLayout root) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = weight03;
		
		if(FrameType.EMPTY == rightFrameType) {
			//空白边框
			root.addView(createBoard(null), params);
		} else if(FrameType.ASSERT == rightFrameType) {
			root.addView(createBoard((String)rfr), params);
		} else if(FrameType.DRAWABLE == rightFrameType) {
			root.addView(createBoard((Integer)rfr), params);
		}
	}

	/**
	 * Vertical counterpart of the left border: height 0 and weight01 at the top.
	 */
	private void addTopBord(LinearLayout root) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = weight01;
		
		if(FrameType.EMPTY == topFrameType) {
			//空白边框
			root.addView(createBoard(null), params);
		} else if(FrameType.ASSERT == topFrameType) {
			root.addView(createBoard((String)tfr), params);
		} else if(FrameType.DRAWABLE == topFrameType) {
			root.addView(createBoard((Integer)tfr), params);
		}
	}
	
	private void addBottomBord(LinearLayout root) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = weight03;
		
		if(FrameType.EMPTY == bottomFrameType) {
			//空白边框
			root.addView(createBoard(null), params);
		} else if(FrameType.ASSERT == bottomFrameType) {
			root.addView(createBoard((String)bfr), params);
		} else if(FrameType.DRAWABLE == bottomFrameType) {
			root.addView(createBoard((Integer)bfr), params);
		}
	}

    /**
     * 创建框框
     */
	private ImageView createBoard(float topMargin, float leftMargin,
			float width, float height, int resid) {
		// The casts truncate, so a width of 150.9 becomes 150 pixels. The params are FrameLayout
		// ones, so the margins apply only inside a FrameLayout parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
		params.topMargin = (int)topMargin;
		params.leftMargin = (int)leftMargin;
		
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(params);
		iv.setBackgroundResource(resid);
		return iv;
	}

	/**
	 * 创建框框
	 */
	private ImageView createBoard(int resid) {
		// The drawable is set as the background, so it stretches to the view's bounds.
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(resid);
		return iv;
	}
	
	
	private ImageView createBoard(float topMargin, float leftMargin,
			float width, float height, String assert_path) {
		// The path is looked up under res/ first and then at the assets root.
		String cocos2d_res_path = "res/" + assert_path;
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)width, (int)height);
		params.topMargin = (int)topMargin;
		params.leftMargin = (int)leftMargin;		
		
		ImageView iv = new ImageView(this);
		// FIT_XY stretches the bitmap to fill the border and ignores its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(params);
		InputStream inputStream = null;
		if (assert_path != null && !"".equals(assert_path)) {
			try {
				inputStream = getAssets().open(cocos2d_res_path);
			} catch (IOException e) {
				try {
					//res下找不到时按assets根目录下的路径打开
					inputStream = getAssets().open(assert_path);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			iv.setImageBitmap(bitmap);
		} else {
			iv.setBackgroundColor(Color.BLACK);
		}
		return iv;
	}

	private ImageView createBoard(String assert_path) {
		// For example, "ui/left.png" is tried as "res/ui/left.png" and then as "ui/left.png"; a
		// null or empty path skips loading and gives a black border.
		String cocos2d_res_path = "res/" + assert_path;
		
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		InputStream inputStream = null;
		if (assert_path != null && !"".equals(assert_path)) {
			try {
				inputStream = getAssets().open(cocos2d_res_path);
			} catch (IOException e) {
				try {
					//res下找不到时按assets根目录下的路径打开
					inputStream = getAssets().open(assert_path);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			// The stream is closed after decoding. It stays null when neither asset path could be
			// opened.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			iv.setImageBitmap(bitmap);
		} else {
			iv.setBackgroundColor(Color.BLACK);
		}
		return iv;
	}

	/**
	 * 检查摄像头插件是否存在
	 */
	private boolean checkPluginCameraIsExist() {
		// Builds an explicit intent for that class in this app's package. resolveActivity returns
		// null unless the manifest declares that class as an activity.
		Intent intent = new Intent();
		intent.setClassName(this.getPackageName(), "com.jalnoren.bbmodule.plugin.camera.PluginCamera");
		PackageManager pm = this.getPackageManager();
		ComponentName componentName = intent.resolveActivity(pm);
		return componentName != null;
	}


}
