/*
 * Receives WeChat SDK callbacks, turns each result into an app event, then closes itself. onCreate
 * and onNewIntent both hand the incoming intent to the IWXAPI, which calls back onReq or onResp on
 * this object. An intent the SDK does not recognise closes the activity at once. Login results
 * leave as an EventBus "login" message or a WechatComponent failure call, mini-program returns as
 * an EventBus "xcx" message, and share results go to WechatComponent. WXPayEntryActivity extends
 * this class and reuses the same intent handling.
 */
package com.telvolio.kwsusnv.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.modes.EventBusMessage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：登录（事件 login）、小程序返回（事件 xcx）、分享结果
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with the app id from resources and reused by onNewIntent, so onNewIntent
     * relies on onCreate having run.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WX_APP_ID), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent calls return this intent, not the one that
        // started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBusMessage message = EventBusMessage.Factory.factory("login", 1);
                // On success the message object is the authorization code taken from the auth
                // response.
                message.setObject(((SendAuth.Resp) resp).code);
                EventBus.getDefault().post(message);
            } else {
                // Every non-OK code counts as a failure; only the user-cancel code gets its own
                // message text.
                WechatComponent.onLoginFailed(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消登录" : "微信登录失败");
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            EventBus.getDefault().post(EventBusMessage.Factory.factory("xcx"));
        } else if (resp instanceof SendMessageToWX.Resp) {
            WechatComponent.onShareResp(resp.errCode);
        }
        // Reached for every response type, including ones that match no branch, so the activity
        // never stays open after a response.
        finish();
    }
}
