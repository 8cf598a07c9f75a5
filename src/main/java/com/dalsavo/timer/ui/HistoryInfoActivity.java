/*
 * Shows a list of History records passed in as extras, lets the user edit each record's remark in
 * an overlay, and lets them swipe an item away with an undo option. loadData fills the adapter
 * from the list read in initState, so it depends on initState having run first. A remark is saved
 * from either the Complete button or the keyboard's Done action, and both act on selectedHistory,
 * which an item click sets. A delete removes the row, marks the record completed through
 * HistoryDao and drops it from AppSettings, and the Snackbar's undo reverses each step. After
 * every delete or undo, a delayed message on the handler redraws the whole list.
 */
package com.dalsavo.timer.ui;

import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.HistoryInfoAdapter;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.animator.HistoryItemAnimator;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.KeyboardAdjuster;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.MyTwinklingRefreshLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenu;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuCreator;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuItem;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuRecyclerView;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeMenuStateListener;

import java.util.ArrayList;

public class HistoryInfoActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener, OnItemClickListener<History>,SwipeMenuStateListener {

    private View titleLayout;
    private TextView timeText;
    private TextView titleText;

    private MyTwinklingRefreshLayout refreshLayout;
    private SwipeMenuRecyclerView recyclerView;
    private HistoryInfoAdapter adapter;
    private View ringMenuLayout;
    private View remarkLayout;
    private EditText remarkEdit;
    private TextView remarkCancel;
    private TextView remarkComplete;
    private ImageView remarkLine;

    /**
     * The list read from the extras. It is handed to the adapter in loadData, and updateTotalTime
     * sums adapter.getItems() rather than this field.
     */
    private ArrayList<History> histories;
    private String title;

    private Snackbar snackbar;
    /**
     * Set on each delete and read later by the Snackbar's undo action to put the item back at that
     * index.
     */
    private int deletedPosition;

