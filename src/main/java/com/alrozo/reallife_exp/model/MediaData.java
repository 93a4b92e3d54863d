/*
 * Describes one media item: its type, path, name, extension, create and import dates, source,
 * number and server response id. Fields are public and also have getters and setters, so callers
 * can change them either way, and no value is checked. One constructor takes an existing MediaID
 * and the other builds a new item without one.
 */
package com.alrozo.reallife_exp.model;

public class MediaData {
	/**
	 * Set by neither constructor; it stays 0 until setResponseID or a direct write to this public
	 * field gives it a value.
	 */
	public int ResponseID;
	public int MediaID;
	public String MediaType;
	public String MediaPath;
	public String MediaName;
	public String MediaExtension;
	public int MediaCreateDate;
	public int MediaImportDate;
	public String MediaSource;
	public int MediaNo;
	public int ServerResponseID;

	/**
	 * Sets every field except ResponseID, including the MediaID the item already has.
	 */
	public MediaData(int mediaID, String mediaType, String mediaPath, String mediaName, String mediaExtension, int mediaCreateDate,
			int mediaImportDate, String mediaSource, int mediaNo, int serverResponseID) {

		MediaID = mediaID;
		MediaType = mediaType;
		MediaPath = mediaPath;
		MediaName = mediaName;
		MediaExtension = mediaExtension;
		MediaCreateDate = mediaCreateDate;
		MediaImportDate = mediaImportDate;
		MediaSource = mediaSource;
		MediaNo = mediaNo;
		ServerResponseID = serverResponseID;
	}

	/**
	 * For New one
	 */
	public MediaData(String mediaType, String mediaPath, String mediaName, String mediaExtension, int mediaCreateDate, int mediaImportDate,
			String mediaSource, int mediaNo, int serverResponseID) {

		// MediaID is not assigned here, so it keeps the int default 0 until setMediaID or a direct
		// field write supplies it.
		MediaType = mediaType;
		MediaPath = mediaPath;
		MediaName = mediaName;
		MediaExtension = mediaExtension;
		MediaCreateDate = mediaCreateDate;
		MediaImportDate = mediaImportDate;
		MediaSource = mediaSource;
		MediaNo = mediaNo;
		ServerResponseID = serverResponseID;
	}

	public int getMediaCreateDate() {
		return MediaCreateDate;
	}

	public String getMediaExtension() {
		return MediaExtension;
	}

	public int getMediaID() {
		return MediaID;
	}

	public int getMediaImportDate() {
		return MediaImportDate;
	}

	public String getMediaName() {
		return MediaName;
	}

	public int getMediaNo() {
		return MediaNo;
	}

	public String getMediaPath() {
		return MediaPath;
	}

	public String getMediaSource() {
		return MediaSource;
	}

	public String getMediaType() {
		return MediaType;
	}

	public int getResponseID() {
		return ResponseID;
	}

	public int getServerResponseID() {
		return ServerResponseID;
	}

	public void setMediaCreateDate(int mediaCreateDate) {
		MediaCreateDate = mediaCreateDate;
	}

	public void setMediaExtension(String mediaExtension) {
		MediaExtension = mediaExtension;
	}

	/**
	 * Gives an item built with the second constructor its MediaID; until this is called,
	 * getMediaID returns 0.
	 */
	public void setMediaID(int mediaID) {
		MediaID = mediaID;
	}

	public void setMediaImportDate(int mediaImportDate) {
		MediaImportDate = mediaImportDate;
	}

	public void setMediaName(String mediaName) {
		MediaName = mediaName;
	}

	public void setMediaNo(int mediaNo) {
		MediaNo = mediaNo;
	}

	public void setMediaPath(String mediaPath) {
		MediaPath = mediaPath;
	}

	public void setMediaSource(String mediaSource) {
		MediaSource = mediaSource;
	}

	public void setMediaType(String mediaType) {
		MediaType = mediaType;
	}

	public void setResponseID(int responseID) {
		ResponseID = responseID;
	}

	public void setServerResponseID(int serverResponseID) {
		ServerResponseID = serverResponseID;
	}

}
