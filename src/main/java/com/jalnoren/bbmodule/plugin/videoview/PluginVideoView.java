/*
 * Opens full-screen video screens and keeps a per-language box movie on the SD card up to date.
 * playMovie and playLocalVideo open VideoActivity with a bundled asset. playBoxMovie chooses, by
 * channel and by which files exist, between the bundled asset and an SD card copy, both shown in
 * BoxVideoActivity. It may then start a one-shot background thread that asks a server for the
 * latest movie, downloads it as mov2.tmp and renames it to mov2.mp4. The swap into mov.mp4 waits
 * for the next playBoxMovie call, and per-language timestamps in the key chain decide whether to
 * download.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.videoview.activity.BoxVideoActivity;
import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.jalnoren.bbmodule.utils.BBCodeC;
import com.jalnoren.bbmodule.utils.BBFileUtil;
import com.jalnoren.bbmodule.utils.BBResources;
import com.jalnoren.bbmodule.utils.ManifestUtil;
import com.jalnoren.bbmodule.utils.NetUtil;
import com.jalnoren.bbmodule.utils.SDCardUtil;
import com.jalnoren.bbmodule.utils.common.BBApplication;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectFrameworkConstUtil;
import com.jalnoren.common.wiget.BBVideoView;
import com.jalnoren.plugins.interfaces.VideoViewModule;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 视频播放器
 *
 */

public class PluginVideoView extends Plugin implements VideoViewModule{
	/**
	 * Prefix of the key chain entry holding the last server check time in milliseconds; canRequest
	 * appends "box".
	 */
	public static final String PRESTR = "cbbpv_p_"; 
	/**
	 * Suffix, after the language, of the server timestamp belonging to the movie now installed as
	 * mov.mp4.
	 */
	public static final String kc_key_curTime = "pvvctbm_t";
	/**
	 * Suffix, after the language, of the latest timestamp the server reported; an empty value
	 * reads as 0.
	 */
	public static final String kc_key_webTime = "pvvwtbm_t";
	/**
	 * Set by the SD card branch of playBoxMovie and read by the download handler to build its file
	 * paths, so downloads follow the language of the latest such call.
	 */
	private String lang = "";
	/** The video screen on show (set by VideoActivity and BoxVideoActivity), for closeMovie. */
	public static Activity movieActivity;
	
	@Override
	public void load(){
		
	}
	
	@Override
	public void unload(){
		
	}
	
