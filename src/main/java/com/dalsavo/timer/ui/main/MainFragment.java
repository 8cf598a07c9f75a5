/*
 * Shows the type-0 programs held in AppSettings as a list whose rows can be tapped, swiped open or
 * long-pressed and dragged, with a fading empty-state image when that list is empty. Each change
 * is made to the AppSettings list first, then the adapter is notified, and ProgramDao is asked to
 * store the program or the new order. While a row is dragged, its real view is hidden and a
 * separate overlay (dragLayout) filled with the same program is drawn in its place; when the drag
 * ends, the overlay is animated back over the row and hidden. Registered receivers pass broadcasts
 * to handleIntent, which reloads the list, moves a program to the top, carries a new id onto an
 * entry, or re-applies the theme. A shared Handler delays full refreshes, sounds and screen
 * openings so they follow the item animations.
 */
package com.dalsavo.timer.ui.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.adapter.ProgramAdapter;
import com.dalsavo.timer.adapter.SwipeRecyclerAdapter.ItemHolder;
import com.dalsavo.timer.animator.HistoryItemAnimator;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.HistoryDao;
import com.dalsavo.timer.api.service.ProgramDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.googleplay.util.IabHelper;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.Logger;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.reciever.ChangeThemeReceiver;
import com.dalsavo.timer.reciever.IntentHandler;
import com.dalsavo.timer.reciever.RefreshListReceiver;
import com.dalsavo.timer.reciever.RefreshProgramReceiver;
import com.dalsavo.timer.ui.AddTodoWithTextActivity;
import com.dalsavo.timer.ui.WorkActivity;
import com.dalsavo.timer.widget.MyTwinklingRefreshLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenu;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuCreator;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuItem;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuLayout;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeMenuRecyclerView;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeScrollInfo;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.SwipeScrollListener;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.ItemMoveListener;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeListener;
import com.dalsavo.timer.widget.swipeRecyclerViewLib.itemtouch.SwipeMenuStateListener;

import java.util.Collections;

/**
 * Besides the fragment hooks, it is the click target for the add views and rows, the intent
 * handler for three receivers, and the listener for row moves, drag state and swipe-menu actions
 * of the list.
 */
public class MainFragment extends MainBaseFragment implements View.OnClickListener, OnItemClickListener<Program>, IntentHandler, ItemMoveListener, SwipeListener, SwipeMenuStateListener, SwipeScrollListener {
    private CoordinatorLayout coordinatorLayout;
    private View addTodoLayout;
    private View addWithTalkButton;
    private ImageView addAnimImage;
    private TextView addTextView;
    private SwipeMenuRecyclerView todoRecyclerView;
    private MyTwinklingRefreshLayout refreshLayout;
    private FloatingActionButton addFab;
    private View dragLayout;
    private View programItemLayout;
    private ImageView programItemImage;
    private TextView programItemText;
    private View programAnimLayout;
    private View programItemAnimLayout;
    private ImageView programItemAnimImage;
    private TextView programItemAnimText;
    private View nullItemLayout;
    private ImageView nullItemImage;

    private ProgramAdapter todoAdapter;

    /**
     * Position of the most recently deleted row; the Snackbar undo action reads it when tapped,
     * not when that Snackbar was made, so a later delete overwrites it.
     */
    private int deletedPosition;

    /**
     * Receivers are created and registered in onShow and unregistered in onDestroy only when
     * non-null.
     */
    private ChangeThemeReceiver changeThemeReceiver;
    private RefreshListReceiver refreshListReceiver;
    private RefreshProgramReceiver refreshProgramReceiver;

    /**
     * Kept so loadPrograms and the undo action can set its start delay before notifying an
     * insertion.
     */
    private HistoryItemAnimator itemAnimator;

