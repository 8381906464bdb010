/*
 * Callbacks for a package download: start, success with a file path, failure, and progress as a
 * fraction.
 */
package com.ralbetec.jalnoren.plugins;

public interface DownloadListener {
	public void onDownloadTaskStart();
	public void onDownloadTaskSuccess(String filePath);
	public void onDownloadTaskFailure(String error);
	public void onDownloadTaskProgress(float percent);
}
