/*
 * Models one announcement pop-up parsed from JSON: where it shows (scene), how it can be closed
 * (window type), what it carries (content type) and how often it is shown. The parse methods build
 * an instance through initWithJson and return null when the JSON is malformed or any required enum
 * is missing or unknown. toJSONObject writes the same keys back, and clone and copy duplicate an
 * instance including its validity flag. checkLegality sets the validity flag by comparing sig with
 * an MD5, either of the local content file or of the URL itself. compareTo orders configs so that
 * the one to show first sorts first.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告数据模型
 */
public class MSDKPopupConfig implements Comparable, MSDKCloneable<MSDKPopupConfig> {

    /**
     * 公告发布场景
     */
    public static enum SceneType {
        ERROR(-1),
        DEFAULT(0),
        LAUNCH(1), // 启动
        BEFORE_PLATFORM_LOGIN(2), // 平台登录前
        AFTER_PLATFROM_LOGIN(3), // 平台登录后
    	BEFORE_LOGIN_CALLBACK(4), // 登录回调前
        BEFORE_AUTO_LOGIN_CALLBACK(5), // 自动登录回调前
        ;
        
        public int id;
        
        private SceneType(int id) {
            this.id = id;
        }
        
        /**
         * Overloads the built-in valueOf(String) with a lookup by wire id; an unknown id logs and
         * returns ERROR. The same pattern holds for the other enums.
         */
        public static SceneType valueOf(int id) {
            for (SceneType t : SceneType.values()) {
                if(t.id == id) {
                    return t;
                }
            }
            MSDKPopupLog.e(String.format("SceneType.valueOf err: %d cannot match SceneType", id));
            return ERROR;
        }
    };
    
    /**
     * 窗口类型
     */
    public static enum WindowType {
        ERROR(-1),
        CAN_SKIP(1),
        NO_SKIP(2);

        public int id;

        private WindowType(int id) {
            this.id = id;
        }

        public static WindowType valueOf(int id) {
            for (WindowType t : WindowType.values()) {
                if(t.id == id) {
                    return t;
                }
            }
            MSDKPopupLog.e(String.format("WindowType.valueOf err: %d cannot match WindowType", id));
            return ERROR;
        }
    };

    /**
     * 公告内容类型
     */
    public static enum ContentType {
        ERROR(-1),
        RICH_TEXT(1),
        HTML(2),
        URL(3),
        PLUGIN(4);

        public int id;

        private ContentType(int id) {
            this.id = id;
        }

        public static ContentType valueOf(int id) {
            for (ContentType t : ContentType.values()) {
                if(t.id == id) {
                    return t;
                }
            }
            MSDKPopupLog.e(String.format("ContentType.valueOf err: %d cannot match ContentType", id));
            return ERROR;
        }

    };

    /**
     * 展示频率
     */
    public static enum Frequency {
        ERROR(-1),
        ONCE(1),
        ALWAYS(2),
        CONDITION(3);

        public int id;

        private Frequency(int id) {
            this.id = id;
        }

        public static Frequency valueOf(int id) {
            for (Frequency f : Frequency.values()) {
                if(f.id == id) {
                    return f;
                }
            }
            MSDKPopupLog.e(String.format("Frequency.valueOf err: %d cannot match Frequency", id));
            return ERROR;
        }
    }

    /**
     * JSON 字段定义
     */
    interface PopupJsonKey {
        /**
         * Shared by initWithJson and toJSONObject, so renaming a key changes both the read and the
         * written format.
         */
        static final String POP_ID = "pop_id";
        static final String SCENE_TYPE = "scene_type";
        static final String SCENE = "scene";
        static final String VALID_PLATFORM = "valid_platform";
        static final String WINDOW_TYPE = "pop_type";
        static final String CONTENT_TYPE = "content_type";
        static final String URI = "uri";
        static final String SIG = "sig";

        static final String FREQUENCY = "pop_freq";
        static final String PRIORITY = "priority";
        static final String PUBLISH_TIME = "publish_time";

        static final String CHECK_URL = "check_url";
        static final String REPORT_URL = "report_url";
        static final String NATIVE_STYLE = "native_style";
        static final String VALID_TIME = "valid_time";
        static final String EXPIRE_TIME = "expire_time";
    }

