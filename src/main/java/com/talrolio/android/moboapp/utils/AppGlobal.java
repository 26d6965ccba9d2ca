/*
 * Holds app-wide constants and mutable static settings: result codes, storage paths under a hidden
 * folder on external storage, action names, shared preference file and key names, and server
 * endpoint URLs. All paths are built once at class load from the external storage directory. The
 * node server base comes from a system property with a fixed fallback. USER_KEY is written at
 * runtime by AppApplication when the login state is recomputed.
 */
package com.talrolio.android.moboapp.utils;

import android.os.Environment;

import java.io.File;

public class AppGlobal {
	
	// 请求成功
	public static final int DOWNLOAD_SUCCESS = 2;
	// 请求失败
	public static final int DOWNLOAD_FAIL = 1;

	public static final int BOOLEAN_SERVER_ERROR = 13;
	// 未连接网络
	public static final int BOOELAN_NET_ERROR = 14;
	public static final String REDIRECT_URL = "";
	public static final String CONSUMER_KEY = "";
	// 检查推送的间隔时间
	public static final int PUSH_CHECK_GAP_TIME = 10000;
	public static int versionCode = 9;

	private static String APPID = "01";

	/**
	 * Evaluated once when the class loads; later changes to the storage location do not update
	 * this value or the paths derived from it.
	 */
	public static String LOCAL_ROOT = Environment.getExternalStorageDirectory()
			+ File.separator + ".shopapp" + File.separator;
	public static String LOCAL_WELCOME_IMAGE_FN = "WelcomeImage";
	public static String LOCAL_IMAGE_PATH = LOCAL_ROOT + File.separator
			+ "images";
	public static String LOCAL_NODE_PATH = LOCAL_ROOT + File.separator
			+ "nodes";
	/**
	 * DataSourceUtils uses only the last segment of this path, as a folder name under the app's
	 * internal files directory.
	 */
	public static String LOCAL_DATASOURCE_PATH = LOCAL_ROOT + File.separator
			+ "datasources";

	public static String ACTION_ADD_DOWNLOAD = "addDownloadAction";
	public static String ACTION_ADD_NODE_DOWNLOAD = "downLoadNode";
	public static String ACTION_ADD_IMAGE_DOWNLOAD = "downloadImage";
	/**
	 * The same file holds the user key that AppApplication reads and writes.
	 */
	public static String SHARED_PREFERENCES_NAME = "moboapp_info";
	public static String SHARED_PREFERENCES_ROOTID_KEY = "rootnode_id";
	// The node and comment server; the moboapp.node.server property points it elsewhere.
	private static String NODE_SERVER = System.getProperty("moboapp.node.server", "http://203.0.113.12");
	/**
	 * Endpoint URLs concatenate the base with a fixed path at class load, so setting the property
	 * after that has no effect on them.
	 */
	public static String SERVER_GETNODE = NODE_SERVER + "/app/interface/get_node.php";
	public static String SERVER_UPLOAD_IMAGE = "";
	public static String SERVER_COMMIT_COMMENT = "";
	public static String SERVER_COMMIT_GOODORBAD = NODE_SERVER + "/app/interface/good_or_bad.php";
	public static String SERVER_GET_COMMENT = "";
	public static String SERVER_COMMENT = NODE_SERVER + "/app/interface/interface.php";
	// 图片的地址的前面部分
	public static String SERVER_IMAGE_URL_PREFIX = "";

	public static String NODETYPE_SCROLL_IMAGE = "";
	public static String NODETYPE_SCROLL_ICON_TITLE = "";

	public static String NODETYPE_SUPERGRIDVIEW_ICON_TITLE_TEXT = "";
	public static String NODETYPE_SUPERGRIDVIEW_IMAGE = "";
	public static String NODETYPE_SUPERGRIDVIEW_ICON_TITLE = "";

	public static String NODETYPE_SUPERLISTVIEW_IMAGE = "";
	public static String NODETYPE_SUPERLISTVIEW_ICON_TITLE = "";
	public static String NODETYPE_SUPERLISTVIEW_ICON_TITLE_TEXT = "";

	public static String NODETYPE_ACTIVITYGROUP_ICON = "";
	public static String NODETYPE_ACTIVITYGROUP_ICON_TITLE = "";
	public static String NODETYPE_ACTIVITYGROUP_TITLE = "";

	/**
	 * Set by AppApplication.setIsLoggedIn to the stored key when one exists, and reset when none
	 * does.
	 */
	public static String USER_KEY = "";

	public static String SHARED_PREFERENCES_NEXT_IMAGE_ID = "next_image_url";
	public static String SHARED_PREFERENCES_CURRENT_IMAGE_ID = "current_image_url";

	public static String SHARED_PREFERENCES_SHOWNID = "max_shown_id";
	public static String SHARED_PREFERENCES_ZIPID = "zip_id";
	public static String SHARED_PREFERENCES_UNZIPID = "unzip_id";

	public static String SHARED_PREFERENCES_PUSH_URL = "push_url";

	/**
	 * The push page archive and its unzip folder sit directly in LOCAL_ROOT; the entry page is
	 * index.html inside that folder.
	 */
	public static String WEBPAG_ZIP_PATH = LOCAL_ROOT + "push_page.zip";
	public static String WEBPAG_UNZIP_PATH = LOCAL_ROOT + "push_web_page"
			+ File.separator;
	public static String WEBPAG_UNZIP_ENTENCE_PATH = LOCAL_ROOT
			+ "push_web_page" + File.separator + "index.html";

	public static String SHOCK_NEXT_IMAGE_PATH = LOCAL_ROOT
			+ "Next_Image.png";
	
	public static String SHOCK_CURRENT_IMAGE_PATH = LOCAL_ROOT
			+ "Current_Image.png";

	/**
	 * Exposes the private APPID read-only.
	 */
	public static String getAppId() {
		return APPID;
	}
}
