package com.rallaria.pandora.srp.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class MovableClickFloatPanel extends MarkableFloatPanel {

    /**
     * Raw pixels. Moves smaller than this on both axes still count as a click.
     */
    private static final int TOUCH_SLOP = 8;
    protected IRecorderProtocol mRecordMgr;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mLastRawX;
    private float mLastRawY;
    private boolean mClickable = true;
    // 是否禁到拖动逻辑,默认为false,启动拖动逻辑
    private boolean isLockMove = false;

    public MovableClickFloatPanel(Context context) {
        super(context);

        unFocusWindow();
    }

    /**
     * 设置控制录制的类
     */
    public void setRecordManager(IRecorderProtocol rm) {
        mRecordMgr = rm;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch handling, dragging and clicks are all off while isNeedPermissionPhone is set.
        if (isNeedPermissionPhone) {
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // DOWN records both the pointer and the window origin. MOVE offsets from these,
                // never from the previous MOVE.
                WindowManager.LayoutParams attr = getAttributes();
                mLastRawX = event.getRawX();
                mLastRawY = event.getRawY();
                mTouchStartX = attr.x;
                mTouchStartY = attr.y;
                break;
            case MotionEvent.ACTION_MOVE:
                float nowRawX = event.getRawX();
                float nowRawY = event.getRawY();
                // Total displacement since DOWN. Starting at attr.x=100 with raw x 300→350 gives
                // posX=150.
                float differenceX = nowRawX - mLastRawX;
                float differenceY = nowRawY - mLastRawY;
                if (Math.abs(differenceX) >= TOUCH_SLOP
                        || Math.abs(differenceY) >= TOUCH_SLOP)
                {
                    // Set even while movement is locked, so a drag over a locked panel still
                    // suppresses the click.
                    mClickable = false;
                    float posX = mTouchStartX + differenceX;
                    float posY = mTouchStartY + differenceY;
                    if (!this.isLockMove) {
                        updateViewPosition(posX, posY);
                    }
                }
                break;
            // CANCEL ends the gesture without a click; only UP can fire onPanelClick.
            case MotionEvent.ACTION_CANCEL:
                mClickable = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!mClickable) {
                    mClickable = true;
                    // Resets for the next gesture; true only after a drag, every other path
                    // returns false.
                    return true;
                } else {
                    onPanelClick();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                onPanelOutSideClick();
                break;
        }
        return false;
    }

    /**
     * 锁定浮层的移动
     */
    public void lockMove() {
        if (this.isLockMove) {
            return;
        }
        this.isLockMove = true;
        return;
    }

    /**
     * 解锁浮层的移动
     */
    public void unLockMove() {
        if (!this.isLockMove) {
            return;
        }
        this.isLockMove = false;
        return;
    }

    /**
     * 根据传入的百分比参数来 调整Panel的位置
     *
     * @param xPercent 浮层的中心点位置在屏幕中的X百分比
     * @param yPercent 浮层的中心点位置在屏幕中的Y百分比
     */
    public void setPosition(final float xPercent, final float yPercent) {
        try {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Skipped once the window is detached, since updateViewLayout would fail
                        // without an attached view.
                        if (!mAttached) {
                            return;
                        }

                        WindowManager.LayoutParams attr = getAttributes();
                        Point inScreenPositon = getInScreenPosition(xPercent, yPercent);
                        attr.x = inScreenPositon.x;
                        attr.y = inScreenPositon.y;
                        getWindowManager().updateViewLayout(
                                getViewContainer(), attr);
                    } catch (Exception e) {
                        LogUtil.e("MovableClickFloatPanel", e.getMessage());
                    }
                }
            });

            // Visibility is updated right after the position update is requested, not after it
            // runs.
            hideOutOfScreen(xPercent, yPercent);
        } catch (Exception e) {
            LogUtil.e("MovableClickFloatPanel[setPosition]", e.getMessage(), e);
        }
    }

    /**
     * 获取视图在屏幕中的位置（像素）
     * 取不到游戏Activity时，直接按屏幕尺寸计算
     *
     * @param xPercent 浮层中心点在屏幕中的X百分比
     * @param yPercent 浮层中心点在屏幕中的Y百分比
     * @return
     */
    private Point getInScreenPosition(float xPercent, float yPercent) {
        Activity gameActivity = SRCommon.getGameActivity();

        int targetX = 0, targetY = 0;
        if (gameActivity != null) {
            DisplayMetrics dm = gameActivity.getResources().getDisplayMetrics();

            float density = dm.density;

            // 显示屏幕宽、高（dp）
            int screenWidth = (int) (dm.widthPixels / density);
            int screenHeight = (int) (dm.heightPixels / density);

            // 自身宽、高
            int selfWidth = getViewContainer().getMeasuredWidth();
            int selfHeight = getViewContainer().getMeasuredHeight();

            // 比例转化成像素值
            int pointX = (int) ((screenWidth * xPercent - selfWidth / density / 2) * density);
            int pointY = (int) ((screenHeight * yPercent - selfHeight / density / 2) * density);

            // 中心点比例位于屏幕左侧
            if (xPercent < 0) {
                targetX = 0;
            } else if (xPercent <= 1) {
                targetX = Math.max(0, pointX);
            } else {// 中心点比例位于屏幕右侧
                // Above 1 aligns flush right here, but in the branch without an activity the panel
                // is placed fully past the screen edge.
                targetX = this.getScreenWidth() - selfWidth;
            }

            if (yPercent < 0) { // 中心点比例位于屏幕顶侧
                targetY = 0;
            } else if (yPercent <= 1) {
                targetY = Math.max(0, pointY);
            } else {// 中心点比例位于屏幕底侧
                targetY = this.getScreenHeight() - selfHeight;
            }
        }else{

            // 中心点比例位于屏幕左侧
            if (xPercent < 0) {
                targetX = 0;
            } else if (xPercent <= 1) {
                targetX = (int) (this.getScreenWidth() * xPercent
                        - (getViewContainer().getMeasuredWidth() / 2));
                if(targetX < 0) {
                    targetX = 0;
                }
            } else {// 中心点比例位于屏幕右侧
                targetX = this.getScreenWidth();
            }

            if (yPercent < 0) {// 中心点比例位于屏幕顶侧
                targetY = 0;
            } else if (yPercent <= 1) {
                targetY = (int) (this.getScreenHeight() * yPercent
                        - (getViewContainer().getMeasuredHeight() / 2));
                if (targetY < 0) {
                    targetY = 0;
                }
            } else {// 中心点比例位于屏幕底侧
                targetY = this.getScreenHeight();
            }
        }

        return new Point(targetX, targetY);
    }

    /**
     * 中心点位于屏幕外时隐藏浮层，否则显示；浮层已GONE时只保存位置
     *
     * @param xPercent 浮层的中心点位置在屏幕中的X百分比
     * @param yPercent 浮层的中心点位置在屏幕中的Y百分比
     */
    private void hideOutOfScreen(float xPercent, float yPercent) {
        // A GONE panel is not repositioned visibly; only its current position is saved.
        if (this.getViewContainer().getVisibility() == View.GONE) {
            LogUtil.i("MovableClickFloatPanel" , "visible is gone!");
            saveMarkPosition();
            return;
        }

        // 中心点比例位于屏幕外
        if (xPercent < 0 || yPercent < 0 || xPercent > 1 || yPercent > 1) {
            // INVISIBLE keeps the view measured, so the position math that reads its measured size
            // still works.
            this.getViewContainer().setVisibility(View.INVISIBLE);
        } else {
            this.getViewContainer().setVisibility(View.VISIBLE);
        }
    }

    private void updateViewPosition(float posX, float posY) {
        WindowManager.LayoutParams attr = getAttributes();
        int oldX = attr.x;
        int oldY = attr.y;

        int selfWidth = getViewContainer().getMeasuredWidth();
        int selfHeight = getViewContainer().getMeasuredHeight();

        // Clamps the window inside the screen. If the panel is wider than the screen, the
        // right-edge branch yields a negative x.
        if (posX < 0) {
            attr.x = 0;
        } else if (posX > this.getScreenWidth() - selfWidth) {
            attr.x = this.getScreenWidth() - selfWidth;
        } else {
            attr.x = (int) posX;
        }
        if (posY < 0) {
            attr.y = 0;
        } else if (posY > this.getScreenHeight() - selfHeight) {
            attr.y = this.getScreenHeight() - selfHeight;
        } else {
            attr.y = (int) posY;
        }

        // Skips updateViewLayout when clamping left the window where it was.
        if (attr.x == oldX && attr.y == oldY) {
            return;
        } else {
            try {
                getWindowManager().updateViewLayout(getViewContainer(), attr);
            } catch (Exception e) {
                LogUtil.e("MovableClickFloatPanel[updateViewPosition]", e.getMessage(), e);
            }
        }
    }

    protected void onPanelClick() {

    }

    protected void onPanelOutSideClick() {

    }
}
