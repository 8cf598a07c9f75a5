/*
 * Runs the full-screen timer screen for one Program that arrives as extra "003". It shows the
 * TimeView, fades the controls out after idle time, plays sounds or vibration, and posts an
 * ongoing notification and a time-over alert while the screen is in the background. When the
 * session ends it saves the program's totals and one History record. TimeView callbacks and five
 * broadcast receivers feed into handleIntent or into messages on the main-thread handler, and
 * those messages call the alert, notification, fade and wake-lock helpers. Those helpers share and
 * change program's nowType and nowTime, roundCount, timeText and the paused flag, so the order in
 * which they run matters.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.IMusicService;
import com.dalsavo.timer.R;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.api.service.ProgramDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.Noise;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.reciever.ChageWorkNoiseReceiver;
import com.dalsavo.timer.reciever.IntentHandler;
import com.dalsavo.timer.reciever.LocaleChangeReceiver;
import com.dalsavo.timer.reciever.LockScreenThemeReceiver;
import com.dalsavo.timer.reciever.WorkButtonClickReceiver;
import com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver;
import com.dalsavo.timer.service.MusicService;
import com.dalsavo.timer.util.DateUtil;
import com.dalsavo.timer.util.KeyboardAdjuster;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.timeview.TimeView;

/**
 * The activity is itself the listener for TimeView stop, last-minute and notification callbacks,
 * for the fade animator, for remark text edits and the keyboard done key, and for every receiver,
 * which hands its intents to handleIntent.
 */
public class WorkActivity extends BaseActivity implements TimeView.StopListener, ValueAnimator.AnimatorUpdateListener,Animator.AnimatorListener , TextWatcher, TextView.OnEditorActionListener,IntentHandler, TimeView.MinuteListener,TimeView.NotificationListener{

    /**
     * The id of the ongoing timer notification. It differs from the time-over id so that
     * cancel(NOTIFY_TIMEOUT_ID) removes only the alert.
     */
    private final int NOTIFY_REFRESH_ID=1000;
    private final int NOTIFY_TIMEOUT_ID=1001;
    private ImageView shadowImage;
    private ImageView noiseImage;
    private TimeView timeView;
    private View optionLayout;
    private TextView finishText;
    private TextView continueText;
    private ImageView lineImage;
    private ImageView backgroundImage;
    /**
     * Fades the timer content, the options row and the noise icon from 1 to 0 over 250 ms. Code
     * that shows the controls again pauses it rather than cancelling it.
     */
    private ValueAnimator alphaAnimator;
    private View remarkLayout;
    private EditText remarkEdit;
    private ImageView remarkLineImage;
    private TextView remarkCancelText;
    private TextView remarkCompleteText;
    /**
     * Set to the load time plus 2000 ms. It becomes the history start time and the reference point
     * for the 5 s early-exit window in tryFinish.
     */
    private long startTime;
    private LockScreenThemeReceiver lockScreenThemeReceiver;
    private WorkButtonClickReceiver workButtonClickReceiver;
    private LocaleChangeReceiver localeChangeReceiver;
    private ChageWorkNoiseReceiver changeWorkNoiseReceiver;
    private WorkNotifiFinishClickReceiver workNotifiFinishClickReceiver;
    private Program program;
    private NotificationCompat.Action jumpOverAction,finishAction,continueAction,pauseAction;
    private NotificationManager notificationManager;
    private KeyguardManager keyguardManager;
    /**
     * Used as the id, the name and the description of its channel.
     */
    private String alertChannelId = "the notifition alert";
    private String timeChannelId = "the notifition time";
    /**
     * True between onPause and onResume. refreshNotification posts the ongoing notification only
     * while this is true.
     */
    private boolean paused=false;
    /**
     * Holds the latest time string from onNotification, with a first value computed in loadData.
     * It is the content text of the ongoing notification.
     */
    private String timeText = "";
    private Bitmap iconBitmap;
    /**
     * Counts work rounds finished in this session: ends of pomodoro work phases and ends of BYO
     * countdowns. saveAndFinish multiplies it into the history work time.
     */
    private int roundCount=0;
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * With vibrate(pattern, -1) the values alternate delay and on-time: wait 150 ms, buzz 600 ms,
     * wait 150 ms, buzz 600 ms, with no repeat.
     */
    private long[] vibratePattern=new long[]{150,600,150,600};
    private IMusicService musicService;// 用于操作后台service的api接口
    /**
     * Idle time after which the controls fade out and the status bar hides again.
     */
    private final int HIDE_DELAY_MS=5000;
    /**
     * Mirrors preference "027", which defaults to true. toggleWhiteNoise writes it back.
     */
    private boolean whiteNoiseOn=true;
    /**
     * Time of the last notification-button broadcast. handleIntent ignores a second action that
     * arrives within 500 ms.
     */
    private long lastButtonClickTime;

    /**
     * Null whenever no lock is held. acquireWakeLock creates a lock only in that case.
     */
    private PowerManager.WakeLock wakeLock=null;//锁

    @Override
    public int getLayoutResId() {
        return R.layout.activity_work;
    }

