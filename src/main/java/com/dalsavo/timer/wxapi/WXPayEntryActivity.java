/*
 * Receives WeChat payment results. onCreate, and onNewIntent when the running activity gets
 * another intent, pass that intent to the SDK's handleIntent, which calls back onReq or onResp.
 * onResp acts only on pay responses and reports the outcome to the listener of every registered
 * ShareManager with a fixed status 3 and platform code 6, then finishes. Requests are only logged.
 */
package com.dalsavo.timer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsavo.timer.R;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareListener;
import com.dalsavo.timer.share.ShareManager;
import com.dalsavo.timer.util.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, DefaultShareConfig.getInstance().getWxAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent rather than the one
        // that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
        Logger.logDebug("test_WXPayEntryActivity", " onReq = " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        int postStatus;
        String platForm;
        Logger.logDebug("test_WXPayEntryActivity", " onResp = " + resp.errStr + ":" + resp.errCode);
        // Any response other than a pay response returns below before finish(), so the activity
        // stays open in that case.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            postStatus = 3;
            platForm = getString(R.string.weixinname);
        } else {
            return;
        }
        if (ShareManager.getInstances() != null) {
            for (Map.Entry<String, ShareManager> me : ShareManager.getInstances().entrySet()) {
                ShareListener listener = me.getValue().getListener();
                // Success and cancel pass the WeChat name as the platform, and cancel also passes
                // the payment-failed text. An auth denial and every other code go to onError with
                // the SDK's errStr and the same WeChat name.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        listener.onSuccess(resp, postStatus, platForm, 6);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        listener.onCancel(resp, postStatus, getString(R.string.paymentfailed), platForm, 6);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        listener.onError(resp, postStatus, resp.errStr, getString(R.string.weixinname), 6);
                        break;
                    default:
                        listener.onError(resp, postStatus, resp.errStr, getString(R.string.weixinname), 6);
                        break;
                }
            }
        }
        finish();
    }
}