    /**
     * 公告唯一ID，32位整型
     */
    public int popID;

    /**
     * 公告发布场景，必填，
     */
    public SceneType sceneType;

    /**
     * 公告发布场景，选填
     */
    public String scene;

    /**
     * 公告窗口生效平台
     */
    public String validPlatform;

    /**
     * 窗口类型，必填
     */
    public WindowType windowType;

    /**
     * 公告内容类型，必填
     */
    public ContentType contentType;

    /**
     * 公告URI
     */
    public String uri = "";

    /**
     * 公告MD5签名
     */
    public String sig = "";

    /**
     * 展示频率，必填，参考枚举值
     */
    public Frequency frequency;

    /**
     * 优先级，选填，数值越大的优先展示
     */
    public int priority = 0;

    /**
     * 发布时间，选填，相同优先级时，返回发布时间最近的那个公告
     */
    public long publishTime = 0;

    /**
     * 检查地址，选填
     */
    public String checkUrl = "";

    /**
     * 上报地址，选填
     */
    public String reportUrl = "";

    /**
     * 原生公告窗口原生样式效果，选填
     */
    public String nativeStyle = "";

    /**
     * 公告生效时间，选填
     */
    public long validTime = 0;

    /**
     * 公告过期时间，选填
     */
    public long expireTime = 0;

    /**
     * 是否有效
     */
    private volatile boolean isValid = false;

    /**
     * Leaves the enum fields null; only clone uses it, and it fills every field through copy.
     */
    private MSDKPopupConfig() {

    }

