/*
 * Lists the histories of one program, taken from the HistoryTag passed in under extra "040",
 * grouped by day, week and month on three pager pages in that order. reloadHistories rebuilds all
 * three flat lists from AppSettings, where a null entry stands for a date header, and
 * updateTotalTime sums the month list into the total label. Swiping an entry deletes its histories
 * from the list, the DAO and AppSettings at once, offers an undo Snackbar, and queues a delayed
 * local broadcast that each further delete or undo pushes back. initState must run before
 * loadData, and loadData must build the adapters before the first reload.
 */
package com.dalsavo.timer.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.HistoryTagAdapter;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.adapter.SwipeRecyclerAdapter;
import com.dalsavo.timer.adapter.ViewPagerAdapter;
import com.dalsavo.timer.animator.HistoryItemAnimator;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.History;
import com.dalsavo.timer.entity.HistoryTag;
import com.dalsavo.timer.reciever.DeleteHistoryReceiver;
import com.dalsavo.timer.reciever.IntentHandler;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.IntParser;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.MyTwinklingRefreshLayout;
import com.dalsavo.timer.widget.MyViewPager;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenu;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuCreator;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuItem;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuRecyclerView;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeMenuStateListener;

import java.util.ArrayList;
import java.util.Calendar;

public class StaticsProgramActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnItemClickListener<HistoryTag>,IntentHandler,SwipeMenuStateListener {

    private View menuLayout;
    private View titleLayout;
    private MyViewPager viewPager;
    private TextView titleText;
    private TextView timeText;
    private View tagLayout;

    private MyTwinklingRefreshLayout dayRefreshLayout;
    private MyTwinklingRefreshLayout weekRefreshLayout;
    private MyTwinklingRefreshLayout monthRefreshLayout;

    private View nullItemLayout;
    private View nullImage;
    private View selIndicator;

    private TextView dayText;
    private TextView weekText;
    private TextView monthText;

    private SwipeMenuRecyclerView dayRecyclerView;
    private SwipeMenuRecyclerView weekRecyclerView;
    private SwipeMenuRecyclerView monthRecyclerView;

    private HistoryTagAdapter dayAdapter;
    private HistoryTagAdapter weekAdapter;
    private HistoryTagAdapter monthAdapter;

    private Snackbar undoSnackbar;