	public void playMovie(String videoPath,String soundPath,Integer fnCallback,Boolean isShowButtonClose,Boolean isShowControllerBar,Float x,Float y,Float w,Float h,String pathClose,Integer playCount){
		Bundle bundle = new Bundle();
		// Strips every "assets/" from the path, so "assets/video/intro.mp4" becomes
		// "video/intro.mp4"; null and empty paths are left as they are.
		if(videoPath != null && !"".equals(videoPath)){
			videoPath = StringUtils.replace(videoPath, "assets/", "");
		}
		
		if(pathClose != null && !"".equals(pathClose)){
			pathClose = StringUtils.replace(pathClose, "assets/", "");
		}
		
		bundle.putString("videoPath", videoPath);
		bundle.putString("pathClose", pathClose);
		bundle.putString("soundPath", soundPath);
		// Boolean and Integer arguments are auto-unboxed by these put calls, so passing null
		// throws NullPointerException.
		bundle.putBoolean("isShowButtonClose", isShowButtonClose);
		bundle.putBoolean("isShowControllerBar", isShowControllerBar);
		bundle.putInt("playCount", playCount);
		
		Intent intent = new Intent(activity, VideoActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		// Must follow startActivity so the fades apply to the transition it just began; the ids
		// are looked up by name among anim resources.
		activity.overridePendingTransition(BBResources.getIdentifier(activity, "fade_in", "anim"), BBResources.getIdentifier(activity, "fade_out", "anim"));
	}

	public void prepareMovie(String videoPath){
		// Caches the asset under the same stripped path that playMovie would pass.
		BBVideoView.cacheAsset(activity, StringUtils.replace(videoPath, "assets/", ""));
	}

	public void closeMovie(){
		// Backing out goes through the screen's own back handling; nothing happens when no screen
		// is shown or it is already finishing.
		if(movieActivity != null && !movieActivity.isFinishing()){
			movieActivity.onBackPressed();
		}
	}

	public void playBoxMovie(String videoPath,String soundPath,Integer fnCallback,Boolean isShowButtonClose,Boolean isShowControllerBar,Float x,Float y,Float w,Float h,String pathClose){
		//指定渠道直接用res播放，其他渠道视SDCard上是否有视频而定
		String chl = ReflectFrameworkConstUtil.getStaticPropertyS_S("UMENG_CHANNEL");
		chl = chl.trim();
		// These channels play the bundled asset and never touch the SD card or start a download.
		if("A005".equals(chl) || "A030".equals(chl) || "A015".equals(chl)){
			playResBoxMovie(videoPath, soundPath, fnCallback, isShowButtonClose, isShowControllerBar, x, y, w, h, pathClose);
		}else{
			// Kept in the field so the download thread builds the same per-language paths.
			lang = BBApplication.getInstance().getLanguage();
			String moviePath = SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/mov.mp4";	//视频
			String newMoviePath = SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/mov2.mp4";
			String tempMoviePath = SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/mov2.tmp";
			
			// A leftover .tmp means an earlier download did not finish, since a complete one is
			// renamed to mov2.mp4.
			if(existBoxMovie(tempMoviePath)){
				deleteBoxMovie(tempMoviePath);
			}
			
			// A finished download waits as mov2.mp4 and is swapped in here, replacing the old
			// mov.mp4.
			if(existBoxMovie(newMoviePath)){
				if(existBoxMovie(moviePath)){
					deleteBoxMovie(moviePath);
				}
				
				File newMovieFile = new File(newMoviePath);
				File movieFile = new File(moviePath);
				newMovieFile.renameTo(movieFile);
				
				// The server time stored for this download becomes the installed movie's time,
				// which the handler later compares against.
				long webtime = getWebTimeBoxMovie();
				BBApplication.getInstance().setKeyChain(lang+kc_key_curTime, webtime+"");
			}
			
			if(existBoxMovie(moviePath)){
				//SDCard播放
				playSDCardBoxMovie(moviePath, soundPath, fnCallback, isShowButtonClose, isShowControllerBar, x, y, w, h, pathClose);
				//SDCard下载
				if(canRequest()){
					downloadBoxMovie();
				}
			}else{
				// With no SD copy, a stored server time is reset to "0" so the next check
				// downloads whatever time is installed.
				if(getWebTimeBoxMovie() != 0){
					BBApplication.getInstance().setKeyChain(lang+kc_key_webTime,"0");
				}
				//res
				playResBoxMovie(videoPath, soundPath, fnCallback, isShowButtonClose, isShowControllerBar, x, y, w, h, pathClose);
				//SDCard下载
				if(canRequest()){
					downloadBoxMovie();
				}
			}
		}
	}
	
	/**
	 * Allows one server check per hour: 1000*60*60 = 3,600,000 ms, so with the last check at t a
	 * call at t+3,600,001 returns true and stores the new time, while one at t+3,600,000 returns
	 * false.
	 */
	private boolean canRequest(){
		long curTime = System.currentTimeMillis();
		boolean isRequest = false;
		long lastTime = getLastRequestTime(PRESTR+"box");
		if((curTime-lastTime) > 1000 * 60 * 60){
			isRequest = true;
			// The time is saved as soon as the check passes, before any download runs, so a
			// skipped or failed download still waits an hour.
			BBApplication.getInstance().setKeyChain(PRESTR+"box", curTime+"");
		}
		return isRequest;
	}
	
	private long getLastRequestTime(String key){
		String time = BBApplication.getInstance().getKeyChain(key);
		// A missing or empty entry counts as 0, so the first call passes the hour check.
		if(time == null || "".equals(time)){
			time = "0";
		}
		return Long.parseLong(time);
	}
	
	private void deleteBoxMovie(String path){
		SDCardUtil.deleteFile4SDCard(path);
	}
	
	private boolean existBoxMovie(String path){
		return SDCardUtil.checkFileExist(path);
	}
	
	private void downloadBoxMovie(){
		// Only on Wi-Fi; each call starts a new HandlerThread that serves one message and then
		// quits its looper.
		if(NetUtil.isWiFiActive(activity)){
			HandlerThread mThread = new HandlerThread("BoxMovieDownloadHandler");
			mThread.start();
			BoxMovieDownloadHandler mHandler = new BoxMovieDownloadHandler(mThread.getLooper());
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private class BoxMovieDownloadHandler extends Handler{
		
		public BoxMovieDownloadHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				// The host comes from the BOX_MOVIE_HOST meta-data, with a default, and the path
				// ends with the current language; any failure below is caught and printed, leaving
				// the stored server time unchanged.
				String url = "http://"+ManifestUtil.getApplicationMetaData(activity).getString("BOX_MOVIE_HOST", "api.example")+"/api.php?s=/Videomanage/show_video/lang/"+BBApplication.getInstance().getLanguage();
				
				String result = NetUtil.sendGetRequestToGetResult(url);
				JSONObject jsonData=new JSONObject(result);
				
				JSONObject mJsonData = jsonData.getJSONObject("data");
				String timeStmp = mJsonData.getString("timestmp");
				String enUrl = mJsonData.getString("anim");
				String key = mJsonData.getString("key");
	    		
				// The decoder reads a static key, so the key from this response must be set before
				// decoding the anim URL.
				BBCodeC.sk = key;
				String deUrl = BBCodeC.decode(enUrl);
				//判断是否需要下载视频
				long curTime = getCurTimeBoxMovie();
				long webTime = getWebTimeBoxMovie();
				// Compares the previously stored server time, not this response's: installed 1500
				// and stored 1500 skips, stored 1600 or 0 downloads; the new timestamp is stored
				// after, so it counts at the next check.
				if(webTime == 0 || (curTime != webTime)){
					handleDownload(timeStmp, deUrl);
				}

				BBApplication.getInstance().setKeyChain(lang+kc_key_webTime, timeStmp+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each attempt starts its own thread for this one message; it ends here.
			getLooper().quit();
		}
		
		private void handleDownload(String timeStmp,String deUrl) throws Exception{
			boolean tempExists = SDCardUtil.checkFileExist(SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/","mov2.tmp");
			if(tempExists){
				SDCardUtil.deleteFile4SDCard(SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/","mov2.tmp");
				// Clearing the stored server time makes it read as 0, though it is written again
				// once handleDownload returns.
				BBApplication.getInstance().setKeyChain(lang+kc_key_webTime, "");
			}
			// Downloads land in mov2.tmp first so an incomplete file is not taken for a finished
			// movie.
			SDCardUtil.createFile2SDCard(SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/","mov2.tmp");
			File mFile_mov = new File(SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/","mov2.tmp");
			
			URL url = new URL(deUrl);
			HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
			if(urlcon.getReadTimeout() > 8){
				urlcon.disconnect();
				Toast.makeText(activity, "There are some problems int network", Toast.LENGTH_SHORT).show();
			}else{
				BBFileUtil.copyURLToFile(new URL(deUrl), mFile_mov);
				// Only a complete copy is renamed to mov2.mp4, which the next playBoxMovie call
				// swaps in.
				mFile_mov.renameTo(new File(SDCardUtil.getSDPATH()+"com.ralbetec.jalnoren/mov/"+lang+"/","mov2.mp4"));
			}
		}
	}
	
	
	/**
	 * Reads with the current language rather than the field; an empty entry counts as 0.
	 */
	private long getCurTimeBoxMovie(){
		String lang = BBApplication.getInstance().getLanguage();
		String time = BBApplication.getInstance().getKeyChain(lang+kc_key_curTime);
		if("".equals(time)){
			time = "0";
		}
		return Long.parseLong(time);
	}
	
	private long getWebTimeBoxMovie(){
		String lang = BBApplication.getInstance().getLanguage();
		String time = BBApplication.getInstance().getKeyChain(lang+kc_key_webTime);
		if("".equals(time)){
			time = "0";
		}
		return Long.parseLong(time);
	}
	
	/**
	 * Plays the bundled asset in BoxVideoActivity; unlike playMovie, no close image path or play
	 * count is passed.
	 */
	private void playResBoxMovie(String videoPath,String soundPath,Integer fnCallback,Boolean isShowButtonClose,Boolean isShowControllerBar,Float x,Float y,Float w,Float h,String pathClose){
		if(videoPath != null && !"".equals(videoPath)){
			videoPath = StringUtils.replace(videoPath, "assets/", "");
		}
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		bundle.putString("soundPath", soundPath);
		bundle.putBoolean("isShowButtonClose", isShowButtonClose);
		bundle.putBoolean("isShowControllerBar", isShowControllerBar);
		
		Intent intent = new Intent(activity, BoxVideoActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.overridePendingTransition(BBResources.getIdentifier(activity, "fade_in", "anim"), BBResources.getIdentifier(activity, "fade_out", "anim"));
		
	}
	
	/**
	 * Same screen and extras as playResBoxMovie, but it is given the SD card movie path.
	 */
	private void playSDCardBoxMovie(String videoPath,String soundPath,Integer fnCallback,Boolean isShowButtonClose,Boolean isShowControllerBar,Float x,Float y,Float w,Float h,String pathClose){
		if(videoPath != null && !"".equals(videoPath)){
			videoPath = StringUtils.replace(videoPath, "assets/", "");
		}
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		bundle.putString("soundPath", soundPath);
		bundle.putBoolean("isShowButtonClose", isShowButtonClose);
		bundle.putBoolean("isShowControllerBar", isShowControllerBar);
		
		Intent intent = new Intent(activity, BoxVideoActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.overridePendingTransition(BBResources.getIdentifier(activity, "fade_in", "anim"), BBResources.getIdentifier(activity, "fade_out", "anim"));
	}

	/** The box movie of VideoViewBridge: flag is handed on as the Lua callback, with the close button. */
	public void playBoxMovie(String videoName, Integer flag){
		// Sound and close image paths are empty, the controller bar is hidden, and position and
		// size are zero.
		playBoxMovie(videoName, "", flag, true, false, 0f, 0f, 0f, 0f, "");
	}

	/** A local video of VideoViewBridge: played once, with the close button. */
	public void playLocalVideo(String videoName){
		// Passes 1 as the play count, with empty sound and close image paths.
		playMovie(videoName, "", 0, true, false, 0f, 0f, 0f, 0f, "", 1);
	}
}