    private MSDKPopupConfig(String jsonStr) throws JSONException {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            initWithJson(jsonObj);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfig.Constructor err: " + e.toString());
            // Rethrown so that parse(String) can log it and return null.
            throw e;
        }
    }

    private MSDKPopupConfig(final JSONObject jsonObj) {
        initWithJson(jsonObj);
    }

    /**
     * Missing required keys default to the ERROR id (-1), which valueOf maps to ERROR silently, so
     * absent and unknown values are both rejected by the check below.
     */
    public static MSDKPopupConfig parse(String jsonStr) {
        MSDKPopupConfig config = null;
        try {
            config = new MSDKPopupConfig(jsonStr);
        } catch (JSONException e) {
            MSDKPopupLog.e("MSDKPopupConfig.parse err: " + e);
            return null;
        }

        if (config.sceneType == SceneType.ERROR || config.windowType == WindowType.ERROR
                || config.contentType == ContentType.ERROR || config.frequency == Frequency.ERROR) {
            return null;
        }

        return config;
    }

    /**
     * Unlike the String overload, there is no JSON syntax step here; only the enum check can
     * reject the input.
     */
    public static MSDKPopupConfig parse(final JSONObject jsonObj) {
        MSDKPopupConfig config = new MSDKPopupConfig(jsonObj);
        if (config.sceneType == SceneType.ERROR || config.windowType == WindowType.ERROR
                || config.contentType == ContentType.ERROR || config.frequency == Frequency.ERROR) {
            return null;
        }

        return config;
    }

    /**
     * Enum fields are written as their numeric ids, so parsing the result reproduces the same
     * config; any failure is logged and null is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(PopupJsonKey.POP_ID, popID);
            obj.put(PopupJsonKey.SCENE_TYPE, sceneType.id);
            obj.put(PopupJsonKey.SCENE, scene);
            obj.put(PopupJsonKey.VALID_PLATFORM, validPlatform);
            obj.put(PopupJsonKey.WINDOW_TYPE, windowType.id);
            obj.put(PopupJsonKey.CONTENT_TYPE, contentType.id);
            obj.put(PopupJsonKey.URI, uri);
            obj.put(PopupJsonKey.SIG, sig);
            obj.put(PopupJsonKey.FREQUENCY, frequency.id);
            obj.put(PopupJsonKey.PRIORITY, priority);
            obj.put(PopupJsonKey.PUBLISH_TIME, publishTime);
            obj.put(PopupJsonKey.CHECK_URL, checkUrl);
            obj.put(PopupJsonKey.REPORT_URL, reportUrl);
            obj.put(PopupJsonKey.NATIVE_STYLE, nativeStyle);
            obj.put(PopupJsonKey.VALID_TIME, validTime);
            obj.put(PopupJsonKey.EXPIRE_TIME, expireTime);
            return obj;
        } catch (Exception e) {
            MSDKPopupLog.e("MSDKPopupConfig.toJsonString err: " + e.toString());
        }
        return null;
    }

    @Override
    public MSDKPopupConfig clone() {
    	MSDKPopupConfig target = new MSDKPopupConfig();
    	target.copy(this);
        return target;
    }
    
    public void copy(final MSDKPopupConfig source) {
    	popID = source.popID;
        // valueOf(id) resolves back to the same constant as the source's field, so the enums match
        // the source exactly.
        sceneType = SceneType.valueOf(source.sceneType.id);
        scene = source.scene;
        validPlatform = source.validPlatform;
        windowType = WindowType.valueOf(source.windowType.id);
        contentType = ContentType.valueOf(source.contentType.id);
        uri = source.uri;
        sig = source.sig;
        frequency = Frequency.valueOf(source.frequency.id);
        priority = source.priority;
        publishTime = source.publishTime;
        validTime = source.validTime;
        checkUrl = source.checkUrl;
        reportUrl = source.reportUrl;
        nativeStyle = source.nativeStyle;
        expireTime = source.expireTime;
        // The validity result is copied too, so a clone of a checked config stays valid without
        // checking again.
        isValid = source.isValid;
    }

    static File getHtmlFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/html");
    }

    static File getPluginFileDir(Context context) {
        return new File(context.getFilesDir(), "popup/plugin");
    }
    
    public String getPopupFilePath(Context context) {
        String path = "";
        if (contentType == ContentType.HTML || contentType == ContentType.RICH_TEXT) {
            // For example, scene 1, window 2, content HTML (2) and sig abc give
            // <filesDir>/popup/html/MSDKPopup_1_2_2_abc.html; URL content gets an empty path.
            path = String.format("%s%sMSDKPopup_%d_%d_%d_%s.html",
                    getHtmlFileDir(context).getAbsolutePath(), File.separator,
                    sceneType.id, windowType.id, contentType.id, sig);
        } else if (contentType == ContentType.PLUGIN) {
            path = String.format("%s%sMSDKPopup_%d_%d_%d_%s.apk",
                    getPluginFileDir(context).getAbsolutePath(), File.separator,
                    sceneType.id, windowType.id, contentType.id, sig);
        }
        
        return path;
    }
    
    public boolean isAssetsConfig() {
    	// HTML or rich-text content whose uri does not begin with "http:" or "https" is treated as
    	// a path inside the app's assets.
    	return (contentType == ContentType.RICH_TEXT || contentType == ContentType.HTML) && !TextUtils.isEmpty(uri)
    			&& !uri.startsWith("http:") && !uri.startsWith("https");
    }
    
    public boolean isValid() {
        return isValid;
    }

    //附加校验

    /**
     * 附加 Md5 校验
     * @param  context context
     * @return 是否校验通过
     */
    public boolean checkLegality(Context context) {

        // Cleared first, so every branch that does not set it returns false.
        isValid = false;
        
        if (contentType == ContentType.HTML || contentType == ContentType.RICH_TEXT) {
        	if(isAssetsConfig()) {
        		isValid = FileUtils.isAssetExists(context, uri);
        	}else {
        		final String path = getPopupFilePath(context);
        		final File file = new File(path);
        		if(file.exists()) {
        			byte[] data = FileUtils.read(file);
        			if(data != null && data.length > 0) {
        				// The decrypt helper may call the listener with plain bytes; the listener
        				// encrypts them again and overwrites the file before the MD5 check goes
        				// on.
        				final String decryptedData = MSDKCryptUtils.decrypt(context, data, 
        						new MSDKCryptUtils.OnUpdateEncryptionListener() {
									
									@Override
									public void onUpdate(byte[] data) {
										String encryptedData = MSDKCryptUtils.encrypt(context, data);
			        					FileUtils.write(file.getAbsolutePath(), encryptedData.getBytes());
									}
								});
        				if(!TextUtils.isEmpty(decryptedData)) {
	        				String md5 = Md5.md5(decryptedData);
	                        // The MD5 is taken over the decrypted text, not the stored file bytes,
	                        // and compared case-insensitively with sig.
	                        isValid = TextUtils.equals(sig.toLowerCase(), md5.toLowerCase());
	                        if(!isValid)
	                        	MSDKPopupLog.e(String.format("%s, md5 is invalid", path));
        				}else {
        					MSDKPopupLog.e(String.format("%s, decryptedContent is empty", path));
        				}
        			}else {
        				MSDKPopupLog.e(String.format("%s, content is empty", path));
        			}
        		}else {
        			MSDKPopupLog.e(String.format("%s is not exists", path));
        		}
        	}
        } else if (contentType == ContentType.URL) {
            // For URL content, the signature covers the uri string itself, since no file is
            // downloaded.
            String md5 = Md5.md5(uri);
            isValid = TextUtils.equals(sig.toLowerCase(), md5.toLowerCase());
            if(!isValid)
            	MSDKPopupLog.e(String.format("%s, md5 is invalid", uri));
        } else if (contentType == ContentType.PLUGIN) {

        }

        return isValid;
    }

    @Override
    public int compareTo(Object arg0) {
        MSDKPopupConfig rhs = (MSDKPopupConfig) arg0;

        // A negative result sorts this config first: priority 5 against 3 gives -2, so higher
        // priority leads; equal priorities put the later publishTime first.
        int value = rhs.priority - this.priority;
        if ( value == 0){
            long timeDiff = rhs.publishTime - this.publishTime;
            if ( 0 == timeDiff){
                // On equal priority and time, scenes are compared in reverse string order; if
                // either scene is empty the result stays 0.
                if ( !TextUtils.isEmpty(rhs.scene) && !TextUtils.isEmpty(this.scene)){
                    value = rhs.scene.compareTo(this.scene);
                }
            }else if ( timeDiff > 0){
                value = 1;
            }else{
                value = -1;
            }
        }

        return value;
    }

    /**
     * Every key has a default, so no field is ever left unset.
     */
    private void initWithJson(final JSONObject jsonObj) {
        popID = JsonUtils.getInt(jsonObj, PopupJsonKey.POP_ID, 0);
        sceneType = SceneType.valueOf(JsonUtils.getInt(jsonObj, PopupJsonKey.SCENE_TYPE, SceneType.ERROR.id));
        scene = JsonUtils.getString(jsonObj, PopupJsonKey.SCENE, "");
        validPlatform = JsonUtils.getString(jsonObj, PopupJsonKey.VALID_PLATFORM, "");
        windowType = WindowType.valueOf(JsonUtils.getInt(jsonObj, PopupJsonKey.WINDOW_TYPE, WindowType.ERROR.id));
        contentType = ContentType.valueOf(JsonUtils.getInt(jsonObj, PopupJsonKey.CONTENT_TYPE, ContentType.ERROR.id));
        uri = JsonUtils.getString(jsonObj, PopupJsonKey.URI, "");
        sig = JsonUtils.getString(jsonObj, PopupJsonKey.SIG, "");
        frequency = Frequency.valueOf(JsonUtils.getInt(jsonObj, PopupJsonKey.FREQUENCY, Frequency.ERROR.id));
        priority = JsonUtils.getInt(jsonObj, PopupJsonKey.PRIORITY, 0);
        publishTime = JsonUtils.getLong(jsonObj, PopupJsonKey.PUBLISH_TIME, 0);
        checkUrl = JsonUtils.getString(jsonObj, PopupJsonKey.CHECK_URL, "");
        reportUrl = JsonUtils.getString(jsonObj, PopupJsonKey.REPORT_URL, "");
        nativeStyle = JsonUtils.getString(jsonObj, PopupJsonKey.NATIVE_STYLE, "");
        validTime = JsonUtils.getLong(jsonObj, PopupJsonKey.VALID_TIME, 0);
        expireTime = JsonUtils.getLong(jsonObj, PopupJsonKey.EXPIRE_TIME, 0);
    }
}
