/*
 * Handles callbacks from the WeChat SDK. onCreate creates an IWXAPI with the app id from
 * DefaultShareConfig and hands the launching intent to handleIntent, which calls back onReq or
 * onResp. onResp classifies the response as a login or a share and reports the outcome to the
 * listener of every registered ShareManager, then finishes the activity. Incoming requests are
 * ignored.
 */
package com.dalsavo.timer.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dalsavo.timer.R;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareListener;
import com.dalsavo.timer.share.ShareManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), DefaultShareConfig.getInstance().getWxAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        int postStatus;
        // Auth responses are reported as a login and every other type as a share.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            postStatus = ShareManager.STATUS_LOGIN;
        } else {
            postStatus = ShareManager.STATUS_SHARE;
        }
        // With no registered managers nothing is reported, but the activity still finishes below.
        if (ShareManager.getInstances() != null) {
            for (Map.Entry<String, ShareManager> me : ShareManager.getInstances().entrySet()) {
                ShareListener listener = me.getValue().getListener();
                // Only ERR_OK reports success and only ERR_USER_CANCEL reports a cancel; an auth
                // denial and every other code go to onError with the SDK's errStr.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        listener.onSuccess(resp, postStatus, getString(R.string.weixinname), ShareManager.PLATFORM_WECHAT);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        listener.onCancel(resp, postStatus, getString(R.string.cancel), getString(R.string.weixinname), ShareManager.PLATFORM_WECHAT);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        listener.onError(resp, postStatus, resp.errStr, getString(R.string.weixinname), ShareManager.PLATFORM_WECHAT);
                        break;
                    default:
                        listener.onError(resp, postStatus, resp.errStr, getString(R.string.weixinname), ShareManager.PLATFORM_WECHAT);
                        break;
                }
            }
        }
        // Every response reaches this call, so the activity closes after each callback.
        finish();
    }
}
