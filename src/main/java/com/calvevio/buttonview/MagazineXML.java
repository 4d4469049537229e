/*
 * Holds the fields describing one magazine issue, each with a getter and a setter and no other
 * logic.
 */
package com.calvevio.buttonview;

public class MagazineXML {
	private String magazineID;
	private String version;
	private String zip;
	private String magazine;
	private String token;
	private String title;
	private String url;
	private String date;
	private String number;
	private String cover_thumb;
	private String cover_thumb_saved;
	private String cover_thumb_vertical;
	private String cover_thumb_vertical_saved;
	private String previewImage1;
	private String previewImage1Saved;
	private String previewImage2;
	private String previewImage2Saved;
	private String previewImage3;
	private String previewImage3Saved;
	private String newsstand_img;
	private String summary;
	/**
	 * Primitive, so it reads 0 until set, while every other field reads null until set.
	 */
	private int summaryPage;
	/**
	 * Boxed, so it can be null; unboxing it in a condition before setIsDebug runs throws
	 * NullPointerException.
	 */
	private Boolean isDebug;
	private String language;

	/**
	 * Getters return the stored value unchanged, and the String fields read null until their
	 * setters run.
	 */
	public String getMagazineID() {
		return magazineID;
	}

	/**
	 * Setters store the argument as given with no checks, so null or empty values are kept.
	 */
	public void setMagazineID(String magazineID) {
		this.magazineID = magazineID;
	}

	/**
	 * The version is held as text, so comparing versions numerically needs parsing first.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getMagazine() {
		return magazine;
	}

	public void setMagazine(String magazine) {
		this.magazine = magazine;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The date is kept as an unparsed string.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCover_thumb() {
		return cover_thumb;
	}

	public void setCover_thumb(String cover_thumb) {
		this.cover_thumb = cover_thumb;
	}

	public String getCover_thumb_saved() {
		return cover_thumb_saved;
	}

	public void setCover_thumb_saved(String cover_thumb_saved) {
		this.cover_thumb_saved = cover_thumb_saved;
	}

	public String getCover_thumb_vertical() {
		return cover_thumb_vertical;
	}

	public void setCover_thumb_vertical(String cover_thumb_vertical) {
		this.cover_thumb_vertical = cover_thumb_vertical;
	}

	public String getCover_thumb_vertical_saved() {
		return cover_thumb_vertical_saved;
	}

	public void setCover_thumb_vertical_saved(String cover_thumb_vertical_saved) {
		this.cover_thumb_vertical_saved = cover_thumb_vertical_saved;
	}

	/**
	 * @return the previewImage1
	 */
	public String getPreviewImage1() {
		return previewImage1;
	}

	/**
	 * @param urlPreview1
	 *            the previewImage1 to set
	 */
	public void setPreviewImage1(String urlPreview1) {
		this.previewImage1 = urlPreview1;
	}

	/**
	 * @return the previewImage1Saved
	 */
	public String getPreviewImage1Saved() {
		return previewImage1Saved;
	}

	/**
	 * @param urlPreview1Saved
	 *            the previewImage1Saved to set
	 */
	public void setPreviewImage1Saved(String urlPreview1Saved) {
		this.previewImage1Saved = urlPreview1Saved;
	}

	/**
	 * @return the previewImage2
	 */
	public String getPreviewImage2() {
		return previewImage2;
	}

	/**
	 * @param urlPreview2
	 *            the previewImage2 to set
	 */
	public void setPreviewImage2(String urlPreview2) {
		this.previewImage2 = urlPreview2;
	}

	/**
	 * @return the previewImage2Saved
	 */
	public String getPreviewImage2Saved() {
		return previewImage2Saved;
	}

	/**
	 * @param urlPreview2Saved
	 *            the previewImage2Saved to set
	 */
	public void setPreviewImage2Saved(String urlPreview2Saved) {
		this.previewImage2Saved = urlPreview2Saved;
	}

	/**
	 * @return the previewImage3
	 */
	public String getPreviewImage3() {
		return previewImage3;
	}

	/**
	 * @param urlPreview3
	 *            the previewImage3 to set
	 */
	public void setPreviewImage3(String urlPreview3) {
		this.previewImage3 = urlPreview3;
	}

	/**
	 * @return the previewImage3Saved
	 */
	public String getPreviewImage3Saved() {
		return previewImage3Saved;
	}

	/**
	 * @param urlPreview3Saved
	 *            the previewImage3Saved to set
	 */
	public void setPreviewImage3Saved(String urlPreview3Saved) {
		this.previewImage3Saved = urlPreview3Saved;
	}

	/**
	 * @return the newsstand_img
	 */
	public String getNewsstand_img() {
		return newsstand_img;
	}

	/**
	 * @param newsstand_img
	 *            the newsstand_img to set
	 */
	public void setNewsstand_img(String newsstand_img) {
		this.newsstand_img = newsstand_img;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Returns 0 when setSummaryPage has not been called.
	 */
	public int getSummaryPage() {
		return summaryPage;
	}

	public void setSummaryPage(int summaryPage) {
		this.summaryPage = summaryPage;
	}

	/**
	 * Returns the boxed value, which is null until setIsDebug runs.
	 */
	public Boolean getIsDebug() {
		return isDebug;
	}

	public void setIsDebug(Boolean isDebug) {
		this.isDebug = isDebug;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