    @Override
    public boolean fitsSystemWindows() {
        return false;
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void initState() {
         // A missing program ends the screen. loadData checks for null again before it uses the
         // program.
         program = (Program) getExtraData("003");

        if (program == null) {
            finish();
        }
    }

    @Override
    public void initViews() {
        shadowImage=findView(R.id.iv_shadow);
        noiseImage=findView(R.id.iv_work_noise);
        timeView =findView(R.id.timeview_work);
        backgroundImage=findView(R.id.iv_bg);
        optionLayout=findView(R.id.ly_work_opt);
        finishText=findView(R.id.tv_work_finish);
        continueText= findView(R.id.tv_work_continue);
        lineImage=findView(R.id.line_work);
        remarkLayout=findView(R.id.ly_remark);
        remarkEdit=findView(R.id.ed_remark);
        remarkLineImage=findView(R.id.iv_remark_line);
        remarkCancelText=findView(R.id.tv_remark_cancel);
        remarkCompleteText=findView(R.id.tv_remark_complete);
    }

    @Override
    public void bindListeners() {
        // Only pomodoro and BYO programs register the stop listener, so only they reach onTimeUp
        // and the time-over alert. The count-up type just keeps running.
        if(program.getType()==Program.TYPE_POMODORO||program.getType()==Program.TYPE_BYO){//只有番茄和闹钟任务结束才显示提示
            timeView.setStopListener(this);
        }
        timeView.setNotificationListener(this);

        // All four option views share one listener, which dispatches by view id and also checks
        // the current fade state.
        timeView.setOnClickListener(optionClickListener);
        finishText.setOnClickListener(optionClickListener);
        continueText.setOnClickListener(optionClickListener);
        noiseImage.setOnClickListener(optionClickListener);
        remarkLayout.setOnClickListener(remarkClickListener);
        remarkCancelText.setOnClickListener(remarkClickListener);
        remarkCompleteText.setOnClickListener(remarkClickListener);
        remarkEdit.setOnEditorActionListener(this);
        remarkEdit.addTextChangedListener(this);

    }

    @Override
    public void loadData() {
        if(program==null){
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

        KeyboardAdjuster.attachTo(this,R.id.ly_remark);

        // Tints the background with the program's colour. The remark complete button and the
        // remark underline use the same colour below.
        backgroundImage.setBackgroundColor(ContextCompat.getColor(context, program.getColorRes()));

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        ViewCompat.setTransitionName(backgroundImage,"bg");
        ViewCompat.setTransitionName(backgroundImage,"bg");
        ViewCompat.setTransitionName(backgroundImage,"bg");

        whiteNoiseOn= PrefsUtil.getBooleanWithDefault(this, "027",true);

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.shadow));

        keyguardManager =(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        lockScreenThemeReceiver=new LockScreenThemeReceiver(this);
        // Each receiver wraps this activity as an IntentHandler, so all their broadcasts arrive in
        // handleIntent. onDestroy unregisters all five. The custom action strings must match the
        // ones used in setupNotificationActions and handleIntent.
        registerReceiver(lockScreenThemeReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        workButtonClickReceiver=new WorkButtonClickReceiver(this);
        registerReceiver(workButtonClickReceiver, new IntentFilter("com.dalsavo.timer.reciever.WorkButtonClickReceiver"));

        localeChangeReceiver=new LocaleChangeReceiver(this);
        registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        changeWorkNoiseReceiver=new ChageWorkNoiseReceiver(this);
        registerReceiver(changeWorkNoiseReceiver, new IntentFilter("com.dalsavo.timer.reciever.ChageWorkNoiseReceiver"));

        workNotifiFinishClickReceiver=new WorkNotifiFinishClickReceiver(this);
        registerReceiver(workNotifiFinishClickReceiver, new IntentFilter("com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver"));

        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only on Android O and later. The alert channel is high
        // importance, may bypass Do Not Disturb and is public on the lock screen. The time channel
        // is low importance with no lights, vibration or sound, so repeated refreshes stay silent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.logInfo("WorkActivity","init channel " + alertChannelId+","+timeChannelId);
            NotificationChannel alertChannel = new NotificationChannel(alertChannelId, alertChannelId, NotificationManager.IMPORTANCE_HIGH);
            alertChannel.setBypassDnd(true);
            alertChannel.canBypassDnd();//可否绕过，请勿打扰模式
            alertChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏显示通知
            alertChannel.setDescription(alertChannelId);
            alertChannel.setName(alertChannelId);
            notificationManager.createNotificationChannel(alertChannel);


            //通知栏中的定时刷新，关闭提示音
            NotificationChannel timeChannel = new NotificationChannel(timeChannelId, timeChannelId, NotificationManager.IMPORTANCE_LOW);
            timeChannel.setDescription(timeChannelId);
            timeChannel.setName(timeChannelId);
            timeChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏显示通知
            timeChannel.enableLights(false);//闪光
            timeChannel.enableVibration(false);//震动
            timeChannel.setSound(null, null);
            timeChannel.setVibrationPattern(null);//震动
            notificationManager.createNotificationChannel(timeChannel);
        }

        remarkCompleteText.setTextColor(ContextCompat.getColor(context, program.getColorRes()));
        remarkLineImage.setBackgroundColor(ContextCompat.getColor(context, program.getColorRes()));

        timeView.setProgram(program, false);
        // Because of the 2000 ms offset, the 5 s grace period in tryFinish ends about 7 s after
        // loadData runs.
        startTime = System.currentTimeMillis() + 2000;

        // Preloads the selected ring by raw id so that showTimeOverNotification can play it later
        // without loading it first.
        SoundUtil.loadSounds(context,new int[]{
                AppSettings.getDefaultRings().get(AppSettings.getRingIndex()).getRaw()
        });//加载提示音

        program.setTodoNum(program.getTodoNum() + 1);
        new ProgramDao().updateProgram(program, null);
        iconBitmap = ((BitmapDrawable)getDrawable(R.mipmap.ic_launcher)).getBitmap();

        // The timer and the noise icon start invisible. WHAT_APPEAR, sent 500 ms later, fades the
        // timer in over 300 ms.
        timeView.setAlpha(0.0f);
        noiseImage.setAlpha(0.0f);

        handler.sendEmptyMessageDelayed(WHAT_APPEAR,500);

        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(250);
        alphaAnimator.addUpdateListener(this);
        alphaAnimator.addListener(this);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());

        // Builds the notification actions once. refreshNotification only chooses among them.
        setupNotificationActions();
        updatePauseText();

        SoundUtil.loadSounds(this, new int[]{R.raw.anim_show,R.raw.button_click});

        //初始化最后一分钟信号
        if(PrefsUtil.getBooleanWithDefault(this,"021",false)) {
            timeView.setMinuteListener(this);
            SoundUtil.loadSounds(this, new int[]{R.raw.lastminute});
        }

         // The first notification text is the time left in the current pomodoro phase: the phase's
         // configured duration minus the elapsed nowTime.
         if (program.getType()==Program.TYPE_POMODORO) {//番茄
            if (program.getNowType() == Program.NOWTYPE_REST) {
                timeText= DateUtil.formatDate((int)(AppSettings.getBreakDuration()-program.getNowTime()),"mm:ss");
            } else {
                timeText= DateUtil.formatDate((int)(AppSettings.getWorkDuration()-program.getNowTime()),"mm:ss");
            }
        } else if(program.getType()==Program.TYPE_BYO){//闹钟
            // The hour part of the time left uses integer division after the cast. For example,
            // 3725 s left gives 3725/3600 = 1, shown as "01".
            timeText=  String.format("%02d",    (int)(program.getDownTime() - program.getNowTime()) /3600)+":"+ DateUtil.formatDate((int)(program.getDownTime()-program.getNowTime()),"mm:ss");
        } else{//定时
             // The count-up hour part truncates a float quotient. For example, a nowTime of 5400
             // gives 1.5, cast to 1, shown as "01".
             timeText=  String.format("%02d",    (int)( program.getNowTime()/3600f))+":"+ DateUtil.formatDate((int)( program.getNowTime()),"mm:ss");
        }

        //发送初始化音乐的消息
        handler.sendEmptyMessageDelayed(WHAT_INIT_MUSIC,1500);

        if(whiteNoiseOn) noiseImage.setImageResource(R.mipmap.ic_whitenoise_open);
        else noiseImage.setImageResource(R.mipmap.ic_whitenoise_close);
    }

