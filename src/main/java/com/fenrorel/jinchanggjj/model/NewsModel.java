/*
 * Plain holder for one item of the policy list, with every value kept as a string. Setters store
 * values exactly as given and getters return them, with no parsing, trimming or validation.
 */
package com.fenrorel.jinchanggjj.model;

/**
 * 政策列表的一条信息
 */
public class NewsModel {
	private String id;
	private String title;
	private String commentTimes;
	private String sources;
	private String imgUrl;
	private String webUrl;
	/**
	 * Kept as the raw string; no date format is checked or converted here.
	 */
	private String time;
	private String showClassic;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(String commentTimes) {
		this.commentTimes = commentTimes;
	}

	public String getSources() {
		return sources;
	}

	public void setSources(String sources) {
		this.sources = sources;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setShowClassic(String showClassic) {
		this.showClassic = showClassic;
	}
}
