package com.rallaria.pandora.srp.ui.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.WindowManager;

import com.rallaria.pandora.srp.util.PreferenceUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class MarkableFloatPanel extends NotFullScreenFloatPanel {

    private static final String KEY_RECORD_ICON_POSITION_X = "record_icon_position_x";
    private static final String KEY_RECORD_ICON_POSITION_Y = "record_icon_position_y";
    private String TAG = "PSR " + MarkableFloatPanel.class.getSimpleName();
    /**
     * Both flags default to true; subclasses turn them off through the setters below.
     */
    private boolean isRevertMark = true;//是否恢复选中点位置
    private boolean isSaveMark = true;    //是否保存选中的位置
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public MarkableFloatPanel(Context context) {
        super(context);
        mContext = context;
        mSharedPreferences = PreferenceUtil.getGlobalCachePreference(context);
    }

    protected void setRevertMark(boolean isRevertMark) {
        this.isRevertMark = isRevertMark;
    }

    protected void setSaveMark(boolean isSaveMark) {
        this.isSaveMark = isSaveMark;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isRevertMark) {
            return;
        }

        WindowManager.LayoutParams attr = getAttributes();

        Point position = getRecordIconPositionByPreF();
        // A stored -1 means unset. Here restoring happens when either coordinate is set, while
        // initPosition requires both.
        if (position.x != -1 || position.y != -1) {
            int state = 0;
            // Reduces to -w < x < 0, with w the measured width. A panel partly off the left edge
            // snaps to 0. With w=100: x=-40 becomes 0, x=-100 is kept.
            if (position.x + getViewContainer().getMeasuredWidth() > 0 &&
                    (position.x + getViewContainer().getMeasuredWidth() < getViewContainer().getMeasuredWidth())) {// 0--0
                attr.x = 0;
                state = 1;
            } else if (position.x + getViewContainer().getMeasuredWidth() > this.getScreenWidth() &&
                    (position.x + getViewContainer().getMeasuredWidth() < this.getScreenWidth() + getViewContainer().getMeasuredWidth())) {// 屏幕右边--屏幕右边
                attr.x = this.getScreenWidth() - getViewContainer().getMeasuredWidth();
                state = 2;
            } else {
                attr.x = position.x;
            }
            // state is shared with the Y checks; each log line shows the branch taken for its own
            // axis.
            LogUtil.i(TAG, "onStart setPositionX : " + attr.x + ";state:" + state);

            if (position.y + getViewContainer().getMeasuredHeight() > 0 &&
                    (position.y + getViewContainer().getMeasuredHeight() < getViewContainer().getMeasuredHeight())) {// 屏幕的顶部--屏幕的顶部
                attr.y = 0;
                state = 1;
            } else if (position.y + getViewContainer().getMeasuredHeight() > this.getScreenHeight() &&
                    (position.y + getViewContainer().getMeasuredHeight() < this.getScreenHeight() + getViewContainer().getMeasuredHeight())) {// 屏幕下边--屏幕下边
                attr.y = this.getScreenHeight() - getViewContainer().getMeasuredHeight();
                state = 2;
            } else {
                attr.y = position.y;
            }
            LogUtil.i(TAG, "onStart setPositionY : " + attr.y + ";state:" + state);
        }
        // The restored x/y are passed to setGravity only when isNeedPermissionPhone is set;
        // otherwise they stay in attr.
        if (isNeedPermissionPhone) {
            this.setGravity(Gravity.LEFT | Gravity.TOP, attr.x, attr.y);
        }
    }

    /**
     * 浮层初始位置 主要用于首次打开浮层,或则初始化浮层
     *
     * @param centerStartXPercent 浮层中心点的默认起始X坐标（屏幕比例）
     * @param bottomStartYPercent 浮层中心点的默认起始Y坐标（屏幕比例）
     */
    protected void initPosition(float centerStartXPercent, float bottomStartYPercent) {
        WindowManager.LayoutParams attr = getAttributes();

        Point position = getRecordIconPositionByPreF();
        // A saved position takes priority over the percent arguments.
        if (position.x != -1 && position.y != -1) {
            if (position.x == 0 && position.y == 0) {
                attr.x = 0;
                attr.y = 0;
            } else {
                attr.x = position.x;
                attr.y = position.y;
            }
            return;
        }
        // Each argument is read three ways. Below 0 means an edge (left for X, bottom for Y). A
        // value from 0 to 1 is a screen fraction for the panel centre. Above 1 is a raw pixel
        // value.
        if (centerStartXPercent < 0) {
            attr.x = 0;
        } else if (centerStartXPercent <= 1) {
            // For example, screenW=1080, w=200 and 0.5 give 540-100=440. The result is clamped to
            // 0 so the left edge stays on screen.
            attr.x = (int) (getScreenWidth() * centerStartXPercent
                    - (getViewContainer().getMeasuredWidth() / 2));
            if(attr.x < 0) {
                attr.x = 0;
            }
        } else {
            attr.x = (int) centerStartXPercent;
        }
        if (bottomStartYPercent < 0) {
            attr.y = getScreenHeight() - getViewContainer().getMeasuredHeight();
        } else if (bottomStartYPercent <= 1) {
            attr.y = (int) (getScreenHeight() * bottomStartYPercent
                    - (getViewContainer().getMeasuredHeight() / 2));
            if (attr.y < 0) {
                attr.y = 0;
            }
        } else {
            attr.y = (int) bottomStartYPercent;
        }
    }

    /**
     * The centre is the window origin plus half the measured size, so it is only valid after the
     * container has been measured.
     */
    public Point getCurCenterPosition() {
        WindowManager.LayoutParams attr = getAttributes();
        int x = attr.x + getViewContainer().getMeasuredWidth() / 2;
        int y = attr.y + getViewContainer().getMeasuredHeight() / 2;
        Point position = new Point();
        position.x = x;
        position.y = y;
        return position;
    }

    /**
     * 获取浮层中点位置在整个屏幕中的百分比
     *
     * @return
     */
    public PointF getCurCenterPositionPercent() {
        int screenW = this.getScreenWidth();
        int screenH = this.getScreenHeight();

        Point pt = getCurCenterPosition();

        // A zero screen size yields 0 instead of dividing by zero.
        float xPercent = screenW != 0 ? (float) pt.x / (float) screenW : 0;
        float yPercent = screenH != 0 ? (float) pt.y / (float) screenH : 0;
        return new PointF(xPercent, yPercent);
    }


    protected void setRecordIconPositionToPreF(int xPosition, int yPosition) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_RECORD_ICON_POSITION_X, xPosition);
        editor.putInt(KEY_RECORD_ICON_POSITION_Y, yPosition);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    protected Point getRecordIconPositionByPreF() {
        int x = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_X, -1);
        int y = mSharedPreferences.getInt(KEY_RECORD_ICON_POSITION_Y, -1);
        return new Point(x, y);
    }

    /**
     * Stores the window origin, not the centre. A later onStart/initPosition treats it as an
     * origin.
     */
    protected void saveMarkPosition() {

        if (!isSaveMark){
            return;
        }

        WindowManager.LayoutParams attr = getAttributes();
        int x = attr.x;
        int y = attr.y;
        LogUtil.i(TAG, "saveMarkPosition x,y:" + x + ":" + y);
        setRecordIconPositionToPreF(x, y);
    }

    /**
     * Called from onStop, hide and onDestroy; each call overwrites the last saved position.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveMarkPosition();
    }

    @Override
    public void hide() {
        super.hide();
        saveMarkPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveMarkPosition();
    }
}