    private IabHelper iabHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void bindViews() {
        coordinatorLayout = findView(R.id.cll_main);
        addAnimImage = findView(R.id.iv_main_add_anim);
        addTodoLayout = findView(R.id.ly_main_add);
        todoRecyclerView = findView(R.id.rcv_main_todo);
        addTextView = findView(R.id.tv_main_add);
        refreshLayout = findView(R.id.tlrly_main);
        dragLayout = findView(R.id.ly_main_drag);
        programItemLayout = findView(R.id.ly_item_program);
        programItemImage = findView(R.id.iv_item_program);
        programItemText = findView(R.id.tv_item_program);
        addWithTalkButton = findView(R.id.iv_main_addwithtalk);
        addFab = findView(R.id.fb_main_add);
        nullItemLayout = findView(R.id.ly_main_nullitem);
        nullItemImage = findView(R.id.iv_main_nullitem);
        programAnimLayout = findView(R.id.ly_main_program_ani);
        programItemAnimLayout = findView(R.id.ly_item_program_ani);
        programItemAnimImage = findView(R.id.iv_item_program_ani);
        programItemAnimText = findView(R.id.tv_item_program_ani);
    }

    @Override
    public void setListeners() {
        addTodoLayout.setOnClickListener(this);
        todoRecyclerView.setSwipeScrollListener(this);
        todoRecyclerView.setOnItemMoveListener(this);
        todoRecyclerView.setOnItemStateChangedListener(this);
        addWithTalkButton.setOnClickListener(this);
        addFab.setOnClickListener(this);
    }

    @Override
    public void initContent(LayoutInflater inflater) {
        refreshLayout.setPureScrollModeOn(true);
        // Width is the shorter screen side minus two large margins, and height keeps a 648:1040
        // ratio using integer division; for example a 1080 px side with 48 px margins gives 984 px
        // wide and 984 * 648 / 1040 = 613 px high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.getMinScreenSide(getActivity()) - 2 * GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge), (DisplayUtil.getMinScreenSide(getActivity()) - 2 * getResources().getDimensionPixelSize(R.dimen.dp_view_margin_xxxlarge)) * 648 / 1040);

        nullItemImage.setLayoutParams(layoutParams);

        // Both spans cover only the first character, turning it into a smaller superscript; the
        // label text must have at least one character or setSpan throws.
        SpannableString span = new SpannableString(getTextValue(addTextView));
        span.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sp_caption)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addTextView.setText(span);

        // Loads the four clips up front so later playSound calls by resource id can play them at
        // once.
        SoundUtil.loadSounds(getActivity(), new int[]{R.raw.delete, R.raw.add_item, R.raw.list_click, R.raw.anim_show});