    /**
     * Program being shown. It is read in initState and dereferenced in loadData and
     * reloadHistories, so it must not be null.
     */
    private HistoryTag currentTag;
    private DeleteHistoryReceiver deleteReceiver;
    /**
     * Index of the most recently swiped entry, shared by the posted removal and the undo action.
     * The removal lowers it by one when it also drops the header, and undo reinserts at that
     * lowered index.
     */
    private int swipedPosition;

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Menus are only built when the creator is called with 1; for any other value both
            // menus stay empty.
            if(position == 1) {
                rightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackgroundColor(getResources().getColor(R.color.transparent))
                        .setImage(R.mipmap.ic_delitem)
                        .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
                // The width is the shorter screen side minus the first item's width, so the two
                // items together span the shorter side; with 1080 px and a 150 px item this one is
                // 930 px.
                rightMenu.addMenuItem(new SwipeMenuItem(context)
                        .setBackgroundColor(getResources().getColor(R.color.transparent))
                        .setImage(R.mipmap.i)
                        .setWidth(DisplayUtil.getMinScreenSide(StaticsProgramActivity.this) - getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // The super call must stay, because the postDelayed runnable that closes the swipe
            // menu is run through it. Message 1 is the delayed delete broadcast; both delete and
            // undo remove any pending one before queuing a new one, so only the last of a quick
            // series is sent.
            super.dispatchMessage(msg);
            logMessage("test", "handwhat:" + msg.what);
            if(msg.what == 1){
                sendLocalBroadcast(DeleteHistoryReceiver.class.getName());
            }
        }
    };

    /**
     * Inflates the same list layout three times. Pages 0, 1 and 2 are day, week and month, and
     * onClick, onPageSelected and onMenuStateChanged rely on those indices. Each adapter reports
     * clicks and swipe-menu changes back to this activity.
     */
    private void initRecyclerViews() {
        ArrayList<View> viewList = new ArrayList<View>();

        View itemView = getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        dayRefreshLayout = itemView.findViewById(R.id.tlrly);
        dayRecyclerView = itemView.findViewById(R.id.rcv);
        viewList.add(itemView);

        itemView = getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        weekRefreshLayout = itemView.findViewById(R.id.tlrly);
        weekRecyclerView = itemView.findViewById(R.id.rcv);
        viewList.add(itemView);

        itemView = getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        monthRefreshLayout = itemView.findViewById(R.id.tlrly);
        monthRecyclerView = itemView.findViewById(R.id.rcv);
        viewList.add(itemView);

        ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
        viewPager.setAdapter(adapter);

        dayRefreshLayout.setPureScrollModeOn(true);
        weekRefreshLayout.setPureScrollModeOn(true);
        monthRefreshLayout.setPureScrollModeOn(true);

        dayAdapter = new HistoryTagAdapter(context);
        dayAdapter.setOnItemClickListener(this);
        dayAdapter.setSwipeMenuStateListener(this);
        dayRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        configureRecyclerView(dayRecyclerView);
        dayRecyclerView.setAdapter(dayAdapter);

        weekAdapter = new HistoryTagAdapter(context);
        weekAdapter.setOnItemClickListener(this);
        weekAdapter.setSwipeMenuStateListener(this);
        weekRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        configureRecyclerView(weekRecyclerView);
        weekRecyclerView.setAdapter(weekAdapter);

        monthAdapter = new HistoryTagAdapter(context);
        monthAdapter.setOnItemClickListener(this);
        monthAdapter.setSwipeMenuStateListener(this);
        monthRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        configureRecyclerView(monthRecyclerView);
        monthRecyclerView.setAdapter(monthAdapter);

    }

    /**
     * Gives each list the shared swipe-menu creator and a 250 ms item animator. setHasFixedSize
     * tells RecyclerView that adapter changes do not change its own size.
     */
    private void configureRecyclerView(SwipeMenuRecyclerView rcv) {
        rcv.setSwipeMenuCreator(swipeMenuCreator);

        rcv.setHasFixedSize(true);
        HistoryItemAnimator itemAnimator = new HistoryItemAnimator();
        itemAnimator.setAddDuration(250L);
        itemAnimator.setRemoveDuration(250L);
        itemAnimator.setMoveDuration(250L);
        // With no change animation, the notifyItemRangeChanged calls after a delete rebind rows
        // without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setDelay(0);
        rcv.setItemAnimator(itemAnimator);
    }

    /**
     * Returns the entry in items with the same date label and pid, or appends a new one. pname is
     * stored on a new entry but not used in the match. The search scans the whole list, so
     * histories need not come in date order: a date seen again later joins its first entry.
     */
    private HistoryTag findOrCreateTag(String date, long pid, String pname,
                                       ArrayList<HistoryTag> items) {
        for (HistoryTag tag : items) {
            if (tag != null && tag.getDateText().equals(date) && tag.getPid() == pid) {
                return tag;
            }
        }
        HistoryTag nItem = new HistoryTag();
        nItem.setDateText(date);
        nItem.setPid(pid);
        nItem.setPname(pname);
        // a null entry acts as the date header in front of a new group
        if(items.size() == 0 || items.get(items.size()-1) != null && !items.get(items.size()-1).getDateText().equals(date)){
            items.add(null);
        }
        items.add(nItem);
        return nItem;
    }

    /**
     * Clears and refills the day, week and month lists from AppSettings.getHistories(). It keeps
     * the histories whose pid and name match currentTag, adds each one to one entry in every list,
     * and adds its seconds to each of those entries. It then notifies the adapters, toggles the
     * empty view and refreshes the total.
     */
    private void reloadHistories(int selectIndex) {

        Calendar calendar = Calendar.getInstance();

        dayAdapter.getItems().clear();
        weekAdapter.getItems().clear();
        monthAdapter.getItems().clear();


        for (History history : AppSettings.getHistories()) {
            logMessage("test", history.getP_id() + ":" + history.getP_name() + ":" + currentTag.getPid() + ":" + currentTag.getPname());
            if (history.getP_id() == currentTag.getPid() && history.getP_name().equals(currentTag.getPname())) {

                // The date is read at fixed offsets: year at 0-3, month at 5-6 and day at 8-9. It
                // must be at least 10 characters long, or substring throws.
                int year = IntParser.parseIntSafely(history.getDate().substring(0, 4));
                int month = IntParser.parseIntSafely(history.getDate().substring(5, 7));
                int day = IntParser.parseIntSafely(history.getDate().substring(8, 10));
                // Milliseconds are truncated to whole seconds for each history before summing, so
                // 1500 ms counts as 1 s.
                long workSeconds = history.getWork_time() / 1000;

                // The day label is MM/dd/yyyy, built from the parsed numbers.
                HistoryTag tag = findOrCreateTag(String.format("%02d/%02d/%04d", month, day, year), history.getP_id(), history.getP_name(), (ArrayList) dayAdapter.getItems());
                tag.getHistories().add(history);
                tag.setTime(tag.getTime() + workSeconds);

                logMessage("test", history.getDate() + ":" + year + ":" + month + ":" + day);

                // week
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // DAY_OF_WEEK is 1 for Sunday, so stepping back DAY_OF_WEEK - 1 days lands on that
                // week's Sunday; a Wednesday (4) goes back 3 days.
                calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
                String from = String.format("%02d/%02d/%04d", calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
                calendar.get(Calendar.YEAR);

                // The fields are set again because the previous add moved the calendar. Stepping
                // forward 7 - DAY_OF_WEEK days then lands on the Saturday; a Wednesday goes
                // forward 3 days.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.add(Calendar.DAY_OF_MONTH, (7 - calendar.get(Calendar.DAY_OF_WEEK)));
                String to = getString(R.string.today);
                // The calendar keeps the time of day from getInstance. The end label therefore
                // shows the Saturday's date only once that Saturday, at that time of day, is
                // before now; otherwise it shows the today string.
                if(calendar.getTimeInMillis() < System.currentTimeMillis()){
                    to = String.format("%02d/%02d/%04d", calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
                }
                tag = findOrCreateTag(from + " - " + to, history.getP_id(), history.getP_name(), (ArrayList) weekAdapter.getItems());
                tag.getHistories().add(history);
                tag.setTime(tag.getTime() + workSeconds);

                // The month label is MM/yyyy. updateTotalTime sums this list, so each history
                // counts once in the total.
                tag = findOrCreateTag(String.format("%02d/%04d", month, year), history.getP_id(), history.getP_name(), (ArrayList) monthAdapter.getItems());
                tag.getHistories().add(history);
                tag.setTime(tag.getTime() + workSeconds);
            }
        }

        logMessage("test", "refreshList:" + dayAdapter.getItems().size() + ":" + weekAdapter.getItems().size() + ":" + monthAdapter.getItems().size());

        dayAdapter.notifyDataSetChanged();
        weekAdapter.notifyDataSetChanged();
        monthAdapter.notifyDataSetChanged();

        // Any kept history puts a header and an entry into the day list, so an empty day list
        // means no history matched.
        if(dayAdapter.getItems().size() == 0){
            nullItemLayout.setVisibility(View.VISIBLE);
        } else {
            nullItemLayout.setVisibility(View.GONE);
        }

        updateTotalTime();

    }

    /**
     * Sums the seconds of the month entries, skipping null headers, and writes the total to
     * timeText.
     */
    private void updateTotalTime() {
        long total = 0;
        for (HistoryTag historyTag : monthAdapter.getItems()) {
            if(historyTag != null){
                total += historyTag.getTime();
            }
        }
        logMessage("test", "time__:" + total);

        // The unit is chosen from total, the number shown. 5400 s prints as 1.5 h and 90 s as
        // 1.5 m.
        if(total >= 3600){
            timeText.setText(String.format("%.1f h", total / 3600F));
        }
        else if(total >= 60){
            timeText.setText(String.format("%.1f m", total / 60F));
        }
        else{
            timeText.setText(String.format("%d s", total));
        }
        timeText.postInvalidateDelayed(200);
        logMessage("test", "time tx:" + timeText.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Any click first closes a pending undo Snackbar, after which the last delete can no
        // longer be undone.
        if(undoSnackbar != null){
            undoSnackbar.dismiss();
            undoSnackbar = null;
        }
        if (v.getId() == R.id.ly_statics_menu) {
            finish();
            overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);

        } else if (v.getId() == R.id.iv_drawer_title_op) {
            openActivity(AchievementActivity.class);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_null);

        }
        else if (v.getId() == R.id.tv_history_day) {
            viewPager.setCurrentItem(0);

        }
        else if (v.getId() == R.id.tv_history_week) {
            // The week and month pages need a purchase; otherwise a message dialog is shown and
            // the page does not change.
            if(!AppSettings.isPurchased()){
                DialogUtil.showMessageDialog(this, 0, GApplication.appContext.getString(R.string.vip_default));
            }
            else{
                viewPager.setCurrentItem(1);
            }
        }
        else if (v.getId() == R.id.tv_history_month) {
            if(!AppSettings.isPurchased()){
                DialogUtil.showMessageDialog(this, 0, GApplication.appContext.getString(R.string.vip_default));
            }
            else{
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_staticsprogram;
    }

    @Override
    public void initState() {
        // Key "040" carries the HistoryTag whose pid and pname select the histories shown.
        currentTag = (HistoryTag) getExtraData("040");
    }

    @Override
    public void initExtras() {
    }

    @Override
    public void initViews() {
        titleLayout = findView(R.id.ly_statics_title);
        menuLayout = findView(R.id.ly_statics_menu);
        titleText = findView(R.id.tv_statics_title);
        timeText = findView(R.id.tv_statics_time);
        tagLayout = findView(R.id.ly_history_tag);

        viewPager = findView(R.id.vp_history);

        nullItemLayout = findView(R.id.ly_main_nullitem);
        nullImage = findView(R.id.iv_main_nullitem);
        selIndicator = findView(R.id.iv_history_sel);

        dayText = findView(R.id.tv_history_day);
        weekText = findView(R.id.tv_history_week);
        monthText = findView(R.id.tv_history_month);
    }

    @Override
    public void bindListeners() {
        menuLayout.setOnClickListener(this);
        dayText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        monthText.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void loadData() {
        setRootBackground(getResources().getColor(ThemeManager.getCurrentStatusBarColor()));
        tagLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());
        titleLayout.setBackgroundResource(ThemeManager.getCurrentPrimaryColor());
        titleText.setText(currentTag.getPname());

        viewPager.setCanScoll(false);

        // The receiver is built with this activity as its IntentHandler. It is registered here and
        // unregistered in onDestroy.
        deleteReceiver = new DeleteHistoryReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(deleteReceiver.getFilterAction());
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, intentFilter);

        // The adapters are created here, so this call must come before reloadHistories, which
        // clears and fills them.
        initRecyclerViews();

        // The empty-state image is two thirds of the shorter screen side wide, with its height
        // scaled by 633/760 in integer math; 1080 gives 720 by 599.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                DisplayUtil.getMinScreenSide(this) * 2 / 3,
                DisplayUtil.getMinScreenSide(this) * 2 / 3 * 633 / 760);
        nullImage.setLayoutParams(imageParams);

        // The indicator is one third of the shorter side wide, one per tab; onPageScrolled moves
        // it.
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                DisplayUtil.getMinScreenSide(this) / 3,
                getResources().getDimensionPixelSize(R.dimen.dp_view_margin_micro));
        selIndicator.setLayoutParams(indicatorParams);

        SoundUtil.loadSounds(this, new int[]{R.raw.button_click, R.raw.delete});

        reloadHistories(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
    }

    @Override
    public void onItemClick(View view, HistoryTag obj, int pos) {
        putExtraData("025", obj.getTime());
        putExtraData("024", obj.getHistories());
        putExtraData("039", obj.getDateText());
        openActivity(HistoryInfoActivity.class);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        SoundUtil.playSound(R.raw.button_click);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The third is integer-divided before scaling: 1080 gives 360, and halfway from page 1 to
        // page 2 gives x = 540.
        selIndicator.setX(DisplayUtil.getMinScreenSide(this) / 3 * (position + positionOffset));
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            dayRecyclerView.setFocusable(true);
            dayRecyclerView.setFocusableInTouchMode(true);
            dayRecyclerView.requestFocus();
            dayRecyclerView.getAdapter().notifyDataSetChanged();
        } else if (position == 1) {
            weekRecyclerView.setFocusable(true);
            weekRecyclerView.setFocusableInTouchMode(true);
            weekRecyclerView.requestFocus();
            weekRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            monthRecyclerView.setFocusable(true);
            monthRecyclerView.setFocusableInTouchMode(true);
            monthRecyclerView.requestFocus();
            monthRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void handleIntent(Intent intent) {
        logMessage("test", "r:" + intent.getAction());
        reloadHistories(-1);
    }

    @Override
    public void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_to_right);
    }

    @Override
    public void onMenuStateChanged(final SwipeMenuLayout layout, int position, int direction) {
        logMessage("test", "position:" + position + " dir:" + direction + " type:" + viewPager.getCurrentItem());
        if (direction == -1) {

            // Cancels a broadcast still waiting from an earlier delete or undo.
            handler.removeMessages(1);

            final SwipeRecyclerAdapter adapter;

            // The page index picks the adapter, in the day, week, month order set in
            // initRecyclerViews.
            if(viewPager.getCurrentItem() == 0){
                adapter = dayAdapter;
            }
            else if(viewPager.getCurrentItem() == 1){
                adapter = weekAdapter;
            }
            else{
                adapter = monthAdapter;
            }

            // The entry is kept so undo can put it back with all its histories.
            final HistoryTag tag = (HistoryTag) adapter.getItems().get(position);

            swipedPosition = position;

            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // the swiped entry was the only one under its header, so the header goes too
                    if((swipedPosition == 1 || adapter.getItems().get(swipedPosition-1) == null) && (swipedPosition == adapter.getItems().size()-1
                            || adapter.getItems().get(swipedPosition+1) == null)){
                        // For example, with [null, A, null, B] and B swiped at 3, index 2 is a
                        // header and 3 is last. swipedPosition becomes 2 and the header goes,
                        // leaving [null, A, B]; B, now at index 2, is removed next.
                        swipedPosition--;
                        adapter.getItems().remove(swipedPosition);
                        adapter.notifyItemRemoved(swipedPosition);
                        adapter.notifyItemRangeChanged(0, adapter.getItems().size());
                    }
                    // Removes the swiped entry. If the header went first, the entry has moved down
                    // to swipedPosition.
                    adapter.getItems().remove(swipedPosition);
                    adapter.notifyItemRemoved(swipedPosition);
                    adapter.notifyItemRangeChanged(0, adapter.getItems().size());
                    updateTotalTime();
                }
            });

