/*
 * Counts down on a verification-code button: each tick disables the TextView and shows the
 * remaining seconds, and on finish the label, clickability and text color are restored.
 */
package com.garnonia.mo.client.module.mologin.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {

    private TextView tvGetOTP;

    public TimeCount(long millisInFuture, long countDownInterval, TextView tvGetOTP) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.tvGetOTP = tvGetOTP;
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        tvGetOTP.setClickable(false);
        // Integer division truncates, so 59,800 ms left shows 59.
        tvGetOTP.setText("重新获取("+millisUntilFinished/1000+")");
        tvGetOTP.setTextColor(Color.parseColor("#a9afc5"));
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        tvGetOTP.setText("获取验证码");
        tvGetOTP.setClickable(true);
        tvGetOTP.setTextColor(Color.parseColor("#015fff"));
    }
}
