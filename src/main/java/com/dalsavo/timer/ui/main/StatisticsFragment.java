/*
 * Shows the history screen as one list row per project, grouped from the histories cached in
 * AppSettings. refreshData calls loadHistory, which asks HistoryDao for records, puts those not
 * yet cached at the front, and calls refreshList only when the newest cached id differs from the
 * last one seen. Swiping a row's delete removes the group from the list and the cache, marks its
 * records completed and schedules message 1. That message's broadcast comes back through
 * handleIntent to regroup the list, and the snackbar's undo restores everything. onShow registers
 * the delete and sync receivers, and onDestroy unregisters them.
 */
package com.dalsavo.timer.ui.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.adapter.StatisticsAdapter;
import com.dalsavo.timer.animator.HistoryItemAnimator;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.HistoryTag;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.reciever.DeleteHistoryReceiver;
import com.dalsavo.timer.reciever.IntentHandler;
import com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver;
import com.dalsavo.timer.ui.AchievementActivity;
import com.dalsavo.timer.ui.StaticsProgramActivity;
import com.dalsavo.timer.widget.MyTwinklingRefreshLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenu;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuRecyclerView;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeMenuStateListener;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuCreator;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * 历史界面
 */
public class StatisticsFragment extends MainBaseFragment implements View.OnClickListener, OnItemClickListener<HistoryTag>, IntentHandler, SwipeMenuStateListener {

