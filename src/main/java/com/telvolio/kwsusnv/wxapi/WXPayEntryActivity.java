/*
 * Adds payment results to the WeChat callback handling. A pay response is sent as a local
 * broadcast with action MainActivity.PAY_ACTION and the WeChat error code as the string extra
 * "code". The parent's onResp then runs and closes the activity.
 */
package com.telvolio.kwsusnv.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付结果：经本地广播 PAY（extra code = 微信 errCode）交给页面；其余回调同 WXEntryActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            intent.putExtra("code", String.valueOf(resp.errCode));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        super.onResp(resp);
    }
}
