/*
 * Holds the data of all eleven ad slots, one BBADGroupData each, behind plain getters and setters.
 * Every slot starts as a fresh empty group, so a getter returns a non-null group even for a slot
 * that was never filled, and callers can test getData() on it directly. A getter returns null only
 * after its setter was given null.
 */
package com.jalnoren.bbmodule.plugin.babybusad.logic;

/**
 * 广告总数据：每个广告位一组数据，未返回的广告位为空组
 */
public class BBADWholeData {

	/**
	 * Each default group has null data and zero show and upload rules, which is how an absent slot
	 * looks to readers.
	 */
	private BBADGroupData startup = new BBADGroupData();
	private BBADGroupData shutdown = new BBADGroupData();
	private BBADGroupData infix = new BBADGroupData();
	private BBADGroupData inside1 = new BBADGroupData();
	private BBADGroupData inside2 = new BBADGroupData();
	private BBADGroupData inside3 = new BBADGroupData();
	private BBADGroupData banner = new BBADGroupData();
	private BBADGroupData video = new BBADGroupData();
	private BBADGroupData transition = new BBADGroupData();
	private BBADGroupData pause = new BBADGroupData();
	private BBADGroupData push = new BBADGroupData();

	public BBADGroupData getStartup() {
		return startup;
	}

	/**
	 * Replaces the whole group; the old group object is dropped, not merged.
	 */
	public void setStartup(BBADGroupData startup) {
		this.startup = startup;
	}

	public BBADGroupData getShutdown() {
		return shutdown;
	}

	public void setShutdown(BBADGroupData shutdown) {
		this.shutdown = shutdown;
	}

	public BBADGroupData getInfix() {
		return infix;
	}

	public void setInfix(BBADGroupData infix) {
		this.infix = infix;
	}

	public BBADGroupData getInside1() {
		return inside1;
	}

	public void setInside1(BBADGroupData inside1) {
		this.inside1 = inside1;
	}

	public BBADGroupData getInside2() {
		return inside2;
	}

	public void setInside2(BBADGroupData inside2) {
		this.inside2 = inside2;
	}

	public BBADGroupData getInside3() {
		return inside3;
	}

	public void setInside3(BBADGroupData inside3) {
		this.inside3 = inside3;
	}

	public BBADGroupData getBanner() {
		return banner;
	}

	public void setBanner(BBADGroupData banner) {
		this.banner = banner;
	}

	public BBADGroupData getVideo() {
		return video;
	}

	public void setVideo(BBADGroupData video) {
		this.video = video;
	}

	public BBADGroupData getTransition() {
		return transition;
	}

	public void setTransition(BBADGroupData transition) {
		this.transition = transition;
	}

	public BBADGroupData getPause() {
		return pause;
	}

	public void setPause(BBADGroupData pause) {
		this.pause = pause;
	}

	public BBADGroupData getPush() {
		return push;
	}

	public void setPush(BBADGroupData push) {
		this.push = push;
	}
}