    /**
     * The item whose remark is being edited. It is null until the first item click, and both save
     * paths skip saving while it is null.
     */
    private History selectedHistory;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_historyinfo;
    }

    @Override
    public void initState() {
        // The casts are unchecked, so the extras must hold an ArrayList of History under one key
        // and a String under the other.
        histories= (ArrayList<History>) getExtraData("024");
        title= (String) getExtraData("039");
    }

    @Override
    public void initViews() {
        titleLayout=findView(R.id.ly_historyinfo_title);
        ringMenuLayout=findView(R.id.ly_ring_menu);

        titleText=findView(R.id.tv_historyinfo_title);
        timeText=findView(R.id.tv_historyinfo_time);

        refreshLayout=findView(R.id.tlrly_history);
        recyclerView=findView(R.id.rcv_history);

        remarkLayout=findView(R.id.ly_remark);
        remarkEdit=findView(R.id.ed_remark);
        remarkLine=findView(R.id.iv_remark_line);
        remarkCancel=findView(R.id.tv_remark_cancel);
        remarkComplete=findView(R.id.tv_remark_complete);
    }

    @Override
    public void bindListeners() {
        ringMenuLayout.setOnClickListener(this);

        remarkLayout.setOnClickListener(remarkClickListener);
        remarkCancel.setOnClickListener(remarkClickListener);
        remarkComplete.setOnClickListener(remarkClickListener);
        remarkEdit.setOnEditorActionListener(this);
    }

    /**
     * Only the three views bound in bindListeners reach this listener. Tapping the overlay
     * background or Cancel closes it without saving, so the else branch runs only for Complete.
     */
    private View.OnClickListener remarkClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.ly_remark ||
                    v.getId() == R.id.tv_remark_cancel){

                remarkLayout.setVisibility(View.GONE);
                hideKeyboard();

            }else{
                String remark = "";

                if(v.getId() == R.id.tv_remark_complete)
                    remark = getTextString(remarkEdit);

                // With no selected item nothing is saved and the overlay stays open.
                if(selectedHistory != null){
                    selectedHistory.setRemark(remark);
                    new HistoryDao().updateRemark(selectedHistory.getId()+"",selectedHistory.getRemark(),null);
                    // A full redraw shows the changed remark in its row.
                    adapter.notifyDataSetChanged();

                    remarkLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        }
    };


    @Override
    public void loadData() {
        KeyboardAdjuster.attachTo(this, R.id.ly_remark);
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());

        refreshLayout.setPureScrollModeOn(true);

        adapter=new HistoryInfoAdapter(context);
        adapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setHasFixedSize(true);
        // All three timings are 250 ms. Change animations are off, so the rebinds from
        // notifyItemRangeChanged and notifyDataSetChanged do not crossfade rows.
        HistoryItemAnimator itemAnimator = new HistoryItemAnimator();
        itemAnimator.setAddDuration(250L);
        itemAnimator.setRemoveDuration(250L);
        itemAnimator.setMoveDuration(250L);
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setDelay(0);
        recyclerView.setItemAnimator(itemAnimator);

        adapter.setSwipeMenuStateListener(this);
        recyclerView.setAdapter(adapter);

        titleText.setText(title);

        // Both sounds are loaded up front; the delete sound is played in onMenuStateChanged.
        SoundUtil.loadSounds(this, new int[]{
                R.raw.button_click, R.raw.delete
        });

        adapter.setItems(histories);
        adapter.notifyDataSetChanged();

        updateTotalTime();
    }

    /**
     * Sums getWork_time over the adapter's items as milliseconds, and integer division drops any
     * part second. Example: 5,400,000 ms is 5400 s, which is at least 3600, so it shows "1.5 h".
     * 90,000 ms is 90 s and shows "1.5 m". 59,999 ms is 59 s and shows "59 s". An empty list shows
     * "0 s". String.format uses the default locale, so the decimal separator can be a comma.
     */
    private void updateTotalTime(){
        long totalTime=0;
        ArrayList<History> histories=(ArrayList<History>) adapter.getItems();

        for(History history: histories){
            totalTime+=history.getWork_time();
        }

        long second=totalTime/1000;

        if(second>=3600){
            timeText.setText(String.format("%.1f h", second / 3600.0F));
        }else if(second<3600&&second>=60){
            timeText.setText(String.format("%.1f m", second / 60.0F));
        }else{
            timeText.setText(String.format( "%d s",  second));
        }



    }
    /**
     * 右侧的侧滑菜单。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Menu items are added only when the position argument equals 1. For any other value
            // both menus stay empty.
            if (position == 1) {
                // The first item is as wide as the dp_item_height dimension and fills the row's
                // height.
                rightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackgroundColor(getResources().getColor(R.color.transparent))
                        .setImage(R.mipmap.ic_delitem)
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));

                // This width is the shorter screen side minus the first item's width, so the two
                // items together span that side.
                rightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackgroundColor(getResources().getColor(R.color.transparent))
                        .setImage(R.mipmap.i)
                        .setWidth(DisplayUtil.getMinScreenSide(HistoryInfoActivity.this)-getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    };

    @Override
    public void initExtras() {

    }

    /**
     * Only ringMenuLayout is bound to this listener, so any click on it closes the screen.
     */
    @Override
    public void onClick(View view) {
        closeActivity();
    }

    /**
     * The Complete label and the underline take the colour for the item's p_level, and the edit
     * box is pre-filled with its current remark. The overlay appears and takes focus 350 ms after
     * the keyboard is toggled. selectedHistory is set at once, so a Done press before then still
     * targets this item.
     */
    @Override
    public void onItemClick(View view, History history, int position) {
        remarkComplete.setTextColor(ContextCompat.getColor(context, ThemeManager.getCurrentLevelColor(history.getP_level())));
        remarkLine.setBackgroundColor(ContextCompat.getColor(context, ThemeManager.getCurrentLevelColor(history.getP_level())));
        remarkEdit.setText(history.getRemark());
        toggleKeyboard();
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkEdit.requestFocus();
                remarkEdit.setFocusable(true);
                remarkEdit.setFocusableInTouchMode(true);
            }
        }, 350);

        selectedHistory = history;

    }

    @Override
    public void closeActivity() {
        // overridePendingTransition is called right after finish so these animations replace the
        // default exit transition.
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    /**
     * Only direction -1 is treated as a delete; any other direction does nothing beyond the log
     * line.
     */
    @Override
    public void onMenuStateChanged(final SwipeMenuLayout menuLayout, final int position, int direction) {
        logMessage("test","position:"+position+" dir:"+direction);
        if(direction==-1) {

            // Drops a refresh still queued from an earlier delete or undo, so a single refresh
            // runs 600 ms after this change.
            handler.removeMessages(0);

            final History history = adapter.getItems().get(position);
            deletedPosition = position;
            adapter.getItems().remove(deletedPosition);
            adapter.notifyItemRemoved(deletedPosition);
            // Every remaining row is rebound because the positions after the removed one have
            // shifted.
            adapter.notifyItemRangeChanged(0, adapter.getItems().size());
            updateTotalTime();
            // Status 1 here and status 0 on undo match the markCompleted and markPending calls
            // that follow each.
            history.setStatus(1);
            new HistoryDao().markCompleted(history, null);
            AppSettings.removeHistory(history);

            SoundUtil.playSound(R.raw.delete);
            // The swiped row's menu is closed 300 ms later, after the 250 ms remove animation.
            // Because this goes through the handler, it also triggers a redraw.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuLayout.smoothCloseMenu(0);
                }
            },300);


            sendLocalBroadcast("com.dalsavo.timer.reciever.DeleteHistoryReceiver");
            // The handler redraws the whole list when this message is dispatched.
            handler.sendEmptyMessageDelayed(0,600);

            // The undo action runs the delete steps in reverse, using the history captured above.
            // Its text colour is the level colour for level 4.
            snackbar = Snackbar.make(rootLayout, R.string.deletethetask, Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(ThemeManager.getCurrentLevelColor(4)))
                    .setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.removeMessages(0);
                            // The item is reinserted at deletedPosition, the index stored by the
                            // most recent delete.
                            adapter.getItems().add(deletedPosition,history);
                            adapter.notifyItemInserted(deletedPosition);
                            history.setStatus(0);
                            new HistoryDao().markPending(history, null);
                            AppSettings.addHistory(history);
                            updateTotalTime();
                            sendLocalBroadcast("com.dalsavo.timer.reciever.DeleteHistoryReceiver");
                            handler.sendEmptyMessageDelayed(0,600);
                        }
                    });
            snackbar.show();

        }
    }

    /**
     * Done saves the remark the same way Complete does. It returns true for Done even when no item
     * is selected, which consumes the action. Any other action returns false and is left to the
     * editor's default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String remark = getTextString(remarkEdit);

            if(selectedHistory != null){
                selectedHistory.setRemark(remark);
                new HistoryDao().updateRemark(selectedHistory.getId()+"",selectedHistory.getRemark(),null);
                adapter.notifyDataSetChanged();

                remarkLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
            handled = true;

        }

        return handled;
    }

    /**
     * dispatchMessage is overridden rather than handleMessage, so every message and every posted
     * Runnable on this handler is followed by a full notifyDataSetChanged. That includes the
     * menu-closing Runnable.
     */
    private Handler handler=new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            adapter.notifyDataSetChanged();

        }
    };

}
