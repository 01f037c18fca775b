/*
 * Shows a splash screen for about one second and then opens RTCLoginActivity. If the application
 * reports a minimized meeting, it reopens AgoraMeetAcitivity instead and closes at once. The
 * normal path posts a delayed message to a Handler, which calls goPager. A second path,
 * startClock, runs a countdown that labels the skip button and ends in goPager. It also lets taps
 * on the button or the background leave early.
 */
package com.zennomex.zennomex.features;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennomex.zennomex.R;
import com.zennomex.zennomex.common.agora.activity.AgoraMeetAcitivity;
import com.zennomex.zennomex.common.base.BaseApplication;
import com.zennomex.zennomex.common.zoom.RTCLoginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 启动页
 */

public class SplashActivity extends AppCompatActivity {

    /**
     * 标识页面停留时间
     */
    private static final long SHOW_TIME = 1000;

    /**
     * 跳转按钮
     */
    private Button mSpJumpBtn;
    /**
     * 背景
     */
    private ImageView mBgView;

    /**
     * 标识是否已经设置广告Url
     */
    private boolean mHasAd = false;
    /**
     * 广告链接
     */
    private String mLinkUrl;
    /**
     * 广告展示图
     */
    private String mImageUrl;

    /**
     * Set when the background image is tapped, just before goPager runs.
     */
    private boolean mLoadUrlInHome = false;
    /**
     * Context
     */
    private Context mContext;

    /**
     * 定时器
     */
    private CountDownTimer countDownTimer = new CountDownTimer(SHOW_TIME + 2400, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds come from integer division: the 3400 ms total gives 3400 / 1000 = 3,
            // so the label reads 跳过(3s).
            mSpJumpBtn.setText("跳过(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            //因为是在main线程调用，所以无需runOnUiThread()
            mSpJumpBtn.setText("跳过(0s)");
            goPager();
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            goPager();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application to be a BaseApplication; with a minimized meeting, the
        // splash only brings the meeting back and tells the floating window to close.
        if (getApplication() != null &&((BaseApplication) getApplication()).isMeetSmall) {
            Intent meetIntent = new Intent(getBaseContext(), AgoraMeetAcitivity.class);
            // Needed because the activity is started from the application context, not from this
            // activity.
            meetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(meetIntent);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("dismiss_floating"));
            finish();
        } else {
            setContentView(R.layout.act_splash);
            initView();
            // After SHOW_TIME (1000 ms), the handler's message triggers goPager.
            handler.sendEmptyMessageDelayed(0, SHOW_TIME);
        }
    }

    /**
     * 开始计时
     */
    private void startClock() {
        mSpJumpBtn.setVisibility(View.VISIBLE);
        mSpJumpBtn.setOnClickListener(v -> goPager());
        mBgView.setOnClickListener(v -> {
            mLoadUrlInHome = true;
            goPager();
        });
        countDownTimer.start();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mSpJumpBtn = findViewById(R.id.sp_jump_btn);
        mBgView = findViewById(R.id.launchbg);
    }

    /**
     * 跳走
     */
    private void goPager() {
        Intent intent = new Intent(this, RTCLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message so goPager does not run after the activity is gone.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