        // Widths read before the first layout are 0, so the ratio is taken from the first global
        // layout pass instead.
        dragLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dragLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The overlay is scaled so that the row inside it, inset by the overlay's padding,
                // is as wide as a list row. For example, an overlay 720 px wide around a 712 px
                // row gives 720 / 712, about 1.011. The listener removes itself, so this
                // runs after the first layout only. Until then scaleRatio stays 0, and
                // dragProgramItem ignores touches.
                scaleRatio = (float) dragLayout.getWidth() / programItemLayout.getWidth();
                // Pivots at the centre so the scale grows the overlay evenly around its own middle
                // rather than from its top-left corner.
                dragLayout.setPivotX(dragLayout.getWidth() / 2);
                dragLayout.setPivotY(dragLayout.getHeight() / 2);
                dragLayout.setScaleX(scaleRatio);
                dragLayout.setScaleY(scaleRatio);
                // Hidden until onSelectedChanged shows it at the start of a drag.
                dragLayout.setVisibility(View.GONE);
            }
        });

        setupRecyclerView();
        loadPrograms(-1);
    }

    @Override
    public void refreshData() {

    }

    protected void refreshTheme() {
        // Recolours the button from the current theme and rebinds every row; runs on each resume
        // and on every theme broadcast.
        addFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), ThemeManager.getCurrentAddIconColor())));
        addFab.setRippleColor(ContextCompat.getColor(getActivity(), ThemeManager.getCurrentLevelColor(2)));

        todoAdapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        todoRecyclerView.setLayoutManager(new LinearLayoutManager(GApplication.appContext));
        todoRecyclerView.setHasFixedSize(true);

        itemAnimator = new HistoryItemAnimator();
        // All three animations last 250 ms, the same window onSelectedChanged waits after the last
        // move before playing the drop animation.
        itemAnimator.setAddDuration(250);
        itemAnimator.setRemoveDuration(250);
        itemAnimator.setMoveDuration(250);
        // With change animations off, rows rebound through notifyItemRangeChanged or
        // notifyDataSetChanged update in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        todoRecyclerView.setItemAnimator(itemAnimator);

        todoAdapter = new ProgramAdapter(GApplication.appContext);
        todoAdapter.setSwipeMenuStateListener(this);
        // Long-press dragging is what produces the onSelectedChanged and onItemMove calls below.
        todoRecyclerView.setLongPressDragEnabled(true);
        // This creator is removed when a drag starts and put back when the list returns to idle,
        // so menus cannot open mid-drag.
        todoRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        todoRecyclerView.setAdapter(todoAdapter);
        todoAdapter.setOnItemClickListener(this);
    }

    /**
     * Builds two transparent items per side. On the left, a third of the shorter screen side plus
     * one item-height edit button; on the right, an item-height delete button plus a filler of the
     * shorter side minus one item height. For a 1080 px side and 144 px items, the left is 360 +
     * 144 px and the right 144 + 936 = 1080 px.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            leftMenu.addMenuItem(new SwipeMenuItem(GApplication.appContext)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent))
                    .setImage(R.mipmap.i)
                    .setWidth(DisplayUtil.getMinScreenSide(getActivity()) / 3)
                    .setTextColor(Color.WHITE));

            leftMenu.addMenuItem(new SwipeMenuItem(GApplication.appContext)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent))
                    .setImage(R.mipmap.ic_edit)
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                    .setTextColor(Color.WHITE));

            rightMenu.addMenuItem(new SwipeMenuItem(GApplication.appContext)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent))
                    .setImage(R.mipmap.ic_delitem)
                    .setWidth(getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                    .setTextColor(Color.WHITE));

            rightMenu.addMenuItem(new SwipeMenuItem(GApplication.appContext)
                    .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent))
                    .setImage(R.mipmap.i)
                    .setWidth(DisplayUtil.getMinScreenSide(getActivity()) - GApplication.appContext.getResources().getDimensionPixelSize(R.dimen.dp_item_height))
                    .setTextColor(Color.WHITE));
        }
    };

    /**
     * Codes for messages read in dispatchMessage; posted Runnables arrive with code 0 and match
     * neither.
     */
    private final int messageRefreshList = 1;

    private final int messageEnableList = 2;

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super runs any posted Runnable first; the code checks below only act on messages
            // sent with a matching what.
            super.dispatchMessage(msg);
            if (msg.what == messageRefreshList) {
                todoAdapter.notifyDataSetChanged();
            } else if (msg.what == messageEnableList) {
                todoRecyclerView.setEnabled(true);
            }
        }
    };

    /**
     * Only the sign of position matters: any non-negative value animates one insertion at index 0,
     * while a negative value rebinds the whole list. Every insertion caller puts the new program
     * at index 0 of the AppSettings list beforehand.
     */
    private void loadPrograms(int position) {
        // Runs before the items are set, using the AppSettings list directly, so the empty image
        // matches the data about to be shown.
        updateNullItemVisibility();
        todoAdapter.setItems(AppSettings.getProgramsByType(0));
        // Scrolling to the top first makes the inserted first row visible; the 600 ms full refresh
        // afterwards rebinds rows whose positions shifted by one.
        if (position >= 0) {
            todoRecyclerView.getLayoutManager().scrollToPosition(0);
            itemAnimator.setDelay(1);
            todoAdapter.notifyItemInserted(0);
            SoundUtil.playSound(R.raw.add_item);
            handler.sendEmptyMessageDelayed(messageRefreshList, 600);
        } else {
            todoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fades the empty image in over 250 ms only when it goes from hidden to shown, so repeated
     * calls on an empty list do not restart the fade; a non-empty list hides it at once.
     */
    private void updateNullItemVisibility() {
        if (AppSettings.getProgramsByType(0).size() == 0) {
            if (nullItemLayout.getVisibility() != View.VISIBLE) {
                nullItemLayout.setAlpha(0f);
                nullItemLayout.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(nullItemLayout, "alpha", 0, 1).setDuration(250).start();
            }
        } else {
            nullItemLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_main_add:
            case R.id.fb_main_add:
                // Without a purchase the list is capped: with 5 programs the editor opens, with 6
                // or more the upgrade dialog is shown.
                if (AppSettings.getProgramsByType(0).size() >= 6 && !AppSettings.isPurchased()) {
                    DialogUtil.showDialogFromMain(this, GApplication.appContext.getString(R.string.vip_listunlimite));
                } else {
                    openActivity(AddTodoWithTextActivity.class);
                    handler.postDelayed(new SoundUtil.PlaySoundTask(R.raw.anim_show), 100);
                    getActivity().overridePendingTransition(R.anim.slide_in_edit, R.anim.slide_null);
                }
                break;
            // The 400 ms delay lets the scroll to the top finish before the new first row is
            // inserted and animated; this path calls no ProgramDao method.
            case R.id.iv_main_addwithtalk:
                todoRecyclerView.getLayoutManager().scrollToPosition(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Program program = new Program();
                        program.setTagId(1L);
                        program.setLevel(1);
                        program.setName("test" + Math.random());

                        AppSettings.getProgramsByType(0).add(0, program);
                        loadPrograms(0);
                    }
                }, 400);
                break;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent.getAction().equals(refreshListReceiver.getFilterAction())) {
            // With a "003" program, the entry with the same id is removed and the program is put
            // back at the front after 500 ms, with the new order stored; with no such extra the
            // list is simply reloaded.
            if (intent.hasExtra("003")) {
                todoRecyclerView.getLayoutManager().scrollToPosition(0);
                final Program program = (Program) intent.getSerializableExtra("003");
                // Stops at the first id match; if none matches, nothing is removed and the program
                // is still added, becoming a new first entry.
                for (int i = 0; i < AppSettings.getProgramsByType(0).size(); i++) {
                    if (AppSettings.getProgramsByType(0).get(i).getId() == program.getId()) {
                        AppSettings.getProgramsByType(0).remove(i);
                        todoAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // Hidden right away because the list is about to get an entry, even if the removal
                // just emptied it.
                nullItemLayout.setVisibility(View.GONE);
                // The 500 ms pause lets the removal refresh and the scroll to the top settle
                // before the insertion animates.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppSettings.getProgramsByType(0).add(0, program);
                        loadPrograms(0);
                        new ProgramDao().updateProgramOrder(AppSettings.getProgramsByType(0), null);
                    }
                }, 500);
            } else {
                loadPrograms(-1);
            }
        } else if (intent.getAction().equals(refreshProgramReceiver.getFilterAction())) {
            // Finds the entry whose id equals the "016" value and gives it the id of the "003"
            // program, keeping its place and other fields; without a match nothing changes.
            Program program = (Program) intent.getSerializableExtra("003");
            long beforeId = (Long) intent.getSerializableExtra("016");

            for (int i = 0; i < AppSettings.getProgramsByType(0).size(); i++) {
                Program thisProgram = AppSettings.getProgramsByType(0).get(i);
                if (thisProgram.getId() == beforeId) {
                    thisProgram.setId(program.getId());
                    break;
                }
            }
        } else if (intent.getAction().equals(changeThemeReceiver.getFilterAction())) {
            refreshTheme();
        }
        Logger.logInfo("test", "main history size:" + AppSettings.getHistories().size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logMessage("test", "destory");
        if (refreshListReceiver != null) {
            unregisterReceiver(refreshListReceiver);
        }
        if (refreshProgramReceiver != null) {
            unregisterReceiver(refreshProgramReceiver);
        }
        if (changeThemeReceiver != null) {
            unregisterReceiver(changeThemeReceiver);
        }

        // Errors while disposing the billing helper are printed, not thrown, so teardown
        // continues; the field is cleared either way.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        iabHelper = null;
    }


    @Override
    public void onItemClick(View view, final Program program, final int position) {
        if (view.getId() == R.id.ly_item_program) {
            // The callback sets the total on the same Program object, which the check below reads
            // later.
            new HistoryDao().sumWorkTime(program.getId(), new ResultCallback<Long>() {
                @Override
                public void onResult(int statusCode, Long result) {
                    program.setAdduseTimeWork(result);
                }
            });
            // Rebinds at once, without waiting for the work-time callback.
            todoAdapter.notifyDataSetChanged();
            SoundUtil.playSound(R.raw.list_click);

            //获取view的屏幕坐标，以及recyclerview距离屏幕顶部的坐标
            int[] coordinate = new int[2];
            view.getLocationOnScreen(coordinate);
            int[] listCoordinate = new int[2];
            todoRecyclerView.getLocationOnScreen(listCoordinate);
            logMessage("test", coordinate[1] + ":" + listCoordinate[1]);
            // Subtracting the list's screen top turns the row's screen y into an offset from the
            // list top; a row at 900 px with the list at 240 px puts the copy at 660 px.
            programAnimLayout.setY(coordinate[1] - listCoordinate[1]);
            programAnimLayout.setVisibility(View.VISIBLE);
            // The copy shows the program's colour, its tag image tinted white and its name,
            // matching the tapped row.
            programItemAnimLayout.setBackgroundResource(program.getColorRes());
            programItemAnimImage.setImageResource(program.getTag().getImageRes());
            programItemAnimImage.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            programItemAnimText.setText(program.getName());

            // open the work screen once the overlay has been laid out
            programAnimLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself so a later layout pass cannot open the screen a second time.
                    programAnimLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // A non-negative total means a work-time result has already been stored, so
                    // the screen opens at once; otherwise a new query opens it from its callback.
                    // Both paths cache the clicked item under "003" before starting.
                    if (program.getAdduseTimeWork() >= 0) {
                        putCache("003", todoAdapter.getItems().get(position));

                        ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), new Pair<View, String>(programItemAnimLayout, "bg"));
                        ActivityCompat.startActivity(getActivity(), new Intent(getActivity(), WorkActivity.class), transitionOptions.toBundle());
                    }else {
                        new HistoryDao().sumWorkTime(program.getId(), new ResultCallback<Long>() {
                            @Override
                            public void onResult(int statusCode, Long result) {
                                program.setAdduseTimeWork(result);

                                putCache("003", todoAdapter.getItems().get(position));

                                ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), new Pair<View, String>(programItemAnimLayout, "bg"));
                                ActivityCompat.startActivity(getActivity(), new Intent(getActivity(), WorkActivity.class), transitionOptions.toBundle());
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DrawerActivity) getActivity()).setTitle(getString(R.string.menu_mytask));
        refreshTheme();
        // Hides the row copy left over from the transition into WorkActivity.
        programAnimLayout.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        changeThemeReceiver = new ChangeThemeReceiver(this);
        registerReceiver(changeThemeReceiver);

        refreshListReceiver = new RefreshListReceiver(this);
        registerReceiver(refreshListReceiver);

        refreshProgramReceiver = new RefreshProgramReceiver(this);
        registerReceiver(refreshProgramReceiver);
    }

    @Override
    public void onSwipeScroll(SwipeScrollInfo dragInfo, int dx, int dy, int swipeEdgeType) {

    }

    /**
     * Time of the last swap; onSelectedChanged delays the drop animation until 250 ms after it.
     */
    private long lastMoveTime;

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        logMessage("test", fromPosition + ":" + toPosition);
        // The swap happens in the AppSettings list first so the order stored below matches what is
        // shown.
        Collections.swap(AppSettings.getProgramsByType(0), fromPosition, toPosition);
        todoAdapter.moveItem(fromPosition, toPosition);
        lastMoveTime = System.currentTimeMillis();

        // Stores the whole order on every step, not just when the drag ends; returning true
        // reports the move as handled.
        new ProgramDao().updateProgramOrder(AppSettings.getProgramsByType(0), null);
        return true;
    }

    @Override
    public void onItemDismiss(int adapterPosition) {

    }

    /**
     * -1 marks values not yet captured; the start coordinates are read on the first frame of each
     * drop animation.
     */
    private int selectedPosition = -1;
    private float programStartX = -1;
    private float programStartY = -1;
    /**
     * Runs each frame of the drop animation, whose value goes from scaleRatio down to 1. It reads
     * the dragged row's current screen y, sets x to programStartX * (value - 1), which ends at 0,
     * and sets y to the row's offset below the list top, centred on the row, plus (programStartY -
     * rowY) * (value - 1). With scaleRatio 1.011 and a 400 px gap, the first frame adds about 4.4
     * px and the last adds 0.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (Float) valueAnimator.getAnimatedValue();
            int[] coordinate = new int[2];
            todoAdapter.getItemView(selectedPosition).getLocationOnScreen(coordinate);

            // The overlay's screen position is captured only on the first frame; later frames
            // reuse it.
            if (programStartX == -1) {
                int[] dragCoordinate = new int[2];
                dragLayout.getLocationOnScreen(dragCoordinate);
                programStartX = dragCoordinate[0];
                programStartY = dragCoordinate[1];
            }
            dragLayout.setX(programStartX * (value - 1));
            dragLayout.setY(coordinate[1] - screenTopY + (todoAdapter.getItemView(selectedPosition).getHeight() / 2 - dragLayout.getHeight() / 2) + (programStartY - coordinate[1]) * (value - 1));
        }
    };

    /**
     * Only the end of the animation matters: the real row reappears, the overlay hides and all
     * rows are rebound.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            swipeViewHolder.findView(R.id.ly_item_program, View.class).setVisibility(View.VISIBLE);
            dragLayout.setVisibility(View.GONE);
            // Resetting to -1 makes the next drop animation capture its own start position.
            programStartX = -1;
            programStartY = -1;
            todoAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        logMessage("test", "actionState:" + actionState + ":" + holder);
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            refreshLayout.setPureScrollModeOn(true);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadmore(true);
            todoRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
            // Animates from scaleRatio to 1 over 200 ms; update and end handling live in the two
            // listener fields.
            if (swipeViewHolder != null) {
                final ValueAnimator animator = ValueAnimator.ofFloat(scaleRatio, 1).setDuration(200);
                animator.addUpdateListener(mAnimatorUpateListener);
                animator.addListener(mAnimatorListener);
                logMessage("test", "" + todoRecyclerView.getItemAnimator().isRunning());

                // Waits until 250 ms after the last move so the move animation has settled before
                // row positions are read; with the last move 100 ms ago, the animation starts
                // after 150 ms.
                if (System.currentTimeMillis() - lastMoveTime > 250) {
                    animator.start();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animator.start();
                        }
                    }, 250 - (System.currentTimeMillis() - lastMoveTime));
                }
            }
            // Full rebind 500 ms after the drop, after the delayed animation would normally have
            // started.
            handler.sendEmptyMessageDelayed(messageRefreshList, 500);
        } else {
            // A drag must not also pull the refresh layout or open a swipe menu, so both are
            // switched off until idle.
            refreshLayout.setPureScrollModeOn(false);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadmore(false);
            todoRecyclerView.setSwipeMenuCreator(null);
            swipeViewHolder = (ItemHolder) holder;
            // INVISIBLE keeps the row's space in the list while the overlay stands in for it.
            swipeViewHolder.findView(R.id.ly_item_program, View.class).setVisibility(View.INVISIBLE);
            dragLayout.setVisibility(View.VISIBLE);
            // The overlay starts at the left edge; later horizontal movement comes from
            // dragProgramItem.
            dragLayout.setX(0);

            int[] coordinate = new int[2];
            selectedPosition = swipeViewHolder.getAdapterPosition();
            logMessage("test", "actionState:" + actionState + ":" + selectedPosition);
            // If the row has no view, coordinate stays 0 and the overlay is placed from the list
            // top.
            if (todoRecyclerView.getLayoutManager().findViewByPosition(selectedPosition) != null) {
                todoRecyclerView.getLayoutManager().findViewByPosition(selectedPosition).getLocationOnScreen(coordinate);
            }

            //获取recyclerview屏幕坐标
            if (screenTopY < 0) {
                // Measured on the first drag only and reused by every later drag and by the drop
                // animation.
                int[] listCoordinate = new int[2];
                todoRecyclerView.getLocationOnScreen(listCoordinate);
                screenTopY = listCoordinate[1];
            }
            // Centres the overlay on the row using unscaled heights; a 144 px row and a 160 px
            // overlay give 72 - 80 = -8, placing it 8 px above the row top.
            dragLayout.setY(coordinate[1] - screenTopY + (todoAdapter.getItemView(selectedPosition).getHeight() / 2 - dragLayout.getHeight() / 2));

            // Fills the overlay with the dragged program's colour, tag image and name so it looks
            // like the hidden row.
            programItemLayout.setBackgroundResource(todoAdapter.getItems().get(holder.getAdapterPosition()).getColorRes());
            programItemImage.setImageResource(todoAdapter.getItems().get(holder.getAdapterPosition()).getTag().getImageRes());
            programItemText.setText(todoAdapter.getItems().get(holder.getAdapterPosition()).getName());
        }
    }

    /**
     * Last touch point handled; a negative value means no earlier point to measure from.
     */
    private float touchX;
    private float touchY;

    /**
     * Moves the overlay by the difference between this touch and the previous one, only while the
     * overlay is visible and the ratio is measured; the first event just records the point. From x
     * 300 to 312 the overlay moves 12 px right. Outside a drag the point resets so the next drag
     * does not jump.
     */
    public void dragProgramItem(MotionEvent event) {
        //drag program item over recyclerview bound
        if (dragLayout.getVisibility() == View.VISIBLE && scaleRatio != 0) {
            if (touchX >= 0) {
                dragLayout.setX(dragLayout.getX() + event.getX() - touchX);
                dragLayout.setY(dragLayout.getY() + event.getY() - touchY);
            }
            touchX = event.getX();
            touchY = event.getY();
        } else {
            touchX = -1;
            touchY = -1;
        }
    }

    /**
     * 0 until the first layout of dragLayout; then the overlay-to-row width ratio, also used as
     * the start value of the drop animation.
     */
    private float scaleRatio = 0;
    /**
     * Holder of the row being dragged, set when a drag starts; its body is shown again when the
     * drop animation ends.
     */
    private ItemHolder swipeViewHolder;

    //use for screen coordinate
    private float screenTopY = -1;

    @Override
    public void onMenuStateChanged(final SwipeMenuLayout layout, final int position, int state) {
        // The editor opens after 200 ms with the item then at that position cached under "003",
        // while the menu closes at once.
        if (state == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    putCache("003", todoAdapter.getItems().get(position));
                    openActivity(AddTodoWithTextActivity.class);
                    handler.postDelayed(new SoundUtil.PlaySoundTask(R.raw.anim_show), 100);
                    getActivity().overridePendingTransition(R.anim.slide_in_edit, R.anim.slide_null);
                }
            }, 200);
            layout.closeMenu();
        } else {
            // Taken from the adapter before removal so the same object can be marked, stored and
            // restored by undo.
            final Program program = todoAdapter.getItems().get(position);
            deletedPosition = position;
            // Deleting moves the program from the front list to the front of the type-2 list and
            // marks it deleted.
            AppSettings.getProgramsByType(0).remove(program);
            program.setState(Program.STATE_DELETE);
            AppSettings.getProgramsByType(2).add(0, program);

            // After the removal, every remaining row is rebound so bound positions match the
            // shortened list.
            todoAdapter.notifyItemRemoved(deletedPosition);
            todoAdapter.notifyItemRangeChanged(0, todoAdapter.getItems().size());
            SoundUtil.playSound(R.raw.delete);

            // The menu closes and the empty image updates after the 500 ms removal animation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.smoothCloseMenu(0);
                    updateNullItemVisibility();
                }
            }, 500);

            // Stores the deleted state.
            new ProgramDao().updateProgram(program, null);

            Snackbar.make(coordinatorLayout, R.string.deletethetask, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(getActivity(), ThemeManager.getCurrentLevelColor(4)))
                    .setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            program.setState(Program.STATE_TODO);
                            AppSettings.getProgramsByType(2).remove(0);
                            // Appends when the saved position is past the end; with 5 rows and the
                            // last deleted, deletedPosition 4 equals the new size 4, so it is
                            // added at the end, which is position 4 again.
                            if (deletedPosition >= todoAdapter.getItems().size()) {
                                AppSettings.getProgramsByType(0).add(program);
                            } else {
                                AppSettings.getProgramsByType(0).add(deletedPosition, program);
                            }
                            updateNullItemVisibility();
                            // No start delay here, unlike the 1 used for new programs in
                            // loadPrograms.
                            itemAnimator.setDelay(0);
                            todoAdapter.notifyItemInserted(deletedPosition);
                            new ProgramDao().updateProgram(program, null);

                            // Full rebind after 500 ms so rows after the reinserted one get their
                            // new positions.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    todoAdapter.notifyDataSetChanged();
                                }
                            }, 500);
                        }
                    }).show();
        }
    }
}
