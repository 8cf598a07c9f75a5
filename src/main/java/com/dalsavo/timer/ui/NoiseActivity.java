/*
 * Runs the screen where the user mixes white-noise sounds, switches the mixer on or off, sets each
 * sound's volume in a slide-up panel and, on the Google Play channel, unlocks paid sounds through
 * in-app billing. loadData themes the views, builds the list of preset groups and single rings,
 * then binds to MusicService. Once connected, the service gets volumes from the saved selection
 * and refreshState syncs playback with what is paid for. Taps adjust selectedRingIds and the
 * adapter values, and closeActivity saves the mix before finishing.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.IMusicService;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.NoiseAdapter;
import com.dalsavo.timer.adapter.NoiseAdapter.NoiseItem;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Noise;
import com.dalsavo.timer.entity.Ring;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.googleplay.util.IabResult;
import com.dalsavo.timer.googleplay.util.Inventory;
import com.dalsavo.timer.googleplay.util.Purchase;
import com.dalsavo.timer.googleplay.util.SkuLists;
import com.dalsavo.timer.service.MusicService;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.PrefsUtil;
import com.dalsavo.timer.util.SoundUtil;

import java.util.ArrayList;

/**
 * One activity acts as the click, switch, seek bar and list-item listener; onClick and onItemClick
 * tell sources apart by view id.
 */
public class NoiseActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, OnItemClickListener<NoiseItem> {

    private View shadowView;
    private Switch noiseSwitch;

    private View titleLayout;
    private View menuLayout;
    private RecyclerView ringList;
    private View popShadowLayout;
    private View popLayout;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView valueText;
    private TextView skipButton;
    private SeekBar volumeSeekBar;

    private NoiseAdapter adapter;

    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    /**
     * Adapter position of the ring whose volume panel is open; the seek bar, save, cancel and
     * onProgressChanged all act on the ring at this position.
     */
    private int selectedPosition = 0;

    /*******************对应播放方法－开始********************/

    private IMusicService musicService;
    /**
     * Selection read in loadData, kept so closeActivity can restore it when the user leaves with
     * no ring above zero.
     */
    private Noise selectedNoise;
    /**
     * Ids of the rings this screen treats as playing; enableRing and disableRing keep it free of
     * duplicates, and playSelectedRings replays from it.
     */
    private ArrayList<Integer> selectedRingIds = new ArrayList<Integer>();

    /**
     * Bridges to MusicService over AIDL; every playback helper below checks musicService for null,
     * so calls made before connection are skipped.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be wrapped before any service call; everything after this line
            // depends on it.
            musicService = IMusicService.Stub.asInterface(service);
            // 转化
            Logger.logInfo("test", "WorkActivity onServiceConnected()-" + Process.myTid());
            // Rebuilt from the saved selection on each connection, so a reconnect starts from
            // stored state rather than the in-memory list.
            selectedRingIds = new ArrayList<Integer>();
            for (int id : AppSettings.getSelectedNoise().getRids()) {
                selectedRingIds.add(id);
            }

            // Every ring gets a volume: saved rings get their stored 0..100 value scaled to 0..1
            // (say 70 becomes 0.7f), all others 0, so nothing unselected is left audible.
            try {
                // 根据所选的白噪音
                for (Ring ring : AppSettings.getNoiseRings()) {
                    if (selectedRingIds.contains(ring.getId())) {
                        // 所选的白噪音，设置音量
                        musicService.setVolume(ring.getRaw(), AppSettings.getSelectedNoise().getValues().get(ring.getId()) / 100f);
                    } else {
                        // 未选中的白噪音
                        musicService.setVolume(ring.getRaw(), 0F);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Runs only now that the service exists, because refreshState does nothing while
            // musicService is null.
            refreshState();

            // With the mixer switched off, volumes are set but nothing is started.
            if(adapter.isEditable()){
                playSelectedRings();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rebinds unless the activity is finishing, so a lost service is reconnected while the
            // screen is in use.
            Log.d("test", "onServiceDisconnected");
            if (!isFinishing()) {
                Intent service = new Intent(NoiseActivity.this, MusicService.class);
                bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    };

    /*******************对应播放方法－结束********************/


    /********************支付方法-开始*******************/


    private IabHelper billingHelper;

