/*
 * Shows a bottom sheet of Twitter, Facebook and WeChat buttons over a see-through screen.
 * Depending on the mode passed in the launching intent, each button either shares the app's store
 * page or logs the user in through that platform. ShareManager is set up in onPrepare, started in
 * loadData, fed activity results and released in onDestroy, and its outcomes come back through
 * onSuccess, onCancel and onError. A successful login sends the platform id to the auth endpoint
 * through postUserInfo, which stores the returned user and purchase flags and then starts a data
 * download and merge.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import com.facebook.Profile;
import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.cache.ApiUrls;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.callback.Converter;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.net.ApiResponseHandler;
import com.dalsavo.timer.net.HttpHelper;
import com.dalsavo.timer.net.request.DataSyncManager;
import com.dalsavo.timer.share.DefaultShareConfig;
import com.dalsavo.timer.share.ShareListener;
import com.dalsavo.timer.share.ShareManager;
import com.dalsavo.timer.share.platform.FacebookShare;
import com.dalsavo.timer.share.platform.TwitterShare;
import com.dalsavo.timer.share.platform.WeChatShare;
import com.dalsavo.timer.util.AppConfig;
import com.dalsavo.timer.util.JsonUtil;
import com.dalsavo.timer.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsActivity extends BaseActivity implements OnClickListener,
		ShareListener {
	/**
	 * Obtained with this class's name as the key; the same instance handles setup, result
	 * forwarding and release.
	 */
	private ShareManager shareManager = ShareManager
			.getInstance("com.dalsavo.timer.ui.SnsActivity");

	private View shadowView;
	private View shareLayout;
	private View twitterShareLayout, facebookShareLayout,
			weChatShareLayout, weChatFriendShareLayout;

	// 2: share content; any other value: log in through the platform
	private int shareMode = 2;
	/**
	 * Set to 1 from the intent to toast a log-in prompt just after the sheet slides in; stays 0
	 * when that extra is absent.
	 */
	private int loginPromptFlag = 0;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_sns;
	}

	@Override
	public void initState() {
		// The mode extra is unboxed directly, so the launching intent must carry it; the prompt
		// flag is optional.
		shareMode = (Integer) getExtraData("048");
		if (hasExtraData("054")) {
			loginPromptFlag = (Integer) getExtraData("054");
		}
	}

	@Override
	public void initViews() {
		shadowView = findView(R.id.iv_shadow);
		shareLayout = findView(R.id.ly_share);
		twitterShareLayout = findView(R.id.ly_share_tw);
		facebookShareLayout = findView(R.id.ly_share_fb);
		weChatShareLayout = findView(R.id.ly_share_wx);
		weChatFriendShareLayout = findView(R.id.ly_share_wxfriend);
	}

	@Override
	public void bindListeners() {
		shadowView.setOnClickListener(this);
		twitterShareLayout.setOnClickListener(this);
		facebookShareLayout.setOnClickListener(this);
		weChatShareLayout.setOnClickListener(this);
		weChatFriendShareLayout.setOnClickListener(this);
	}

	@Override
	public void onPrepare(Bundle savedInstanceState) {
		super.onPrepare(savedInstanceState);
		// Hands ShareManager the saved state, this activity as host, the default config, and this
		// activity as the listener that receives onSuccess, onCancel and onError.
		shareManager.initShare(savedInstanceState, this,
				DefaultShareConfig.getInstance(), this);
	}

	@Override
	public void loadData() {
		shareManager.initialize(this);
		// Clearing both backgrounds lets the previous screen show through behind the shadow view.
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		contentLayout.setBackgroundColor(Color.TRANSPARENT);
		// Mode 1 hides the WeChat friend button; in other modes it stays, and it always shares
		// because its click ignores the mode.
		if (shareMode == 1) {
			weChatFriendShareLayout.setVisibility(View.GONE);
		}
		shareLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Global layout fires on every layout pass; removing the listener first
						// makes the slide-in run once, after sizes are known.
						shareLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						// Parks the sheet just below the screen before animating so it never
						// flashes at its final spot. Example: a 1920-pixel root and a 600-pixel
						// sheet animate y from 1920 to 1320 while the shadow fades in over the
						// same 250 ms.
						shareLayout.setY(rootLayout.getHeight());
						ObjectAnimator
								.ofFloat(
										shareLayout,
										"y",
										rootLayout.getHeight(),
										rootLayout.getHeight()
												- shareLayout.getHeight())
								.setDuration(250).start();
						ObjectAnimator
								.ofFloat(shadowView, "alpha", 0, 1)
								.setDuration(250)
								.start();

						if (loginPromptFlag == 1) {
							// The prompt waits 300 ms so it appears after the 250 ms slide-in has
							// ended.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(R.string.pleaseloginfirst);
								}
							}, 300);
						}
					}
				});
	}

	@Override
	public void initExtras() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// In mode 2 each platform button builds and shares content; otherwise it starts that
		// platform's login, whose result arrives in onSuccess with STATUS_LOGIN.
		switch (v.getId()) {
		case R.id.iv_shadow:
			animateOut();
			break;
		case R.id.ly_share_tw:
			if (shareMode == 2) {
				shareTwitterApp();
			} else {
				shareTwitterDefault();
			}
			break;
		case R.id.ly_share_fb:
			if (shareMode == 2) {
				shareFacebookApp();
			} else {
				shareFacebookDefault();
			}
			break;
		case R.id.ly_share_wx:
			if (shareMode == 2) {
				shareWeChatScene(1);
			} else {
				shareWeChatDefault();
			}
			break;
		case R.id.ly_share_wxfriend:
			shareWeChatScene(2);
			break;
		}
	}

	/**
	 * Reverses the entry animation: the sheet drops from its shown position to the root's height
	 * while the shadow fades. Only the fade carries the listener, and since both run 250 ms, the
	 * activity finishes once both are done.
	 */
	private void animateOut() {
		ObjectAnimator
				.ofFloat(shareLayout, "y",
						rootLayout.getHeight() - shareLayout.getHeight(),
						rootLayout.getHeight()).setDuration(250).start();
		ObjectAnimator aniObj = ObjectAnimator.ofFloat(shadowView, "alpha", 1,
				0).setDuration(250);
		aniObj.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Empty transition animations keep the system from playing its own exit over the
				// slide-out that just ran.
				finish();
				overridePendingTransition(R.anim.slide_null,
						R.anim.slide_null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		aniObj.start();
	}

	private void shareWeChatDefault() {
		shareManager.getTarget(ShareManager.PLATFORM_WECHAT).login();
	}

	private void shareTwitterApp() {
		// Twitter content is the share text, the launcher icon addressed as an android.resource
		// URI, and the store link, with content type 1.
		shareManager.getTarget(ShareManager.PLATFORM_TWITTER, TwitterShare.class)
				.setDescription(getString(R.string.shareninfo))
				.setImageUrl(
						"android.resource://" + getPackageName()
								+ "/" + R.mipmap.ic_launcher_mi)
				.setUrl("https://play.google.com/store/apps/details?id=com.dalsavo.timer")
				.setContentType(1).share();
	}

	private void shareTwitterDefault() {
		shareManager.getTarget(ShareManager.PLATFORM_TWITTER).login();
	}

	private void shareFacebookApp() {
		shareManager.getTarget(ShareManager.PLATFORM_FACEBOOK, FacebookShare.class)
				.setUrl("https://play.google.com/store/apps/details?id=com.dalsavo.timer")
				.setContentType(1).share();
	}

	private void shareFacebookDefault() {
		shareManager.getTarget(ShareManager.PLATFORM_FACEBOOK).login();
	}

	/**
	 * Scene 1 comes from the WeChat button and scene 2 from the WeChat friend button. The link
	 * depends on the build channel: the Google Play page for GooglePlay, another download page
	 * otherwise. The launcher icon is decoded to a bitmap for the message.
	 */
	private void shareWeChatScene(int scene) {
		shareManager.getTarget(ShareManager.PLATFORM_WECHAT, WeChatShare.class)
				.setScene(scene)
				.setUrl(
						GApplication.getChannel().equals("GooglePlay") ? "https://play.google.com/store/apps/details?id=com.dalsavo.timer"
								: "http://a.app.qq.com/o/simple.jsp?pkgname=com.dalsavo.timer")
				.setBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.ic_launcher_mi))
				.setTitle(getString(R.string.app_name))
				.setDescription(getString(R.string.shareninfo))
				.setContentType(1).share();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initShare in onPrepare and initialize in loadData.
		shareManager.release();
	}

	@Override
	public void onSuccess(Object result, int status, String requestMsg,
			int platform) {
		// anything but a login is a share
		if (status == ShareManager.STATUS_LOGIN) {
			// Hiding the root leaves only a blank screen while the login is resolved and posted.
			rootLayout.setVisibility(View.GONE);
			if (platform == ShareManager.PLATFORM_WECHAT) {
				// The WeChat token exchange yields a JSON string. A missing "unionid", "nickname"
				// or "headimgurl" throws JSONException: no profile is posted, and the hidden
				// screen closes as a failed login does.
				SendAuth.Resp resp = (SendAuth.Resp) result;
				ToastUtil.showToast(R.string.logining);
				shareManager.getTarget(ShareManager.PLATFORM_WECHAT, WeChatShare.class).onAuthResponse(
						resp, new Converter<Void, String>() {
					@Override
					public Void apply(String res) {
						logMessage("test", "wechat:" + res);
						try {
							JSONObject jsonObject = new JSONObject(res);
							postUserInfo(jsonObject.getString("unionid"),
									"wx",
									jsonObject.getString("nickname"),
									jsonObject.getString("headimgurl"));
						} catch (JSONException e) {
							e.printStackTrace();
							onError(null, ShareManager.STATUS_LOGIN, null, null, ShareManager.PLATFORM_WECHAT);
						}
						return null;
					}
				});
			} else if (platform == ShareManager.PLATFORM_FACEBOOK) {
				// Facebook hands over a Profile directly; its picture URI is requested at 320 by
				// 320.
				Profile profile = (Profile) result;
				ToastUtil.showToast(R.string.logining);
				postUserInfo(profile.getId(), "fb", profile.getName(),
						profile.getProfilePictureUri(320, 320).toString());
			} else if (platform == ShareManager.PLATFORM_TWITTER) {
				shareManager.getTarget(ShareManager.PLATFORM_TWITTER, TwitterShare.class).onAuthResponse(
						new Converter<Void, Object>() {
					@Override
					public Void apply(Object res) {
						// A null user ends the Twitter login without posting anything, and the
						// hidden screen closes as a failed login does.
						if (res != null) {
							User user = (User) res;
							ToastUtil.showToast(R.string.logining);
							postUserInfo(user.idStr, "tw",
									user.name, user.profileImageUrl);
						} else {
							onError(null, ShareManager.STATUS_LOGIN, null, null, ShareManager.PLATFORM_TWITTER);
						}
						return null;
					}
				});
			}
		} else {
			// Any non-login success is a finished share: toast, then close without animation.
			showToast(R.string.share_success);
			finish();
			overridePendingTransition(R.anim.slide_null,
					R.anim.slide_null);
		}
	}

	@Override
	public void onCancel(Object result, int status, String requestMsg,
			String customInfo, int platform) {
		// Login outcomes close silently; only shares get the cancel toast.
		if (status != ShareManager.STATUS_LOGIN) {
			showToast(R.string.share_cancel);
		}
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}

	@Override
	public void onError(Object result, int status, String requestMsg,
			String customInfo, int platform) {
		// Login paths above call this directly to close the hidden screen without a toast.
		if (status != ShareManager.STATUS_LOGIN) {
			showToast(R.string.share_failed);
		}
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}

	/**
	 * Posts the platform id, its type tag (wx, fb or tw) and a device id to the auth endpoint. The
	 * nickname and picture are not sent; they are captured for the response handler, which writes
	 * them onto the returned user.
	 */
	private void postUserInfo(String snsId, String type, final String nickname,
			final String imgUrl) {
		logMessage("test", "postUserInfo:" + snsId + ":" + type + ":"
				+ nickname + ":" + imgUrl);
		RequestParams params = new RequestParams();
		params.put("snsId", snsId);

		// A stored user's device id takes precedence over this device's own.
		if (AppSettings.getUser() != null) {
			params.put("deviceId", AppSettings.getUser().getUd_device_id());
		} else {
			params.put("deviceId", AppConfig.getDeviceId(this));
		}

		params.put("type", type);
		logMessage("test", "param:" + params);
		HttpHelper.post(ApiUrls.authUrl, params, new ApiResponseHandler(true) {
			@Override
			public void onResult(String response) throws JSONException {
				JSONObject jsonObject = new JSONObject(response);
				// The product field is a comma-separated list. Example:
				// "timer.allring,timer.allnoise" sets ring and noise true and leaves theme false.
				String[] products = jsonObject.getString("product").split(",");
				boolean ring = false;
				boolean theme = false;
				boolean noise = false;
				for (int i = 0; i < products.length; i++) {
					if (products[i].equals("timer.allring")) {
						ring = true;
					} else if (products[i].equals("timer.alltheme")) {
						theme = true;
					} else if (products[i].equals("timer.allnoise")) {
						noise = true;
					}
				}
				// On the GooglePlay channel a flag group is written only when granted, so this
				// response never clears a locally held purchase; on other channels every group is
				// overwritten with the server value, true or false.
				if (ring
						|| !GApplication.getChannel().equals(
								"GooglePlay")) {
					for (String s : SkuLists.ringSkus) {
						AppSettings.setFlag(s, ring);
					}
				}
				if (theme
						|| !GApplication.getChannel().equals(
								"GooglePlay")) {
					for (String s : SkuLists.themeSkus) {
						AppSettings.setFlag(s, theme);
					}
				}
				if (noise
						|| !GApplication.getChannel().equals(
								"GooglePlay")) {
					for (String s : SkuLists.noiseSkus) {
						AppSettings.setFlag(s, noise);
					}
					// A noise grant also covers the noise bonus SKUs.
					for (String s : SkuLists.noiseBonusSkus) {
						AppSettings.setFlag(s, noise);
					}
				}
				com.dalsavo.timer.entity.User user = JsonUtil.getGson().fromJson(
						jsonObject.getString("user"),
						com.dalsavo.timer.entity.User.class);
				// The platform's nickname and picture replace whatever those fields held in the
				// server's user.
				user.setImgUrl(imgUrl);
				user.setName(nickname);

				logMessage("test", "user:" + user);
				// The user is stored before the refresh broadcast so receivers read the new
				// account.
				AppSettings.setUser(user);

				sendLocalBroadcast("com.dalsavo.timer.reciever.RefreshUserInfoReceiver");

				// The screen closes before the sync starts; the sync's result is reported by toast
				// and the completion broadcast.
				finish();
				overridePendingTransition(R.anim.slide_null,
						R.anim.slide_null);
				showToast(R.string.updating);

				DataSyncManager
						.downloadAndMerge(new ApiResponseHandler(true) {
							@Override
							public void onResult(String response)
									throws JSONException {
								showToast(R.string.updatecomplete);
								sendLocalBroadcast("com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver");
							}
						});
			}

			@Override
			public void onFinish() {
				// The server refused or could not be reached: the hidden screen closes as a
				// failed login does.
				SnsActivity.this.onError(null, ShareManager.STATUS_LOGIN, null, null, 0);
			}
		});
	}
}
