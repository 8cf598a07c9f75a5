/*
 * Shows the launch image, reloads stored programs into the in-memory lists, uploads history for an
 * account with a partner uid, and after a minimum display time opens the drawer screen. The wait
 * is measured from the start of initSplash, so time spent loading programs shortens it rather than
 * adding to it. A repeat launcher start on an existing task closes at once.
 */
package com.dalsavo.timer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.ProgramDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.net.ApiResponseHandler;
import com.dalsavo.timer.net.request.DataSyncManager;
import com.dalsavo.timer.ui.main.DrawerActivity;
import com.dalsavo.timer.util.AppConfig;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

public class SplashActivity extends Activity {
	private long splashDelay = 500L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Logger.logInfo("test", "devicesid:" + AppConfig.getDeviceId(this));
		Logger.logInfo(
				"test",
				" user.devicesid:"
						+ (AppSettings.getUser() == null ? ""
								: AppSettings.getUser().getUd_device_id()));

		// When the app already has a task, a launcher tap would stack a second splash; finishing
		// here returns the user to the existing screens.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		initSplash();
	}

	private void initSplash() {
		final long startTime = System.currentTimeMillis();
		ImageView splashView = findViewById(R.id.iv_splash_first);
		// Only a build whose channel is its first-publish store, Xiaomi or Huawei, gets that
		// store's splash image and a 2345 ms minimum; all others keep 500 ms.
		if (GApplication.getChannel().equals(GApplication.getFirstPublish())) {
			if (GApplication.getFirstPublish().equals("Xiaomi")) {
				splashView
						.setBackgroundResource(R.mipmap.splash_first_xiaomi);
				splashDelay = 2345L;
			}
			if (GApplication.getFirstPublish().equals("Huawei")) {
				splashView
						.setBackgroundResource(R.mipmap.splash_first_huawei);
				splashDelay = 2345L;
			}
		}
		ProgramDao programDao = new ProgramDao();
		programDao.loadPrograms(new ResultCallback<ArrayList<Program>>() {
			@Override
			public void onResult(int status, ArrayList<Program> programs) {
				// programs are grouped by state 0 and state 2
				AppSettings.getProgramsByType(0).clear();
				// Both lists are emptied first so a second load does not duplicate entries;
				// programs in any other state go into neither list.
				AppSettings.getProgramsByType(2).clear();
				for (Program program : programs) {
					if (program.getState() == Program.STATE_TODO) {
						AppSettings.getProgramsByType(0).add(program);
					} else if (program.getState() == Program.STATE_DELETE) {
						AppSettings.getProgramsByType(2).add(
								program);
					}
				}
				// History goes up only for a user with a non-empty partner uid. The daily state
				// resets only after the upload succeeds, and navigation does not wait for it.
				if (AppSettings.getUser() != null && !TextUtils.isEmpty(AppSettings.getUser().getUd_partner_uid())) {
					Logger.logInfo("test", "splashact history size:"
							+ AppSettings.getHistories().size());
					DataSyncManager
							.uploadHistory(new ApiResponseHandler(true) {
								@Override
								public void onResult(String response)
										throws JSONException {
									Logger.logInfo(
											"test",
											"splashact2 history size:"
													+ AppSettings
															.getHistories()
															.size());
									AppSettings.resetDailyState();
								}
							});
				}

				// Time left of the minimum. Example: a 500 ms minimum with 120 ms spent loading
				// waits 380 ms; 700 ms spent gives -200, replaced by 10.
				long delay = splashDelay
						- (System.currentTimeMillis() - startTime);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A splash the user has already left opens nothing.
						if (isFinishing()) return;
						// With the stored flag set, the drawer opens with a fade; otherwise it
						// opens with a shared-element transition from the splash image under the
						// name iv.
						if (PrefsUtil.getBooleanWithDefault(
								GApplication.appContext,
								"008", false)) {
							startActivity(new Intent(SplashActivity.this,
									DrawerActivity.class));
							overridePendingTransition(R.anim.slide_in_fade,
									R.anim.slide_null);
						} else {
							ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
									.makeSceneTransitionAnimation(
											SplashActivity.this,
											new Pair<View, String>(
													findViewById(R.id.iv_splash),
													"iv"));
							ActivityCompat
									.startActivity(
											SplashActivity.this,
											new Intent(SplashActivity.this,
													DrawerActivity.class),
											optionsCompat.toBundle());
						}

						// The splash stays alive 2000 ms after launching the drawer, keeping it in
						// place while the transition from its image runs.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 2000);
					}
				}, delay < 0 ? 10 : delay);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session start and end are paired in onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
