/*
 * Drives sign-in, sharing and payment through WeChat's open SDK. The constructor creates and
 * registers one IWXAPI with the configured app id. login, share and sendPayRequest each build an
 * SDK request and report an error only when sendReq returns false; the real answers come back
 * elsewhere. The sign-in code is passed to onAuthResponse, which chains two fetchJson calls, code
 * to token and then token plus openid to user info, before handing the JSON to a converter. The
 * share fields live on the instance, so set them before share; payment requests are signed by
 * sign.
 */
package com.dalsavo.timer.share.platform;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.callback.Converter;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TreeMap;

/**
 * WeChat through its open SDK. Requests go to the WeChat app; its answers come back through
 * wxapi.WXEntryActivity and wxapi.WXPayEntryActivity, which hand them to the listeners.
 */
public class WeChatShare extends SharePlatform {

    /**
     * Created and registered once in the constructor; every request goes through it.
     */
    private IWXAPI api;

    /**
     * 1 by default; share sends to the timeline only when this is 2, and to the chat session for
     * any other value.
     */
    private int scene = 1;
    private String url;
    private Bitmap bitmap;
    private String title;
    private String description;
    /**
     * 0 by default, which makes share send plain text.
     */
    private int contentType;

    public WeChatShare(ShareManager manager) {
        super(manager, ShareManager.PLATFORM_WECHAT);
        DefaultShareConfig config = manager.getConfig();
        api = WXAPIFactory.createWXAPI(GApplication.appContext, config.getWxAppId(), false);
        // Registration with the app id comes before any sendReq.
        api.registerApp(config.getWxAppId());
    }

    /**
     * 1 = the chat session, 2 = the friends' timeline.
     */
    public WeChatShare setScene(int scene) {
        this.scene = scene;
        return this;
    }

    public WeChatShare setUrl(String url) {
        this.url = url;
        return this;
    }

    public WeChatShare setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public WeChatShare setTitle(String title) {
        this.title = title;
        return this;
    }

    public WeChatShare setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * 1 = a link (title, description, picture); otherwise the description as text.
     */
    public WeChatShare setContentType(int contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    protected String getName() {
        // The name comes from a string resource, so it follows the device language.
        return GApplication.appContext.getString(R.string.weixinname);
    }

    @Override
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // sendReq returning false is the only failure reported here; a request that goes out is
        // answered through WXEntryActivity.
        if (!api.sendReq(req)) {
            reportError(ShareManager.STATUS_LOGIN, "WeChat is not available");
        }
    }

    @Override
    public void share() {
        WXMediaMessage message;
        // Type 1 sends a web page with title and thumbnail; every other value sends the
        // description as text.
        if (contentType == 1) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            message = new WXMediaMessage(page);
            message.title = title;
            if (bitmap != null) {
                // The thumbnail is a scaled copy at 120 by 120 pixels with filtering, whatever the
                // size of the source bitmap.
                message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
            }
        } else {
            WXTextObject text = new WXTextObject();
            text.text = description;
            message = new WXMediaMessage(text);
        }
        // The description is set for both kinds, so a text message carries it twice, as text and
        // as description.
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // "share" plus the current milliseconds gives each request its own transaction id, e.g.
        // "share123456789".
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Only 2 picks the timeline; every other value, including 1, picks the chat session.
        req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            reportError(ShareManager.STATUS_SHARE, "WeChat is not available");
        }
    }

    /**
     * Pays the order the server placed; WeChat's answer arrives in WXPayEntryActivity.
     */
    @Override
    public void sendPayRequest(String prepayId, String nonceStr) {
        DefaultShareConfig config = manager.getConfig();
        PayReq req = new PayReq();
        req.appId = config.getWxAppId();
        req.partnerId = config.getWxPartnerId();
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        // Seconds, not milliseconds: 12345678 ms gives "12345".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // TreeMap keeps the names sorted, so sign sees appid, noncestr, package, partnerid,
        // prepayid, timestamp in that order; the values must be the ones set on req, or the
        // signature won't match the request.
        TreeMap<String, String> fields = new TreeMap<String, String>();
        fields.put("appid", req.appId);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("noncestr", req.nonceStr);
        fields.put("timestamp", req.timeStamp);
        fields.put("package", req.packageValue);
        // The API key enters only the signature and is never sent as a field of the request.
        req.sign = sign(fields, config.getWxApiKey());
        if (!api.sendReq(req)) {
            reportError(ShareManager.STATUS_PAY, "WeChat is not available");
        }
    }

    /**
     * Exchanges the code of WeChat's sign-in answer for the user's identity, then hands the user
     * info (JSON with unionid, nickname, headimgurl) to converter; nothing when the exchange
     * fails.
     */
    public void onAuthResponse(SendAuth.Resp resp, final Converter<Void, String> converter) {
        final DefaultShareConfig config = manager.getConfig();
        // The base is joined directly to the path, so it must end in a slash; the code is the one
        // WeChat's sign-in answer carried.
        String tokenUrl = Uri.parse(config.getWxApiBase() + "sns/oauth2/access_token").buildUpon()
                .appendQueryParameter("appid", config.getWxAppId())
                .appendQueryParameter("code", resp.code)
                .appendQueryParameter("grant_type", "authorization_code")
                .build().toString();
        fetchJson(tokenUrl, new Converter<Void, JSONObject>() {
            @Override
            public Void apply(JSONObject token) {
                // A reply without access_token, such as an error object, counts as a failed
                // sign-in.
                if (token == null || !token.has("access_token")) {
                    reportError(ShareManager.STATUS_LOGIN, "WeChat sign-in failed");
                    return null;
                }
                // openid comes from the token reply; optString gives "" when it is missing.
                String infoUrl = Uri.parse(config.getWxApiBase() + "sns/userinfo").buildUpon()
                        .appendQueryParameter("access_token", token.optString("access_token"))
                        .appendQueryParameter("openid", token.optString("openid"))
                        .build().toString();
                fetchJson(infoUrl, new Converter<Void, JSONObject>() {
                    @Override
                    public Void apply(JSONObject info) {
                        // A failed info request is reported to the listener as a login error, and
                        // the converter is called only with user info that arrived.
                        if (info == null) {
                            reportError(ShareManager.STATUS_LOGIN, "WeChat sign-in failed");
                        } else {
                            converter.apply(info.toString());
                        }
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * WeChat pay's signature: the fields in name order, the key, MD5 in upper case.
     */
    private static String sign(TreeMap<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        // Example: appid=a and noncestr=n with key k build "appid=a&noncestr=n&key=k"; each name
        // is followed by '&', so "key=" always follows one.
        for (String name : fields.keySet()) {
            text.append(name).append('=').append(fields.get(name)).append('&');
        }
        text.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X writes a negative byte as unsigned, so -1 becomes "FF" and every byte gives
                // two digits, 32 in all.
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