    private SwipeMenuRecyclerView recyclerView;
    private StatisticsAdapter tagAdapter;
    private View emptyLayout, emptyImage;
    private MyTwinklingRefreshLayout refreshLayout;
    /**
     * Each row's right menu gets two items with transparent backgrounds and full row height: the
     * delete icon, one item-height wide, and a second image filling the rest of the shorter screen
     * side, so together they span that side.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            rightMenu.addMenuItem(new SwipeMenuItem(GApplication.appContext).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent))
                    .setImage(R.mipmap.ic_delitem).setWidth(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_item_height)).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));

            rightMenu.addMenuItem(new SwipeMenuItem(GApplication.appContext).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent))
                    .setImage(R.mipmap.i).setWidth(DisplayUtil.getMinScreenSide(getActivity()) - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_item_height)).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };
    private DeleteHistoryReceiver deleteReceiver;
    private LoginAndSyncDataCompleteReceiver syncReceiver;
    /**
     * Adapter position of the last removed group. Undo reinserts the group here, so a later delete
     * overwrites it.
     */
    private int deletedPosition;
    private Snackbar undoSnackbar;
    /**
     * Id of the newest cached history when the list was last rebuilt, with 0 for none; loadHistory
     * rebuilds only when the newest id differs from this.
     */
    private long lastHistoryId = 0;
    /**
     * Message 1 sends the delete broadcast, which rebuilds the grouped list here and redraws the
     * analysis page. It is sent delayed so the item animations can finish, and removeMessages(1)
     * cancels a pending one.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            logMessage("test", "handwhat:" + msg.what);
            switch (msg.what) {
                case 1:
                    LocalBroadcastManager.getInstance(GApplication.appContext).sendBroadcast(
                            new Intent(DeleteHistoryReceiver.class.getName()));
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_statics;
    }

    @Override
    public void bindViews() {
        emptyLayout = findView(R.id.ly_main_nullitem);
        emptyImage = findView(R.id.iv_main_nullitem);
        refreshLayout = findView(R.id.tlrly);
        recyclerView = findView(R.id.rcv);
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void initContent(LayoutInflater inflater) {
        rootView.setBackgroundResource(R.color.transparent);
        // The empty image is two thirds of the shorter screen side wide and keeps a 760:633
        // width-to-height ratio. For a 1080 px side that gives 720 px wide and 720*633/760 = 599
        // px high after integer division.
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(DisplayUtil.getMinScreenSide(getActivity()) * 2 / 3, DisplayUtil.getMinScreenSide(getActivity()) * 2 / 3 * 633 / 760);
        emptyImage.setLayoutParams(emptyParams);
        SoundUtil.loadSounds(getActivity(), new int[]{R.raw.button_click, R.raw.delete});
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        // The drawer's right title button is given the achievement icon and sends taps to this
        // fragment's onClick; the casts need the host activity to be a DrawerActivity.
        super.onResume();
        ((DrawerActivity) getActivity()).setRightClickListener(this);
        ((DrawerActivity) getActivity()).setTitleRightIcon(R.mipmap.ic_achievement);
        ((DrawerActivity) getActivity()).setTitle(getString(R.string.menu_statics));
    }

    @Override
    public void onShow() {
        // Each receiver is built with this fragment as its IntentHandler, and handleIntent
        // separates them by action.
        deleteReceiver = new DeleteHistoryReceiver(this);
        registerReceiver(deleteReceiver);
        syncReceiver = new LoginAndSyncDataCompleteReceiver(this);
        registerReceiver(syncReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deleteReceiver);
        unregisterReceiver(syncReceiver);
    }


    private void setupRecyclerView() {
        // The adapter reports row taps to onItemClick and swipe-menu changes to
        // onMenuStateChanged. Add, remove and move animations take 250 ms with no delay, and
        // change animations are off, so the range refresh after a delete rebinds rows without
        // animating them.
        refreshLayout.setPureScrollModeOn(true);

        tagAdapter = new StatisticsAdapter(GApplication.appContext);
        tagAdapter.setOnItemClickListener(this);
        tagAdapter.setSwipeMenuStateListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(GApplication.appContext));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tagAdapter);
        HistoryItemAnimator itemAnimator = new HistoryItemAnimator();
        itemAnimator.setAddDuration(250L);
        itemAnimator.setRemoveDuration(250L);
        itemAnimator.setMoveDuration(250L);
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setDelay(0);
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public void refreshData() {
        loadHistory();
    }

    private void loadHistory() {

        logMessage("test", "FragmentStatics onresume addlist:" + AppSettings.getHistories().size() + ":" + lastHistoryId);
        // Passes the id of the first cached history, or 0 when the cache is empty, to the DAO.
        // Returned records that the cache does not already contain (by equals) are inserted at the
        // front in the order returned. The list is rebuilt when the cache is empty or its first id
        // differs from lastHistoryId. For example, with lastHistoryId 42 and a new record 43 now
        // first, it becomes 43 and refreshList runs; a load that adds nothing keeps 42 and skips
        // the rebuild.
        new HistoryDao().loadHistories(AppSettings.getHistories().size() == 0 ? 0 : AppSettings.getHistories().get(0).getId(), new ResultCallback<ArrayList<History>>() {
            @Override
            public void onResult(int code, ArrayList<History> data) {
                logMessage("test", "FragmentStatics addlist findAll:" + data.size());
                ArrayList<History> addlist = new ArrayList<>();
                for (History h : data) {
                    if (!AppSettings.getHistories().contains(h)) {
                        addlist.add(h);
                    }
                }
                AppSettings.getHistories().addAll(0, addlist);
                Logger.logInfo("test", "FragmentStatics history size:" + AppSettings.getHistories().size());
                if (AppSettings.getHistories().size() == 0 || (AppSettings.getHistories().size() > 0 && AppSettings.getHistories().get(0).getId() != lastHistoryId)) {
                    if (AppSettings.getHistories().size() == 0)
                        lastHistoryId = 0;
                    else lastHistoryId = AppSettings.getHistories().get(0).getId();
                    refreshList();
                }
            }
        });
    }

    /**
     * Groups the cached histories into one tag per project and sums each tag's time in seconds.
     * With no histories the list is emptied and only the empty view is shown.
     */
    private void refreshList() {
        if (AppSettings.getHistories().size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            tagAdapter.getItems().clear();
            tagAdapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.GONE);

            Calendar cal = Calendar.getInstance();

            logMessage("test", "refreshList:" + tagAdapter.getItems().size());

            // The groups are rebuilt from scratch on every call, so the adapter list always
            // mirrors the current cache.
            tagAdapter.getItems().clear();

            for (History h : AppSettings.getHistories()) {

                HistoryTag tag = null;

                for (HistoryTag t : tagAdapter.getItems()) {

                    // A history joins an existing group only when both its project name and its
                    // project id match; the same name with another id gets a group of its own. A
                    // null project name here would throw.
                    if (t != null && h.getP_name().equals(t.getPname()) && h.getP_id() == t.getPid()) {
                        tag = t;
                        break;
                    }
                }

                if (tag == null) {
                    tag = new HistoryTag();
                    tag.setPid(h.getP_id());
                    tag.setPname(h.getP_name());
                    tagAdapter.getItems().add(tag);
                }
                tag.getHistories().add(h);
                // Each record adds work_time / 1000 to its group, so a record of 90000 adds 90.
                tag.setTime(tag.getTime() + (h.getWork_time() / 1000));

            }

            // Sorting uses HistoryTag's natural order, so groups do not keep the order in which
            // they were first met.
            Collections.sort(tagAdapter.getItems());

            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap on the title button drops a pending undo, and the deletion already made stays.
        if (undoSnackbar != null) {
            undoSnackbar.dismiss();
            undoSnackbar = null;
        }
        switch (v.getId()) {
            case R.id.iv_drawer_title_op:
                openActivity(AchievementActivity.class);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_null);
                break;
        }
    }


    @Override
    public void onItemClick(View v, final HistoryTag tag, int position) {
        // The tapped group is stored under this key before the project screen opens.
        putCache("040", tag);
        openActivity(StaticsProgramActivity.class);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_null);
        SoundUtil.playSound(R.raw.button_click);
    }

    @Override
    public void handleIntent(Intent intent) {
        logMessage("test", "r:" + intent.getAction());
        // The actions compared here are the receivers' class names, the same string message 1
        // sends. A delete broadcast only regroups the cache. A sync broadcast clears lastHistoryId
        // and reloads, so the list is rebuilt even when the newest id is unchanged.
        if (intent.getAction().equals("com.dalsavo.timer.reciever.DeleteHistoryReceiver")) {
            refreshList();
        } else if (intent.getAction().equals("com.dalsavo.timer.reciever.LoginAndSyncDataCompleteReceiver")) {
            lastHistoryId = 0;
            loadHistory();
        }
    }

    @Override
    public void onMenuStateChanged(final SwipeMenuLayout menuLayout, int position, int type) {
        // Only type -1 acts. A pending message 1 is cancelled first, so several quick deletes lead
        // to a single broadcast after the last one.
        if (type == -1) {
            //删除操作
            handler.removeMessages(1);
            final HistoryTag tag = tagAdapter.getItems().get(position);
            deletedPosition = position;
            tagAdapter.getItems().remove(deletedPosition);
            // The group leaves the adapter at once with a remove animation, and the range refresh
            // rebinds the remaining rows so their positions match again.
            tagAdapter.notifyItemRemoved(deletedPosition);
            tagAdapter.notifyItemRangeChanged(0, tagAdapter.getItems().size());
            HistoryDao dao = new HistoryDao();
            // Each record of the group gets status 1, is passed to markCompleted with no callback
            // and is dropped from the cache. The later broadcast's refreshList works from this
            // reduced cache.
            for (History h : tag.getHistories()) {
                h.setStatus(1);
                dao.markCompleted(h, null);
                AppSettings.removeHistory(h);
                logMessage("test", "del" + h.getP_name() + ":" + h.getId());
            }
            SoundUtil.playSound(R.raw.delete);
            // The swipe menu closes 300 ms after the delete, and the broadcast follows at 800 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuLayout.smoothCloseMenu(0);
                }
            }, 300);
            handler.sendEmptyMessageDelayed(1, 800);
            // The undo action text uses the theme's level-4 colour.
            undoSnackbar = Snackbar.make(rootView, R.string.deletethetask, Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(getActivity(), ThemeManager.getCurrentLevelColor(4))).setAction(R.string.undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo cancels any pending broadcast and hides the empty view, since the list
                    // is no longer empty. It puts the group back at its old position and sets each
                    // record back to status 0 through markPending. Each record returns to the
                    // cache, and the broadcast is scheduled again at 600 ms so the list is
                    // regrouped from the restored cache.
                    handler.removeMessages(1);
                    emptyLayout.setVisibility(View.GONE);
                    tagAdapter.getItems().add(deletedPosition, tag);
                    tagAdapter.notifyItemInserted(deletedPosition);
                    HistoryDao dao = new HistoryDao();
                    for (History h : tag.getHistories()) {
                        h.setStatus(0);
                        dao.markPending(h, null);
                        AppSettings.addHistory(h);
                    }
                    handler.sendEmptyMessageDelayed(1, 600);
                }
            });
            undoSnackbar.show();
        }
    }
}
