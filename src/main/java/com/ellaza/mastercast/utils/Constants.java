package com.ellaza.mastercast.utils;

import android.media.MediaPlayer;

/**
 * This is a constants class which has defined the base url and other
 * necessary strings required by application
 */
public class Constants {
	/**
	 * PREFS names the preference file. The other two are the keys in it that hold the stored
	 * play list and the downloaded list.
	 */
	public static final String PREFS = "prefs";
	public static final String PREFS_PLAY_LIST = "prefs_play_list";
	public static final String PREFS_DOWNLOD = "prefs_download";
	/**
	 * Static and mutable, so a single reference is shared by every class in the process. It stays
	 * null until some code assigns it.
	 */
	public static MediaPlayer mediaPlayer;
	/* This is the base url of the application 
	 * e.g WEB_SERVICE_URL = BASE_URL + <"sub-url">; to call corresponding web-service
	 */
	private static String BASE_URL = System.getProperty("mastercast.baseUrl", "http://media-service.example/api/");
	/* The sub url to access the audio list */
	public static String WEBSERVICE_AUDIO_LIST = BASE_URL + "fileInfo/index";
	/* The sub url to access the search operation */
	public static String WEBSERVICE_SEARCH = BASE_URL + "fileInfo/search";
	/* The sub url to like a particular audio file */
	public static String WEBSERVICE_LIKE = BASE_URL + "fileInfo/like";
	/* The sub url to un-like a particular audio file */
	public static String WEBSERVICE_UNLIKE = BASE_URL + "fileInfo/unLike";
	/* the sub url to access web service which counts no of times audio file played 
	 * on corresponding request */
	public static String WEBSERVICE_PLAY_COUNT = BASE_URL + "fileInfo/view";
	/* the sub url to access web service which logins user with facebook 
	 * on corresponding request */
	public static String WEBSERVICE_LOGIN_FACEBOOK = BASE_URL + "user/loginFacebook";
	/* the sub url to access web service which logins user with google account
	 * on corresponding request */
	public static String WEBSERVICE_LOGIN_GOOGLE = BASE_URL + "user/loginGoogle";
	/* the sub url to access web service which signup an user
	 * on corresponding request */
	public static String WEBSERVICE_SIGNUP = BASE_URL + "user/signup";
	/* the sub url to access web service which is used to give feedback 
	 * from the corresponding user */
	public static String WEBSERVICE_FEEDBACK = BASE_URL + "user/feedback";

	/**
	 * Both start at -1, which is outside any list index or playback position, so they count as
	 * unset until assigned.
	 */
	public static int playerIndex = -1;
	public static int mediaPosition = -1;

}
