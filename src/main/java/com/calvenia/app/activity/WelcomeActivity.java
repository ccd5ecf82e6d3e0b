/*
 * Splash screen that waits three seconds and then opens the next screen. On first run it shows the
 * guide and clears the guide flag. Otherwise it sends the user to login when not logged in, or to
 * the main screen when logged in. It then finishes itself so back does not return to it.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.calvenia.app.R;
import com.calvenia.app.applications.AppSessionDate;
import com.calvenia.app.applications.User;
import com.calvenia.app.utils.Tools;

public class WelcomeActivity extends Activity {
    private Timer timer;


    private ImageView iv_photo;


    private Activity mActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mActivity = WelcomeActivity.this;
        initViews();
        initData();
        initEvents();
    }

    private void initEvents() {
    }

    private void initData() {
    }

    private void initViews() {
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        // Runs 3000 ms with 1000 ms ticks. onTick is empty, so only onFinish has an effect.
        timer = new Timer(3000, 1000);
        timer.start();
    }

    private class Timer extends CountDownTimer {
        public Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (AppSessionDate.getInstance(mActivity).enableGuide()) {
                Tools.gotoActivity(mActivity, GuideActivity.class);
                // The flag is cleared after the guide is launched, so later starts skip it.
                AppSessionDate.getInstance(mActivity).setEnableGuide(false);
            } else if (!User.getInstance(mActivity).checkLogin()) {
                Tools.gotoActivity(mActivity, LoginActivity.class);
            } else {
                Tools.gotoActivity(mActivity, MainActivity.class);
            }
            // Runs after every branch.
            finish();
        }
    }
}