            // These store changes take effect at once, so undo has to reverse each of them.
            HistoryDao dao = new HistoryDao();
            for (History history : tag.getHistories()) {
                history.setStatus(1);
                dao.markCompleted(history, null);
                AppSettings.removeHistory(history);

                logMessage("test", "del" + history.getP_name() + ":" + history.getId());
            }

            SoundUtil.playSound(R.raw.delete);

            // Closes the swipe menu of the swiped row after 300 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.smoothCloseMenu(0);
                }
            }, 300);

            // The handler sends the broadcast for what 1; arg1 carries the page index.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.arg1 = viewPager.getCurrentItem();
            handler.sendMessageDelayed(message, 800);

            // Kept in a field so onClick can dismiss it.
            undoSnackbar = Snackbar.make(rootLayout, R.string.deletethetask, Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(ThemeManager.getCurrentLevelColor(4)))
                    .setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            handler.removeMessages(1);

                            nullItemLayout.setVisibility(View.GONE);
                            // Reinserted at swipedPosition, which after a header removal is where
                            // the header stood.
                            adapter.getItems().add(swipedPosition, tag);
                            adapter.notifyItemInserted(swipedPosition);

                            // A header goes back in front when the entry lands at 0 or after an
                            // entry with another date. Continuing the example, [null, A] gets B at
                            // 2; index 1 is A with another date, so null is inserted at 2, giving
                            // [null, A, null, B]. If the header was kept, index swipedPosition - 1
                            // is null and nothing is added.
                            if (swipedPosition == 0 || adapter.getItems().get(swipedPosition - 1) != null && !((HistoryTag) adapter.getItems().get(swipedPosition - 1)).getDateText().equals(tag.getDateText())) {
                                adapter.getItems().add(swipedPosition, null);
                                adapter.notifyItemInserted(swipedPosition);
                            }

                            // Reverses the delete: status 0, markPending, and the history goes
                            // back into AppSettings.
                            HistoryDao dao = new HistoryDao();
                            for (History history : tag.getHistories()) {
                                history.setStatus(0);
                                dao.markPending(history, null);
                                AppSettings.addHistory(history);
                            }

                            updateTotalTime();

                            // Queues the broadcast again, this time after 600 ms.
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.arg1 = -1;
                            handler.sendMessageDelayed(message, 600);
                        }
                    });
            undoSnackbar.show();
        }
    }

}