    /**
     * With preference "053", which defaults to true, the finish action opens RemarkActivity with
     * the program. Otherwise it broadcasts "014"=3, which handleIntent treats as finish. Continue,
     * skip and pause share one broadcast PendingIntent with request code 1 and "014"=4, which
     * handleIntent treats as togglePause. They differ only in their labels.
     */
    private void setupNotificationActions() {
        PendingIntent finishIntent;

        if(PrefsUtil.getBooleanWithDefault(WorkActivity.this, "053", true)) {//弹出备注界面
            Intent intent = new Intent(this, RemarkActivity.class);
            intent.putExtra("003", program);
            finishIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {//直接结束
            Intent intent = new Intent("com.dalsavo.timer.reciever.WorkButtonClickReceiver");
            intent.putExtra("014", 3);
            finishIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        finishAction = new NotificationCompat.Action.Builder(R.mipmap.ic_dot_sel, getString(R.string.finish_upcase), finishIntent).build();

        Intent togglePauseIntent = new Intent("com.dalsavo.timer.reciever.WorkButtonClickReceiver");
        togglePauseIntent.putExtra("014", 4);
        PendingIntent jumpOverIntent = PendingIntent.getBroadcast(this, 1, togglePauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        continueAction = new NotificationCompat.Action.Builder(R.mipmap.ic_dot_sel, getString(R.string.continue_upcase), jumpOverIntent).build();
        jumpOverAction = new NotificationCompat.Action.Builder(R.mipmap.ic_dot_sel, getString(R.string.jumpover_upcase), jumpOverIntent).build();
        pauseAction =new NotificationCompat.Action.Builder(R.mipmap.ic_dot_sel,getString(R.string.pause_upcase),jumpOverIntent).build();
    }


    /**
     * Cancels every notification, the time-over alert included, because the user is now looking at
     * the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        paused=false;
        notificationManager.cancelAll();//取消所有通知


      }

    /**
     * Posts the ongoing notification as soon as the screen leaves the foreground. Later updates
     * come through onNotification.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused=true;
        refreshNotification();

    }

    /**
     * Cleans up after the session. The null checks matter because loadData may have ended early,
     * before the receivers and notification manager were set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timeView!=null)
            timeView.unregister();

        // Resets the program to the doing phase with zero elapsed time in memory. Any saving has
        // already happened in saveAndFinish or showTimeOverNotification.
        if (program != null) {
            program.setNowType(Program.NOWTYPE_DOING);
            program.setNowTime(0.0f);
        }

        if(lockScreenThemeReceiver!=null) unregisterReceiver(lockScreenThemeReceiver);
        if(workButtonClickReceiver!=null) unregisterReceiver(workButtonClickReceiver);
        if(localeChangeReceiver!=null) unregisterReceiver(localeChangeReceiver);
        if(changeWorkNoiseReceiver!=null) unregisterReceiver(changeWorkNoiseReceiver);
        if(workNotifiFinishClickReceiver !=null) unregisterReceiver(workNotifiFinishClickReceiver);

        paused=false;

        if(notificationManager!=null)  notificationManager.cancelAll();


        sendBroadcast(new Intent("com.dalsavo.timer.reciever.LockScreenFinishReceiver"));//关闭锁屏状态

        handler.removeMessages(WHAT_DISPARE);
        handler.removeMessages(WHAT_DISPARE_SHADOW);

        // unbindService throws IllegalArgumentException if the service was never bound, for
        // example when the screen closes before the 1.5 s WHAT_INIT_MUSIC message runs. The
        // exception is swallowed.
        try {
            unbindService(serviceConnection);
        } catch(IllegalArgumentException e) {

        }

        releaseWakeLock();
    }

    @Override
    public void applyExitTransition() {
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_top);
    }

    /**
     * Receives the intents of all registered receivers and chooses a branch by action string.
     */
    @Override
    public void handleIntent(Intent intent) {
        if(intent.getAction()==Intent.ACTION_SCREEN_ON){//亮屏
            KeyguardManager manager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            // The lock-screen activity opens only while the keyguard is active and preference
            // "015" is set.
            if(manager.inKeyguardRestrictedInputMode() && PrefsUtil.getBoolean(context, "015")) {//锁屏状态生效
                handler.sendEmptyMessage(WHAT_SHOW_LOCK_SCREEN);
            }
        }else if (intent.getAction() == "com.dalsavo.timer.reciever.WorkButtonClickReceiver") {
            // Only the action itself is debounced. The notification refresh and the timestamp
            // update run for every tap, so quick repeated taps keep pushing the 500 ms window
            // forward.
            if (System.currentTimeMillis()-lastButtonClickTime>500) {
                // A missing "014" extra defaults to 3, which means finish. Extra "042" carries an
                // optional remark and may be null.
                if (intent.getIntExtra("014", 3) == 3) {
                    String remark = intent.getStringExtra("042");
                    finishWithRemark(remark,false);
                } else {
                    togglePause();
                }
            }
            refreshNotification();
            lastButtonClickTime = System.currentTimeMillis();

        } else if (intent.getAction() == Intent.ACTION_LOCALE_CHANGED) {//切换语言之后，改变番茄倒计时的缓存
            // After a locale change, TimeView's shared cache is cleared so its text is rebuilt in
            // the new language.
            TimeView.clearCache();
        } else if (intent.getAction() == "com.dalsavo.timer.reciever.ChageWorkNoiseReceiver") {
            toggleWhiteNoise();
        } else if (intent.getAction() == "com.dalsavo.timer.reciever.WorkNotifiFinishClickReceiver") {
            String remark = intent.getStringExtra("042");
            finishWithRemark(remark, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        vibrator.cancel();//关闭震动
    }

    /**
     * Both steps go through the handler, so the alert and the wake lock run on the main thread
     * that created it. The wake lock is released 5 s later.
     */
    @Override
    public void onTimeUp() {
        handler.sendEmptyMessage(WHAT_TIME_OVER);
        handler.sendEmptyMessage(WHAT_ACQUIRE_WAKE_LOCK);
    }


    /**
     * Ends the current phase. It first queues WHAT_STOP_SHOW to show the controls, then credits
     * the elapsed time, persists the program and advances the phase. Each credit reads nowTime
     * before resetting it to 0, so the two steps must stay in this order.
     */
    private void showTimeOverNotification() {
        handler.sendEmptyMessage(WHAT_STOP_SHOW);
        if(program.getType()==Program.TYPE_POMODORO){
            if (program.getNowType() == Program.NOWTYPE_DOING) {
                program.setUseTimeWork((long)(program.getUseTimeWork() + program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                program.setCompleteUnitNum(program.getCompleteUnitNum() + 1);
                new ProgramDao().updateProgram(program, null);

                program.setNowTime(0.0f);
                // The program switches to rest only when a break is configured. With a break
                // duration of 0 it stays in the doing phase.
                if (AppSettings.getBreakDuration() > 0) program.setNowType(Program.NOWTYPE_REST);

                timeView.setStop(false);
                // The star count cycles 0→1→2→3→0.
                if (program.getNowStar() == 3) program.setNowStar(0);
                else program.setNowStar(program.getNowStar() + 1);

                roundCount++;

                // Unless preference "047" is set, the timer pauses after a work phase ends. At the
                // end of a rest phase, the same preference decides between continuing with white
                // noise and pausing.
                if(!PrefsUtil.getBooleanWithDefault(this, "047", false)){
                    timeView.setPause(true);
                }
                stopWhiteNoise();
            } else {
                program.setUseTimeRest((long)(program.getUseTimeRest()+ program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);

                program.setNowTime(0.0f);
                program.setNowType(Program.NOWTYPE_DOING);

                timeView.setStop(false);

                if(PrefsUtil.getBooleanWithDefault(this, "047", false))  {
                    startWhiteNoise();
                } else {
                    timeView.setPause(true);
                }
            }

        }else  if(program.getType()==Program.TYPE_BYO){
            // A BYO countdown credits its elapsed time, counts one round and always pauses.
            // togglePause restarts it later.
            program.setUseTimeWork((long)(program.getUseTimeWork()+ program.getNowTime()));
            program.setUseTime(program.getUseTimeWork()+program.getUseTimeRest());
            new ProgramDao().updateProgram(program, null);
            roundCount++;
            timeView.setPause(true);
            stopWhiteNoise();
        }

        // A ring raw id of 0 means no sound and no vibration. Otherwise the device vibrates when
        // isSilentMode reports silence, and plays the ring when it does not.
        if (AppSettings.getDefaultRings().get(AppSettings.getRingIndex()).getRaw() != 0) {
            if(isSilentMode()){
                vibrator.vibrate(vibratePattern, -1);
            } else SoundUtil.playSound(AppSettings.getDefaultRings().get(AppSettings.getRingIndex()).getRaw());
        }

        logMessage("test", "show heads up");

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,alertChannelId);
        builder.setSmallIcon(R.mipmap.ic_notifi);

        // Tapping the alert reopens this activity. Request code 1 keeps this PendingIntent apart
        // from the code-0 one in refreshNotification.
        Intent intent = new Intent(this, WorkActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSubText(getString(R.string.time_over));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle(program.getName());
        builder.setContentText(getString(R.string.time_over));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // The full-screen intent is set only before Android O. From O on, the high-importance
        // channel takes care of interrupting the user.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)  builder.setFullScreenIntent(pendingIntent,false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setVibrate(new long[0]);


        notificationManager.notify(NOTIFY_TIMEOUT_ID, builder.build());

        handler.sendEmptyMessage(WHAT_UPDATE_PAUSE_TEXT);
    }

    /**
     * Back closes the remark panel if it is open. If the controls are faded out, back brings them
     * back and restarts the 5 s hide timers. Otherwise back tries to finish. It always consumes
     * the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (remarkLayout.getVisibility() == View.VISIBLE) {
                hideRemarkPanel();
            } else {
                if(timeView.getContentAlpha()<=0.0000001) {
                    handler.removeMessages(WHAT_DISPARE);
                    alphaAnimator.pause();

                    timeView.setContentAlpha(1.0f);
                    optionLayout.setAlpha(1.0f);
                    noiseImage.setAlpha(1.0f);

                    updatePauseText();
                    handler.sendEmptyMessageDelayed(WHAT_DISPARE, HIDE_DELAY_MS);
                    handler.removeMessages(WHAT_DISPARE_SHADOW);
                    handler.sendEmptyMessageDelayed(WHAT_DISPARE_SHADOW, HIDE_DELAY_MS);

                    rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    tryFinish(null, true);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Leaves without saving anything if the session is younger than 5 s after startTime, or if the
     * timer has already finished. For example, pressing back 4 s after startTime just closes the
     * screen. In any other case the timer pauses first.
     */
    private void tryFinish(String remark,boolean showremark) {
        if (System.currentTimeMillis() - startTime < 5000) {
            finishAfterTransition();
            return;
        }
        if (timeView.isFinished()){
            finishAfterTransition();
            return;
        }

        timeView.setPause(true);

        // The remark panel appears only when a remark is wanted, none was passed in, and
        // preference "053" (default true) allows it. The 350 ms delay gives the keyboard time to
        // open before the panel is laid out.
        if(showremark && TextUtils.isEmpty(remark)  && PrefsUtil.getBooleanWithDefault(WorkActivity.this, "053", true)) {
            showKeyboard();

            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remarkLayout.setVisibility(View.VISIBLE);
                    shadowImage.setAlpha(1.0f);

                    remarkEdit.requestFocus();
                    remarkEdit.setFocusable(true);
                    remarkEdit.setFocusableInTouchMode(true);

                }
            }, 350);

        } else {
            saveAndFinish(remark, showremark);
        }

    }

    /**
     * Marks the timer finished, then updates the program's totals by type and saves a History
     * record. totalSecond starts as nowTime. For the add type it has the stored work time
     * subtracted.
     */
    private void saveAndFinish(String remark, boolean animated) {
        timeView.setIsfinish(true);
        float totalSecond = program.getNowTime();
        if (program.getType() == Program.TYPE_ADD) totalSecond -= program.getUseTimeWork();
        program.setIsDefault(1L);

        // Pomodoro credits the full configured duration of the current phase, not the elapsed
        // time. Any phase that is neither doing nor rest adds the work duration to the rest total.
        if (program.getType() == Program.TYPE_POMODORO) {
            if (program.getNowType() == Program.NOWTYPE_DOING) {
                program.setUseTimeWork(program.getUseTimeWork()+ AppSettings.getWorkDuration());
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
            } else if (program.getNowType() == Program.NOWTYPE_REST) {
                program.setUseTimeRest(program.getUseTimeRest() + AppSettings.getBreakDuration());
                program.setUseTime(program.getUseTimeWork()+ program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
            } else {
                program.setUseTimeRest(program.getUseTimeRest()+AppSettings.getWorkDuration());
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
             }

        } else if (program.getType() == Program.TYPE_ADD) {
            program.setUseTimeWork((long)totalSecond);
            program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
            new ProgramDao().updateProgram(program, null);
        }else{//闹钟
            program.setUseTimeWork((long)(program.getUseTimeWork()+ totalSecond));
            program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
            new ProgramDao().updateProgram(program, null);
        }

        //记录历史

        History lastHis=new History();
        lastHis.setStart_time(startTime);
        lastHis.setEnd_time(System.currentTimeMillis());
        lastHis.setDate(DateUtil.formatDateMillis(startTime, "yyyy-MM-dd"));
        lastHis.setP_id(program.getId());
        lastHis.setP_name(program.getName());
        lastHis.setT_id(program.getTagId());
        lastHis.setP_level(program.getLevel());
        lastHis.setRemark(remark==null?"":remark);

        // The history work time is in milliseconds. For the add type the cast happens before the
        // multiplication, so fractions of a second are dropped.
        if (program.getType() == Program.TYPE_ADD) {
            lastHis.setWork_time((long)totalSecond*1000L);
        } else if(program.getType() == Program.TYPE_BYO){
            // BYO time is finished rounds times the countdown plus the partial round, and the
            // partial is 0 once nowTime has reached the countdown. Example: countdown 600, 2
            // rounds, nowTime 90 gives 1,200,000 + 90,000 = 1,290,000 ms.
            final float roundTime=program.getDownTime()*1000L*roundCount;
            final float lastTime=totalSecond>=program.getDownTime()?0:totalSecond;
            lastHis.setWork_time((long)(lastTime*1000.0f+roundTime));
        } else{
            // Pomodoro time is finished work rounds times the work duration plus the current
            // nowTime. Example: work 1500, 1 round, nowTime 300 gives 1,800,000 ms.
            lastHis.setWork_time((long)(AppSettings.getWorkDuration()*1000*roundCount+totalSecond*1000));
        }

        new HistoryDao().saveHistory(lastHis,null);

        if (program.getType() == Program.TYPE_ADD) {
            // After saving the history, the add type sets the program's adduseTimeWork from the
            // summed work time of its histories once the callback runs.
            new HistoryDao().sumWorkTime(program.getId(), new ResultCallback<Long>() {
                @Override
                public void onResult(int code, Long object) {
                    program.setAdduseTimeWork(object);
                }
            });
        }

        if (animated) finishAfterTransition();
        else finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Complete saves and closes the screen with the typed remark. Tapping the dimmed backdrop or
     * cancel only closes the panel.
     */
    private View.OnClickListener remarkClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_remark_complete) {
                String remark = getTextString(remarkEdit);
                saveAndFinish(remark, true);
            } else if (v.getId() == R.id.ly_remark || v.getId() == R.id.tv_remark_cancel) {
                hideRemarkPanel();
            }
        }
    };

    /**
     * Undoes tryFinish's panel: hides the keyboard, resumes the timer tryFinish paused, and clears
     * the shadow so optionClickListener works again.
     */
    private void hideRemarkPanel() {
        hideKeyboard();
        timeView.setPause(false);

        remarkLayout.setVisibility(View.GONE);
        shadowImage.setAlpha(0.0f);
        remarkEdit.clearFocus();

    }

    /**
     * The float thresholds compare animator alphas to 0 and 1. A tap while the fade is halfway,
     * for example with alpha 0.5, matches neither branch and is ignored.
     */
    private View.OnClickListener optionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Buttons react only when no remark shadow is showing and the options row is fully
            // visible. Tapping the timer then switches the content between hidden and shown,
            // together with the fullscreen flag.
            if(shadowImage.getAlpha()<=0.00000001&&optionLayout.getAlpha()>0.999999){

                if (v.getId() == R.id.timeview_work) {

                    handler.removeMessages(WHAT_DISPARE);
                    alphaAnimator.pause();

                    if (timeView.getContentAlpha() >= 0.9999999) {
                        timeView.setContentAlpha(0.0f);
                        optionLayout.setAlpha(0.0f);
                        noiseImage.setAlpha(0.0f);

                        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else if (timeView.getContentAlpha() <= 0.0000001) {
                        timeView.setContentAlpha(1.0f);
                        optionLayout.setAlpha(1.0f);
                        noiseImage.setAlpha(1.0f);

                        rootLayout.setSystemUiVisibility(	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }

                    updatePauseText();

                    handler.removeMessages(WHAT_DISPARE_SHADOW);
                    handler.sendEmptyMessageDelayed(WHAT_DISPARE_SHADOW, HIDE_DELAY_MS);
                }   else if (v.getId() == R.id.tv_work_finish) {
                    SoundUtil.playSound(R.raw.button_click);

                    finishWithRemark(null,true);

                } else if (v.getId() == R.id.tv_work_continue) {
                    SoundUtil.playSound(R.raw.button_click);
                    togglePause();
                } else if (v.getId() == R.id.iv_work_noise) {
                    SoundUtil.playSound(R.raw.button_click);
                    toggleWhiteNoise();
                }

            }else if(shadowImage.getAlpha()>=0.999999999||optionLayout.getAlpha()<=0.000001){

                if(optionLayout.getAlpha() <=0.000001) {//没出现
                    handler.removeMessages(WHAT_DISPARE);
                    alphaAnimator.pause();
                    updatePauseText();

                    handler.sendEmptyMessageDelayed(WHAT_DISPARE, HIDE_DELAY_MS);

                    optionLayout.setAlpha(1.0f);
                    timeView.setContentAlpha(1.0f);
                    noiseImage.setAlpha(1.0f);

                    rootLayout.setSystemUiVisibility(	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                    handler.removeMessages(WHAT_DISPARE_SHADOW);
                    handler.sendEmptyMessageDelayed(WHAT_DISPARE_SHADOW, HIDE_DELAY_MS);

                }
            }
        }
    };

    /**
     * Flips the setting, saves it under "027" and swaps the icon before starting or stopping the
     * service side.
     */
    private void toggleWhiteNoise() {
        whiteNoiseOn=!whiteNoiseOn;
        PrefsUtil.putBoolean(this, "027", whiteNoiseOn);

        if (whiteNoiseOn) {
            noiseImage.setImageResource(R.mipmap.ic_whitenoise_open);
            startWhiteNoise();
        } else {
            noiseImage.setImageResource(R.mipmap.ic_whitenoise_close);
            stopWhiteNoise();
        }
    }



    /**
     * Reaches the service only when it is bound, the timer is running and not stopped, the
     * pomodoro is not resting, and white noise is enabled.
     */
    private void startWhiteNoise() {
        //开启播放白噪音
        if(musicService != null) {
            if(!timeView.isPaused() && !timeView.isStopped())  {//不处于休息剩余时间，但是正在计时，启动白噪音
                if(program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) return;

                if(whiteNoiseOn) {
                    try {
                        musicService.stop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }


    /**
     * Does nothing until the service is bound. RemoteException is only printed.
     */
    private void stopWhiteNoise() {
        if(musicService != null) {
            try {
                musicService.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void finishWithRemark(String remark,boolean showremark) {
        tryFinish(remark,showremark);
    }


    private void togglePause() {
        // During a pomodoro rest, the button resumes a paused rest, or skips the rest: it credits
        // the elapsed rest time and goes straight back to a zero-time doing phase.
        if (program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) {
            if (timeView.isPaused()) {
                timeView.setPause(false);
                startWhiteNoise();
            } else {

                program.setUseTimeRest((long)(program.getUseTimeRest()+ program.getNowTime()));
                program.setUseTime(program.getUseTimeWork() + program.getUseTimeRest());
                new ProgramDao().updateProgram(program, null);
                program.setNowTime(0.0f);
                program.setNowType(Program.NOWTYPE_DOING);

                startWhiteNoise();
             }
            updatePauseText();
        }else if (program.getType() == Program.TYPE_BYO&&timeView.isStopped()){
            program.setNowTime(0f);
            timeView.setStop(false);
            timeView.setPause(false);
            startWhiteNoise();
            updatePauseText();

        }
        else if(timeView.isPaused()){
            timeView.setPause(false);
            startWhiteNoise();
            updatePauseText();
        } else {
            timeView.setPause(true);
            stopWhiteNoise();
            updatePauseText();
        }
    }


    /**
     * Copies the animated alpha onto all three views, so they hide together and reach 0 after 250
     * ms.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        timeView.setContentAlpha(alpha);
        optionLayout.setAlpha(alpha);
        noiseImage.setAlpha(alpha);
    }

    /**
     * Vibrates for 800 ms in silent mode, otherwise plays the preloaded last-minute sound, and
     * then wakes the screen for 5 s.
     */
    @Override
    public void onLastMinuteReached() {
        if(isSilentMode()){//静音模式震动提示
            vibrator.vibrate(800);
        }else SoundUtil.playSound(R.raw.lastminute);

        handler.sendEmptyMessage(WHAT_ACQUIRE_WAKE_LOCK);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Silent means the ringer mode is not normal or either the music or the ring volume is 0. For
     * example, normal ringer mode with music volume 0 counts as silent, so the device vibrates
     * instead of playing sound.
     */
    private boolean isSilentMode(){
        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        int   ringerMode = audioManager.getRingerMode(); // 0静音，1：震动，2：铃声
        if(ringerMode!= AudioManager.RINGER_MODE_NORMAL||musicVolume==0||ringVolume==0)
            return  true;
        return false;
    }


    /**
     * Pomodoro rest shows continue when paused and skip when running. Every other state shows
     * continue when stopped or paused and pause when running. Each call also asks the lock-screen
     * activity to refresh.
     */
    private void updatePauseText(){
        if (program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) {//番茄休息时间
            if (timeView.isPaused())  continueText.setText(R.string.continue_upcase);
            else   continueText.setText(R.string.jumpover_upcase);
        }else{//不是休息时间
            if(timeView.isStopped()||timeView.isPaused()) continueText.setText(R.string.continue_upcase);
            else continueText.setText(R.string.pause_upcase);
        }
        sendBroadcast(new Intent("com.dalsavo.timer.reciever.LockScreenRefreshReceiver"));//锁屏界面更新
    }


    /**
     * Removes every notification once the activity is finishing or destroyed.
     */
    private void refreshNotification() {
        if (WorkActivity.this == null || isFinishing() || isDestroyed()) {
            notificationManager.cancelAll();
        } else {
            // The ongoing notification is posted only while this screen is paused and
            // WorkLockScreenActivity.isHidden is true.
            if(paused&&WorkLockScreenActivity.isHidden) {
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this,timeChannelId);
                builder.setSmallIcon(R.mipmap.ic_notifi);

                Intent intent = new Intent(this, WorkActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(false);
                builder.setColor(getResources().getColor(R.color.t0level0));//只对5.0以上起作用
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);

                builder.setWhen(0);
                // The notification expires 2 s after posting unless it is posted again, so it
                // stays up only while onNotification keeps refreshing it.
                builder.setTimeoutAfter(2000);
                builder.setContentTitle(program.getName());
                builder.setContentText(timeText == null? "" : timeText);
                builder.setOnlyAlertOnce(true);//只提醒一次
                builder.setSound(null);
                builder.setVibrate(null);
                // The action buttons are left out while the keyguard is locked. Their labels
                // follow the same rules as updatePauseText.
                if(!keyguardManager.inKeyguardRestrictedInputMode()){
                    builder.addAction(finishAction);
                    if (program.getType() == Program.TYPE_POMODORO && program.getNowType() != Program.NOWTYPE_DOING) {
                        if(timeView.isPaused()) builder.addAction(continueAction);
                        else builder.addAction(jumpOverAction);
                    }else{
                        if(timeView.isStopped()||timeView.isPaused())  builder.addAction(continueAction);
                        else builder.addAction(pauseAction);
                    }
                }

                final Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps the user from swiping the notification away while the timer
                // runs.
                notification.flags=notification.flags | Notification.FLAG_NO_CLEAR;
                notification.sound=null;
                logMessage("test","refreshNotification-"+Integer.toHexString(notification.flags));
                logMessage("test","refreshNotification-"+Integer.toHexString(notification.flags));

                notificationManager.notify(NOTIFY_REFRESH_ID, notification);

            }

        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's done key saves the remark and closes the screen, like the complete
        // button.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            String remark = getTextString(remarkEdit);
            saveAndFinish(remark, true);
            return true;
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Records the cursor position before the edit so that onTextChanged can tell whether
        // typing started at position 0.
        selectionStart = remarkEdit.getSelectionStart();
    }

    private int selectionStart = 0;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uppercases a lowercase ASCII first letter. The setText call fires this listener again,
        // but the first character is then uppercase, so it does not loop. Other first characters
        // are left alone.
        if(s.length() > 0){
            char chr = s.charAt(0);
            if(chr >= 'a' && chr <= 'z'){
                int selection = selectionStart;
                StringBuilder sb = new StringBuilder("");
                sb.append(Character.toUpperCase(s.charAt(0)));
                sb.append(s.subSequence(1,s.length()));
                remarkEdit.setText(sb.toString());

                // The cursor is moved to the end if it sat at position 0 before the edit. Typing
                // "a" into an empty field gives "A" with the cursor after it. Otherwise it goes
                // back to the end of the edit, as setText has put it at 0.
                if(selection == 0){
                    remarkEdit.setSelection(remarkEdit.getText().length());
                } else {
                    remarkEdit.setSelection(start + count);
                }
            }
        }


    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void onNotification(String msg) {
        // Every tick stores the text and queues a refresh, but refreshNotification posts only
        // while the screen is paused.
        timeText = msg;
        handler.sendEmptyMessage(WHAT_REFRESH_NOTIFICATION);
    }

    /**
     * 点亮屏幕并保持唤醒
     */
    private void acquireWakeLock(){
        // Repeated acquire messages do not stack, because a new lock is created only when none is
        // held. FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on.
        if(wakeLock==null){
            PowerManager powerManager=(PowerManager)getSystemService(POWER_SERVICE);
            wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"PostLocationService");
            if(wakeLock!=null){
                wakeLock.acquire();
            }
        }

    }

    /**
     * Nulls the field so the next acquire creates a fresh lock. With two acquires 3 s apart, the
     * first delayed release at 5 s frees the lock and the second release finds nothing to do.
     */
    private void releaseWakeLock(){
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * On connect, it wraps the binder and sets each selected noise's volume from its stored
     * percent, for example 50 becomes 0.5, then starts the noise if it is enabled. Disconnection
     * only logs, and musicService keeps its last value.
     */
    private ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = IMusicService.Stub.asInterface(service);
            Logger.logInfo("test","WorkActivity onServiceConnected()-" + android.os.Process.myTid());
            try {
                for (int rid : AppSettings.getSelectedNoise().getRids()){
                    musicService.setVolume(Noise.getRing(rid).getRaw(), AppSettings.getSelectedNoise().getValues().get(rid)/100f);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if(whiteNoiseOn) startWhiteNoise();//开始播放白噪音

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("test","onServiceDisconnected");
        }
    };


    /**
     * Message codes for the handler below. Each one selects a branch in dispatchMessage.
     */
    private final static int WHAT_APPEAR=1;
    private final static int WHAT_DISPARE=2;
    private final static int WHAT_DISPARE_SHADOW=3;
    private final static int WHAT_STOP_SHOW=4;
    private final static int WHAT_UPDATE_PAUSE_TEXT=5;
    private final static int WHAT_SHOW_LOCK_SCREEN=6;
    private final static int WHAT_REFRESH_NOTIFICATION=7;
    private final static int WHAT_TIME_OVER=8;
    private final static int WHAT_ACQUIRE_WAKE_LOCK=9;//点亮屏幕
    private final static int WHAT_RELEASE_WAKE_LOCK=10;//释放唤醒锁
    private final static int WHAT_INIT_MUSIC=11;//初始化白噪音
    private final static int WHAT_CANCELL_NOTIFICATION=12;//取消计时结束通知

    /**
     * Created as a field, so it is bound to the main thread's looper. It overrides
     * dispatchMessage, so every message lands in this chain of branches.
     */
    private Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // Fades the timer in over 300 ms with a software layer and plays the appear sound. The
            // status bar hides after 5300 ms, which is the fade length plus the idle delay.
            if (msg.what == WHAT_APPEAR) {//渐显计时界面
                timeView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                });

                ObjectAnimator animator = ObjectAnimator.ofFloat(timeView, "alpha",0,1).setDuration(300);
                animator.start();

                handler.sendEmptyMessageDelayed(WHAT_DISPARE_SHADOW, HIDE_DELAY_MS + 300);

                //播放出现提示音
                SoundUtil.playSound(R.raw.anim_show);

                rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            } else if (msg.what == WHAT_DISPARE) {//界面隐藏
                alphaAnimator.start();
                logMessage("test","a-WHAT_DISPARE-aaa");

            } else if (msg.what == WHAT_DISPARE_SHADOW) {//隐藏状态栏
                rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                logMessage("test","a-WHAT_DISPARE_SHADOW-aaaa");

            } else if (msg.what == WHAT_STOP_SHOW) {//界面显示出现
                if(timeView.getContentAlpha() <= 0.000001) {
                    handler.removeMessages(WHAT_DISPARE);
                    alphaAnimator.pause();

                    timeView.setContentAlpha(1.0f);
                    optionLayout.setAlpha(1.0f);
                    noiseImage.setAlpha(1.0f);
                    updatePauseText();

                    handler.sendEmptyMessageDelayed(WHAT_DISPARE, HIDE_DELAY_MS);
                    handler.removeMessages(WHAT_DISPARE_SHADOW);
                    handler.sendEmptyMessageDelayed(WHAT_DISPARE_SHADOW, HIDE_DELAY_MS);

                    rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else if (msg.what == WHAT_UPDATE_PAUSE_TEXT) {//更新暂停按钮文字
                updatePauseText();
            } else if (msg.what == WHAT_SHOW_LOCK_SCREEN) {//显示锁屏画面
                // Passes the program on to the lock-screen activity and opens it with no
                // transition.
                putExtraData("003", program);

                openActivity(WorkLockScreenActivity.class);
                overridePendingTransition(0, 0);
            } else if (msg.what == WHAT_REFRESH_NOTIFICATION) {//刷新通知栏
                refreshNotification();
            } else if (msg.what == WHAT_TIME_OVER) {//计时结束提示
                showTimeOverNotification();
            } else if (msg.what == WHAT_ACQUIRE_WAKE_LOCK) {//点亮屏幕，5秒后释放
                acquireWakeLock();
                handler.sendEmptyMessageDelayed(WHAT_RELEASE_WAKE_LOCK, 5000);

            } else if (msg.what == WHAT_RELEASE_WAKE_LOCK) {
                releaseWakeLock();
            }else if(msg.what==WHAT_INIT_MUSIC) {
                // Binds the music service unless the activity is already finishing.
                // onServiceConnected then sets the volumes and starts the noise.
                if (!isFinishing()) {
                    Intent intent = new Intent(WorkActivity.this, MusicService.class);
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
            }else if(msg.what==WHAT_CANCELL_NOTIFICATION) {
                // Cancels only the time-over alert and leaves the ongoing timer notification in
                // place.
                notificationManager.cancel(NOTIFY_TIMEOUT_ID);
            }

        }
    };

}