    /**
     * Applies owned purchases to the flags in AppSettings, then notifies the adapter so paid rows
     * redraw.
     */
    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            logMessage("test", "Query inventory finished.");
            if (result.isFailure()) {
                logMessage("test", "Failed to query inventory: " + result);
            } else {
                logMessage("test", "Query inventory was successful.");

                // 0 标识购买成功
                if (inv.hasPurchase("timer.allnoise") && inv.getPurchase("timer.allnoise").getPurchaseState() == 0) {
                    for (String sku : SkuLists.noiseSkus) {
                        AppSettings.setFlag(sku, true);
                    }
                    for (String sku : SkuLists.ringSkus) {
                        AppSettings.setFlag(sku, true);
                    }
                } else {
                    // Each noise sku, then each ring sku, is flagged only when the inventory holds
                    // it with purchase state 0.
                    for (String sku : SkuLists.noiseSkus) {
                        logMessage("test", inv.getPurchase(sku) + ":");
                        logMessage("test", inv.getSkuDetails(sku) + ":");
                        if (inv.hasPurchase(sku) && inv.getPurchase(sku).getPurchaseState() == 0) {
                            AppSettings.setFlag(sku, true);
                        }
                    }

                    // 01-ring购买标识
                    for (String sku : SkuLists.ringSkus) {
                        logMessage("test", inv.getPurchase(sku) + ":");
                        logMessage("test", inv.getSkuDetails(sku) + ":");
                        if (inv.hasPurchase(sku) && inv.getPurchase(sku).getPurchaseState() == 0) {
                            AppSettings.setFlag(sku, true);
                        }
                    }

                    // 02-向下判断是否全部购买完成
                    for (Noise noise : AppSettings.getNoiseGroups()) {
                        if (noise.getPid() != null) {
                            if (AppSettings.getFlag(noise.getPid())) {
                                for (int id : noise.getRids()) {
                                    AppSettings.setFlag(AppSettings.getNoiseRings().get(id - 101).getPid(), true);
                                }
                            } else {
                                boolean isPay = true;
                                for (int id : noise.getRids()) {
                                    if (!AppSettings.getFlag(AppSettings.getNoiseRings().get(id - 101).getPid())) {
                                        isPay = false;
                                        break;
                                    }
                                }
                                if (isPay) {
                                    AppSettings.setFlag(noise.getPid(), true);
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Handles the end of a purchase flow: hides the shadow either way, and on success flags the
     * bought sku and spreads the flag between groups and rings.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            logMessage("test", "Purchase finished: " + result + ", purchase: " + purchase);
            logMessage("test", purchase + "");
            // On failure refreshState runs, so any unpaid ring that is still audible is silenced.
            if (result.isFailure()) {
                logMessage("test", "Error purchasing: " + result);
                setShadowVisible(false);

                refreshState(); // 同时刷新ui
                return;
            }


            logMessage("test", "Purchase successful.");

            setShadowVisible(false);

            // State 0 is the only value treated as bought; other states leave the flags as they
            // are.
            if (purchase.getPurchaseState() == 0) {
                AppSettings.setFlag(purchase.getSku(), true);

                // 向上判断：全部购买后赋标识
                for (Noise noise : AppSettings.getNoiseGroups()) {
                    if (noise.getPid() != null) {
                        if (AppSettings.getFlag(noise.getPid())) {
                            for (int id : noise.getRids()) {
                                AppSettings.setFlag(AppSettings.getNoiseRings().get(id - 101).getPid(), true);
                            }
                        } else {
                            boolean isPay = true;
                            for (int id : noise.getRids()) {
                                if (!AppSettings.getFlag(AppSettings.getNoiseRings().get(id - 101).getPid())) {
                                    isPay = false;
                                    break;
                                }
                            }
                            if (isPay) {
                                AppSettings.setFlag(noise.getPid(), true);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            adapter.notifyDataSetChanged();
            showToast(R.string.thanks);
        }
    };


    /********************支付方法-结束*******************/

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            popShadowLayout.setAlpha(value);
            popLayout.setY(popShadowLayout.getHeight() - (value * popLayout.getHeight()));
        }
    };

    /**
     * Only end matters: once the hide animation finishes, the shadow and panel are removed from
     * layout.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The hide animator is the only one given this listener, so the show animation never
            // hides the panel.
            popShadowLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private Handler handler = new Handler() {

    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_noise;
    }

    @Override
    public void initState() {
    }

    /**
     * Looks up every view the other methods use; it must run before bindListeners and loadData
     * touch these fields.
     */
    @Override
    public void initViews() {
        shadowView = findView(R.id.iv_shadow);

        noiseSwitch = findView(R.id.sw_noise);

        titleLayout = findView(R.id.ly_noise_title);

        menuLayout = findView(R.id.ly_noise_menu);

        ringList = findView(R.id.rcv_noise);

        popShadowLayout = findView(R.id.ly_noise_shadow);

        popLayout = findView(R.id.ly_noise_pop);

        cancelButton = findView(R.id.tv_noise_cancel);

        saveButton = findView(R.id.tv_noise_save);

        valueText = findView(R.id.tv_noise_value);

        skipButton = findView(R.id.tv_noise_skip);

        volumeSeekBar = findView(R.id.sb_noise);
    }

    /**
     * Every click source routes to onClick, so onClick must handle each id registered here.
     */
    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);

        noiseSwitch.setOnCheckedChangeListener(this);

        volumeSeekBar.setOnSeekBarChangeListener(this);

        popShadowLayout.setOnClickListener(this);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        skipButton.setOnClickListener(this);
    }

    /**
     * Sets up billing, theme colors, the adapter and playback in that order; the service binding
     * comes last so onServiceConnected finds the adapter already built.
     */
    @Override
    public void loadData() {

        /********************支付方法-开始*******************/

        if (GApplication.getChannel().equals("GooglePlay")) {
            setupBilling();
        }

        /********************支付方法-结束*******************/

        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());

        // The first state is unchecked and the second checked; each color array is read in the
        // same order, so the track is gray when off and the status-bar color when on.
        int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int[] thumbColors = {ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor()), ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())};
        int[] trackColors = {Color.GRAY, ContextCompat.getColor(this, ThemeManager.getCurrentStatusBarColor())};

        Drawable drawable = DrawableCompat.wrap(noiseSwitch.getThumbDrawable());
        DrawableCompat.setTintList(drawable, new ColorStateList(states, thumbColors));

        drawable = DrawableCompat.wrap(noiseSwitch.getTrackDrawable());
        DrawableCompat.setTintList(drawable, new ColorStateList(states, trackColors));

        volumeSeekBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));
        volumeSeekBar.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(this, ThemeManager.getCurrentPrimaryColor())));
        // Progress runs 0..100 so that dividing by 100F gives the 0..1 volume the service is
        // given.
        volumeSeekBar.setMax(100);

        // 这个加载值
        int[] values = new int[AppSettings.getNoiseRings().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
        selectedNoise = AppSettings.getSelectedNoise();
        for (int id : selectedNoise.getRids()) {
            values[id - 101] = AppSettings.getSelectedNoise().getValues().get(id);
        }

        adapter = new NoiseAdapter(context, values);

        ArrayList<NoiseItem> items = new ArrayList<NoiseAdapter.NoiseItem>();
        NoiseItem defItem = null;
        // The list has the preset groups first, then one empty item as a divider, then every ring.
        // With G groups, rings start at position G + 1, which the loops below rely on.
        for (Noise noise : AppSettings.getNoiseGroups()) {
            defItem = new NoiseItem();
            defItem.noise = noise;

            items.add(defItem);
        }
        items.add(new NoiseItem()); // 添加一个占位，分割noise和ring
        NoiseItem item = null;
        for (Ring ring : AppSettings.getNoiseRings()) {
            item = new NoiseItem();
            item.ring = ring;

            items.add(item);
        }

        adapter.setItems(items);
        adapter.setOnItemClickListener(this);

        ringList.setLayoutManager(new LinearLayoutManager(context));

        adapter.refreshSelection();

        // The mixer's on or off state is kept in preferences and is on when nothing was saved.
        adapter.setEditable(PrefsUtil.getBooleanWithDefault(context, "027", true)); // 默认开启
        ringList.setAdapter(adapter);

        // An off mixer hides the list with alpha 0 rather than removing it, so fadeInList can
        // bring it back.
        if (adapter.isEditable()) {
            noiseSwitch.setChecked(true);
            ringList.setAlpha(1);
        } else {
            noiseSwitch.setChecked(false);
            ringList.setAlpha(0);
        }
        // 最后处理音效
        SoundUtil.loadSounds(this, new int[]{R.raw.button_click});

        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Creates the billing helper and, once setup reports back, queries the inventory for every
     * noise and ring sku so inventoryListener can set the paid flags.
     */
    private void setupBilling() {
        billingHelper = new IabHelper(NoiseActivity.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // setup
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged.
                if (!result.isSuccess()) {
                    Logger.logInfo("test", "1 Problem setting up In-app Billing: " + result);
                }
                // billingHelper can be null here if the field was cleared before this callback
                // arrived.
                if (billingHelper == null) {
                    return;
                }

                try {
                    // 获取购买情况
                    ArrayList<String> additionalSkuList = new ArrayList<String>();
                    additionalSkuList.addAll(SkuLists.noiseSkus);
                    additionalSkuList.addAll(SkuLists.ringSkus);
                    // Only one async billing call may run at once; a second is refused with
                    // IabAsyncInProgressException, which is logged.
                    billingHelper.queryInventoryAsync(true, additionalSkuList, null, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    logMessage("test", "Error querying inventory. Another async operation in progress.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initExtras() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding first makes isFinishing true by the time onServiceDisconnected could run, so
        // it does not rebind.
        unbindService(serviceConnection);
    }

    /*******************对应播放方法－开始********************/

    private void pauseAll() {
        if (musicService != null) {
            try {
                musicService.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopRing(int raw) {
        if (musicService != null) {
            try {
                musicService.setRepeatMode(raw);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the ring id once and hands the volume to the service; this does not start playback, so
     * callers follow it with playRing or playSelectedRings.
     */
    private void enableRing(int ringId, float percent) {
        int raw = Noise.getRing(ringId).getRaw();
        if (!selectedRingIds.contains(ringId)) {
            selectedRingIds.add(ringId);
        }
        setRingVolume(raw, percent);
    }

    /**
     * Removes the boxed id, since remove(int) would remove by index instead of by value.
     */
    private void disableRing(int ringId) {
        int raw = Noise.getRing(ringId).getRaw();
        if (selectedRingIds.contains(ringId)) {
            selectedRingIds.remove(new Integer(ringId));
        }
        stopRing(raw);
    }

    /**
     * Walks selectedRingIds and calls playRing on each ring's raw resource; it plays nothing when
     * the list is empty.
     */
    private void playSelectedRings(){
        for (int ringId : selectedRingIds) {
            int raw = Noise.getRing(ringId).getRaw();
            playRing(raw);
        }
    }

    private void playRing(int raw) {
        if (musicService != null) {
            try {
                musicService.seekTo(raw);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void setRingVolume(int raw, float percent) {
        if (musicService != null) {
            try {
                musicService.fadeVolume(raw,percent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when there is no service or the call fails; refreshState reads 0 as nothing
     * playing and starts the default mix.
     */
    private int getPlayState() {
        int state = 0;
        if (musicService != null) {
            try {
                state = musicService.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /*******************对应播放方法－结束********************/


    @Override
    public void onClick(View v) {
        // The click sound plays for every click, before the switch on view id.
        SoundUtil.playSound(R.raw.button_click);
        switch (v.getId()) {
            case R.id.ly_noise_menu:
                closeActivity();
                break;
            // Dismissing the panel by shadow, cancel or skip restores the stored adapter value,
            // undoing the volume changes onProgressChanged made while dragging.
            case R.id.ly_noise_shadow:
            case R.id.tv_noise_cancel:
            case R.id.tv_noise_skip:
                setRingVolume(adapter.getItems().get(selectedPosition).ring.getRaw(),adapter.getNoiseValue(selectedPosition)/100F);
                hideVolumePanel();
                break;
            // Save has three cases. A ring already on with progress above 0 only changes volume. A
            // ring at 0 with progress above 0 is enabled and started. Progress 0 disables the
            // ring. The adapter value is stored afterwards, so the tests see the old value.
            case R.id.tv_noise_save:
                if (adapter.getNoiseValue(selectedPosition) > 0 && volumeSeekBar.getProgress() > 0) {
                    setRingVolume(adapter.getItems().get(selectedPosition).ring.getRaw(), volumeSeekBar.getProgress() / 100F);
                } else if (adapter.getNoiseValue(selectedPosition) <= 0 && volumeSeekBar.getProgress() > 0) {
                    enableRing(adapter.getItems().get(selectedPosition).ring.getId(), volumeSeekBar.getProgress() / 100F);
                    playRing(adapter.getItems().get(selectedPosition).ring.getRaw());
                } else {
                    disableRing(adapter.getItems().get(selectedPosition).ring.getId());
                }
                adapter.setNoiseValue(selectedPosition, volumeSeekBar.getProgress());
                adapter.refreshSelection();
                hideVolumePanel();
                break;
        }
    }

    /**
     * The animator is built once and reused. The shadow starts transparent and the panel below
     * view before it animates up over 250 ms.
     */
    private void showVolumePanel() {
        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(0, 1).setDuration(250);
            showAnimator.setInterpolator(new AccelerateInterpolator());
            showAnimator.addUpdateListener(animatorUpdateListener);
        }

        // Alpha and position are reset before start, so the first frame does not show the panel in
        // its last place.
        popShadowLayout.setAlpha(0);
        popShadowLayout.setVisibility(View.VISIBLE);
        popLayout.setY(popShadowLayout.getHeight());
        volumeSeekBar.setFocusable(true);
        volumeSeekBar.setFocusableInTouchMode(true);
        volumeSeekBar.requestFocus();

        showAnimator.start();
    }

    /**
     * Plays the same update listener from 1 down to 0; its end listener then sets the shadow to
     * GONE.
     */
    private void hideVolumePanel() {
        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(1, 0).setDuration(250);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(animatorUpdateListener);

            hideAnimator.addListener(animatorListener);
        }

        hideAnimator.start();
    }

    /**
     * Does nothing while the mixer is off. Taps on a preset row, on a ring's checkbox row, or on
     * any other part of a ring row each take their own branch.
     */
    @Override
    public void onItemClick(View view, NoiseItem object, int position) {
        if (adapter.isEditable()) {
        if (view.getId() == R.id.rb_item_noisedef || view.getId() == R.id.ly_item_noisedef) {
            // 预设
                if (position != adapter.getSelectedIndex()) {
                    //播放之前暂停所有的播放
                    pauseAll();

                    adapter.toggleNoise(position);
                    for (int i = AppSettings.getNoiseGroups().size() + 1; i < adapter.getItems().size(); i++) {
                        int value = adapter.getNoiseValue(i);
                        if (value > 0) {
                            enableRing(adapter.getItems().get(i).ring.getId(), value / 100F);
                            playRing(adapter.getItems().get(i).ring.getRaw());
                        }
                    }
                }
                //弹出付费页面
                if(!AppSettings.getFlag(object.noise.getPid())) {
                    DialogUtil.startDialogActivity(this, 2);
                }
            } else if(view.getId() == R.id.cb_item_noise || view.getId() == R.id.ly_item_noise){
                // 点击选中时，调整白噪音值，加入或者移除所选音效
                // 是否达到限制播放数量-最大五个
                int selectedNum = 0;
                for (int i = AppSettings.getNoiseGroups().size() + 1; i < adapter.getItems().size(); i++) {
                    int value = adapter.getNoiseValue(i);
                    if (value > 0) {
                        selectedNum++;
                    }
                }
                // 超过5个播放时提示
                if (selectedNum >= 5 && adapter.getNoiseValue(position) <= 0) {
                    showToast(R.string.onlyfive);
                    adapter.setNoiseValue(position, 0);
                    adapter.refreshSelection();
                } else {
                    if (adapter.getNoiseValue(position) <= 0) {
                        // 0 or 不存在
                        selectedPosition = position;
                        volumeSeekBar.setProgress(50);
                        // The panel opens only for paid rings, but the ring is still enabled at
                        // 0.5 and played for a preview.
                        if (AppSettings.getFlag(object.ring.getPid())){ // 付费情况下才弹出音量界面
                            showVolumePanel(); // Edit
                        }
                        enableRing(object.ring.getId(), 50 / 100F);
                        playRing(object.ring.getRaw());// 播放
                    } else {
                        // >0
                        disableRing(object.ring.getId());
                    }

                    // toggleNoise runs after the play calls; the 0 check above read the value
                    // before the toggle.
                    adapter.toggleNoise(position);
                    adapter.refreshSelection();

                    // 弹出付费页面
                    if (!AppSettings.getFlag(object.ring.getPid())) {
                        DialogUtil.startDialogActivity(this, 2);
                    }
                }
            }else {
                // Any other tap on a ring row opens the panel at the ring's current value and
                // moves the label to match.
                selectedPosition = position;
                volumeSeekBar.setProgress(adapter.getNoiseValue(position));
                updateVolumeLabel(adapter.getNoiseValue(position));
                showVolumePanel();
                //弹出付费页面
                if (!AppSettings.getFlag(object.ring.getPid())) {
                    DialogUtil.startDialogActivity(this, 2);
                }
            }
        }
    }

    /**
     * Runs again on return from the payment dialog or the billing screen, so purchases or their
     * absence show at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        /***********支付刷新-开始**********/
        refreshState();
		/***********支付刷新-结束**********/

    }

    /**
     * 同步更新ui与播放
     *
     */
    private void refreshState() {
        // Without a bound service this does nothing; onServiceConnected calls it again once bound.
        if (musicService != null) {
            // 未购买的音效停止播放
            for (int i = AppSettings.getNoiseGroups().size() + 3; i < adapter.getItems().size(); i++) {
                if (adapter.getNoiseValue(i) > 0 && !AppSettings.getFlag(adapter.getItems().get(i).ring.getPid())) {
                    adapter.setNoiseValue(i, 0);
                    disableRing(adapter.getItems().get(i).ring.getId());
                }
            }

            int state = getPlayState();
            // When the service reports state 0, the first two rings are set to 70 and 30 in the
            // adapter and the service, then everything selected is played.
            if (state == 0) {
                //第一步设置默认展现ui
                adapter.setNoiseValue(AppSettings.getNoiseGroups().size() + 1,70);
                adapter.setNoiseValue(AppSettings.getNoiseGroups().size() + 2,30);
                //第二步播放
                enableRing(adapter.getItems().get(AppSettings.getNoiseGroups().size() + 1).ring.getId(),70/100F);
                enableRing(adapter.getItems().get(AppSettings.getNoiseGroups().size() + 2).ring.getId(),30/100F);
                playSelectedRings();
            }

            adapter.refreshSelection();
        }
    }

    /**
     * Saves the rings above zero, with their values, as a new selection under id -1 with a null
     * pid. If none are above zero, the selection from loadData is saved again.
     */
    @Override
    public void closeActivity() {
        Noise noise = new Noise(-1, null);
        for (int i = AppSettings.getNoiseGroups().size() + 1; i < adapter.getItems().size(); i++) {
            int value = adapter.getNoiseValue(i);
            if (value > 0) {
                noise.getRids().add(adapter.getItems().get(i).ring.getId());
                noise.getValues().put(adapter.getItems().get(i).ring.getId(), value);
            }
        }
        if(noise.getRids().size()!=0) {
            AppSettings.setSelectedNoise(noise);
        }else{
            //当为0时候，使用之前的数据
            AppSettings.setSelectedNoise(selectedNoise);
        }
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Does nothing while the switch has zero width, as before its first layout, so the
        // preference, adapter and playback are left unchanged then.
        if(noiseSwitch.getWidth()!=0) {
            PrefsUtil.putBoolean(context, "027", isChecked);
            adapter.setEditable(isChecked);
            adapter.notifyDataSetChanged();

            // Turning on replays selectedRingIds and fades the list in; turning off calls pauseAll
            // and fades it out, and selectedRingIds is kept for the next switch-on.
            if (isChecked) {
                playSelectedRings();

                fadeInList();
            } else {
                pauseAll();

                fadeOutList();
            }
        }
    }

    /**
     * Both fade animators are built once on first use and animate the list's alpha over 250 ms.
     */
    private void fadeInList() {
        if (fadeInAnimator == null) {
            fadeInAnimator = ObjectAnimator.ofFloat(ringList, "alpha", 0, 1).setDuration(250);
        }

        fadeInAnimator.start();
    }

    private void fadeOutList() {
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ObjectAnimator.ofFloat(ringList, "alpha", 1, 0).setDuration(250);
        }

        fadeOutAnimator.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//progress:0~100
        // The adapter null check covers progress changes that arrive before loadData has built it.
        // Every change, user or programmatic, sets the selected ring's volume live.
        if (adapter != null) {
            setRingVolume(adapter.getItems().get(selectedPosition).ring.getRaw(),progress/100F); // 设置音量
            updateVolumeLabel(progress);
        }
    }

    /**
     * Centers the label over the thumb. With paddingStart 20, paddingEnd 20 and width 520, the
     * track is 480 wide, so progress 50 gives 20 + 240 = 260, minus half the margin dimension. The
     * integer division drops any fraction.
     */
    private void updateVolumeLabel(int progress){
        valueText.setText("" + progress);
        valueText.setX((volumeSeekBar.getPaddingStart()) + (volumeSeekBar.getWidth() - volumeSeekBar.getPaddingStart() - volumeSeekBar.getPaddingEnd()) * progress / 100 - getResources().getDimensionPixelSize(R.dimen.dp_view_margin_large) / 2);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /*****************支付方法-开始******************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the billing helper only when billing was set up.
        if (billingHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                logMessage("test", "onActivityResult handled by IABUtil.");
            }
        }

    }

    /*****************支付方法-结束******************/

    private void setShadowVisible(boolean visible) {
        shadowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
