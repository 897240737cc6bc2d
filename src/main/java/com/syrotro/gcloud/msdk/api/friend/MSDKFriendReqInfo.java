/*
 * Describes one share, message or friend request: a numeric type code plus recipient, text, media
 * paths, link and extra JSON, each field tagged with a JsonProp key. The FRIEND_REQ constants give
 * the type codes, and MSDKPluginFriend builds this object from a JSON string and hands it to the
 * chosen plugin.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendReqInfo extends JsonSerializable {

	/**
	 * type is a plain int; nothing in this class checks it against the FRIEND_REQ constants.
	 */
	@JsonProp("type")
	public int type;	//消息类型
	@JsonProp("user")
	public String user;	//分享/发送接收者
	@JsonProp("title")
	public String title;	//标题
	@JsonProp("desc")
	public String desc;		//描述
	@JsonProp("imagePath")
	public String imagePath;	//图片路径
	@JsonProp("thumbPath")
	public String thumbPath;	//缩略图路径
	@JsonProp("mediaPath")
	public String mediaPath;	//视频路径
	@JsonProp("link")
	public String link;	//链接
	@JsonProp("extraJson")
	public String extraJson;	//额外拉起json串

	/**
	 * Normal codes run 10000 to 10018 with each value used once, but they are declared out of
	 * numeric order, so a new code must be checked against the whole list rather than the last
	 * line.
	 */
	public static final int FRIEND_REQ_TEXT = 10000;	//文本消息
	public static final int FRIEND_REQ_IMG = 10002;		//图片
	public static final int FRIEND_REQ_ARK = 10008;		//ARK
	public static final int FRIEND_REQ_LINK = 10001;	//链接
	public static final int FRIEND_REQ_INVITE = 10003;	//邀请
	public static final int FRIEND_REQ_MUSIC = 10004;	//音乐
	public static final int FRIEND_REQ_VIDEO = 10005;	//视频
	public static final int FRIEND_REQ_MINI_APP = 10006;	//小程序
	public static final int FRIEND_REQ_PULL_UP_MINI_APP = 10007;	//拉起小程序
	public static final int FRIEND_REQ_STATE_TEXT = 10012;	//朋友圈文本消息
	public static final int FRIEND_REQ_STATE_IMAGE = 10013;	//朋友圈图片消息
    public static final int FRIEND_REQ_STATE_VIDEO = 10014;	//朋友圈视频消息
	public static final int FRIEND_REQ_OPEN_BUSINESS_VIEW = 10009;	//开放卡券
	public static final int FRIEND_REQ_WX_GAMELINE = 10010;	//微信游戏圈
	public static final int FRIEND_REQ_WX_CHANNEL_SHARE_VIDEO = 10011;	//微信视频号分享
	public static final int FRIEND_REQ_WX_CHANNEL_START_LIVE = 10015;	//微信视频号开播
	public static final int FRIEND_REQ_STATE_IMAGE_OPEN_MINI_APP = 10018;	//朋友圈图片分享拉起小程序
	public static final int FRIEND_REQ_WX_NATIVE_GAME_PAGE = 10017;	//微信原生态游戏页分享
	public static final int FRIEND_REQ_COMMON_SHARE = 10016;	//通用分享

	/**
	 * Silent variants exist only for the seven codes 10000 to 10006, and each is that code plus
	 * 10000; for example FRIEND_REQ_LINK 10001 becomes FRIEND_REQ_LINK_SILENT 20001.
	 */
	public static final int FRIEND_REQ_TEXT_SILENT = 20000;	//文本消息（静默）
	public static final int FRIEND_REQ_IMG_SILENT = 20002;	//图片（静默）
	public static final int FRIEND_REQ_LINK_SILENT= 20001;	//链接（静默）
	public static final int FRIEND_REQ_INVITE_SILENT = 20003;	//邀请（静默）
	public static final int FRIEND_REQ_MUSIC_SILENT = 20004;	//音乐（静默）
	public static final int FRIEND_REQ_VIDEO_SILENT = 20005;	//视频（静默）
	public static final int FRIEND_REQ_MINI_APP_SILENT = 20006;	//小程序（静默）
	
	public MSDKFriendReqInfo(){
		super();
	}
	
	public MSDKFriendReqInfo(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Throws JSONException on malformed text, which MSDKPluginFriend lets propagate before any
	 * plugin is touched.
	 */
	public MSDKFriendReqInfo(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	@Override
	public String toString() {
		return "MSDKFriendReqInfo{" +
				"type=" + type +
				", user='" + user + '\'' +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", imagePath='" + imagePath + '\'' +
				", thumbPath='" + thumbPath + '\'' +
				", mediaPath='" + mediaPath + '\'' +
				", link='" + link + '\'' +
				", extraJson='" + extraJson + '\'' +
				'}';
	}
}
