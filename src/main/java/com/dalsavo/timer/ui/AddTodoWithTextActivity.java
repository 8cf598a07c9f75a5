/*
 * Lets the user create a new timed item or edit one passed in. The user picks a name, one of five
 * levels that sets a theme color, one of three timer types and a tag from a grid that slides down
 * from above. initState reads the edited Program, initViews and bindListeners wire the views with
 * this activity as listener, and loadData fills them from the Program or from defaults. Shared
 * fields drive later behavior: type picks which type row is tinted and whether the hour and minute
 * pickers show, currentColor and previousColor feed the color blend, and every animated open or
 * close of the grid goes through panelAnimator and setPanelOffset. Saving runs through
 * confirmSave, which checks the input, then saveProgram, which writes through ProgramDao and
 * broadcasts a list refresh.
 */
package com.dalsavo.timer.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.adapter.OnItemClickListener;
import com.dalsavo.timer.adapter.TagAdapter;
import com.dalsavo.timer.api.ResultCallback;
import com.dalsavo.timer.api.service.ProgramDao;
import com.dalsavo.timer.cache.AppSettings;
import com.dalsavo.timer.entity.Program;
import com.dalsavo.timer.entity.Tag;
import com.dalsavo.timer.theme.ThemeManager;
import com.dalsavo.timer.util.DialogUtil;
import com.dalsavo.timer.util.DisplayUtil;
import com.dalsavo.timer.util.KeyboardAdjuster;
import com.dalsavo.timer.util.SoundUtil;
import com.dalsavo.timer.widget.MyNumberTimePicker;
import com.dalsavo.timer.widget.MyTextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity implements the text, click, focus, picker, editor and tag-item callbacks itself, so
 * bindListeners can hand this to each view and onClick dispatches on the view id.
 */
public class AddTodoWithTextActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, NumberPicker.OnValueChangeListener, TextView.OnEditorActionListener, OnItemClickListener<Tag> {

    /////////////////////////////////StatusBar///////////////////////////////////////////////////////////////////
    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    //////////////////////////////////Activity default implements///////////////////////////////////////////////
    @Override
    public int getLayoutResId() {
        return R.layout.activity_addtowithtext;
    }

    @Override
    public void initState() {
        // The edit target arrives as a Program extra under key "003", the same key saveProgram
        // uses when it broadcasts a saved program. When the extra is absent, program stays null
        // and the screen creates a new program.
        if (hasExtraData("003")) {
            program = (Program) getExtraData("003");
        }
    }

    //////////////////////////////////Views///////////////////////////////////////////////////////////////////////////////
    private View durationLayout;
    private View timePickerLayout;
    private TextView countdownTimeText;
    private TextView countdownTimeTypeText;
    private TextView countdownTimeEndText;
    private TextView countdownLabel;
    private TextView addupLabel;
    private TextView pomodoroLabel;
    private ImageView countdownIcon;
    private ImageView addupIcon;
    private ImageView pomodoroIcon;
    private ImageView clearTextButton;
    private ImageView tagTypeIcon;
    private ImageView tagArrowView;
    private RecyclerView typeRecycler;
    private MyNumberTimePicker hourPicker;
    private MyNumberTimePicker minutePicker;
    private View mainLayout;
    private View optionContent;
    private EditText contentEdit;
    private View addContentLayout;
    private RadioGroup radioGroup;
    private LinearLayout typeButton;
    private LinearLayout addupButton;
    private LinearLayout pomodoroButton;
    private LinearLayout countdownButton;
    private ViewGroup optionContainer;
    private View inputContainer;
    private ViewGroup colorLayout;
    private ViewGroup colorMainLayout;
    private View edmBackground;

    @Override
    public void initViews() {
        // saveButton and levelButtons are declared further down. Every lookup here has to be done
        // before bindListeners and loadData, which use these fields without null checks.
        saveButton = findView(R.id.iv_add_save);
        optionContent = findView(R.id.ly_add_optioncontent);
        contentEdit = findView(R.id.ed_add);
        clearTextButton = findView(R.id.iv_add_cleartext);
        radioGroup = findView(R.id.rg_add);
        typeButton = findView(R.id.ly_type);
        inputContainer = findView(R.id.ly_add_inputcontent);
        // The five radio buttons are indexed 0 to 4. That index is the level saveProgram stores
        // and the index passed to ThemeManager for the level color.
        levelButtons[0] = findView(R.id.rb_add_0);
        levelButtons[1] = findView(R.id.rb_add_1);
        levelButtons[2] = findView(R.id.rb_add_2);
        levelButtons[3] = findView(R.id.rb_add_3);
        levelButtons[4] = findView(R.id.rb_add_4);
        mainLayout = findView(R.id.ly_add_main);
        hourPicker = findView(R.id.np_add_hour);
        minutePicker = findView(R.id.np_add_min);
        addContentLayout = findView(R.id.ly_add_content);
        countdownButton = findView(R.id.ly_add_countdown);
        durationLayout = findView(R.id.ly_add_durationtime);
        timePickerLayout = findView(R.id.ly_add_timepicker);
        addupButton = findView(R.id.ly_add_addup);
        pomodoroButton = findView(R.id.ly_add_pomodoro);
        optionContainer = findView(R.id.ly_add_option);
        colorLayout = findView(R.id.ly_add_color);
        colorMainLayout = findView(R.id.ly_add_color_main);
        countdownTimeText = findView(R.id.tv_add_countdown_time);
        countdownTimeEndText = findView(R.id.tv_add_countdown_time_end);
        countdownTimeTypeText = findView(R.id.tv_add_countdown_timetype);
        countdownLabel = findView(R.id.tv_add_countdown);
        addupLabel = findView(R.id.tv_add_addup);
        pomodoroLabel = findView(R.id.tv_add_pomodoro);
        tagTypeIcon = findView(R.id.iv_add_tagtype);
        tagArrowView = findView(R.id.iv_add_tagtype_arrow);
        countdownIcon = findView(R.id.iv_add_countdown);
        addupIcon = findView(R.id.iv_add_addup);
        pomodoroIcon = findView(R.id.iv_add_pomodoro);
        typeRecycler = findView(R.id.rcv_add_type);
        edmBackground = findView(R.id.ly_add_edmbg);
    }

    @Override
    public void bindListeners() {
        // contentEdit gets click, focus, editor and text listeners. The focus one pulls the panel
        // back to offset 0, and the text one swaps the save icon and capitalizes the first letter.
        saveButton.setOnClickListener(this);
        tagTypeIcon.setOnClickListener(this);
        tagArrowView.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        contentEdit.setOnEditorActionListener(this);
        // Every level button shares onClick, which blends the theme color from the old level to
        // the new one.
        for (RadioButton button : levelButtons) {
            button.setOnClickListener(this);
        }
        countdownButton.setOnClickListener(this);
        addupButton.setOnClickListener(this);
        pomodoroButton.setOnClickListener(this);
        clearTextButton.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(this);
        contentEdit.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        // Both pickers refresh the duration text through onValueChange.
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
    }

    /**
     * currentColor is the color of the selected level and previousColor is the start of the
     * running blend. Both are opaque ARGB ints read from resources.
     */
    private int currentColor;
    private int previousColor;
    private ValueAnimator colorAnimator;

    /**
     * type starts as pomodoro for a new program, and loadData replaces it with the edited
     * program's type. It decides which type row is tinted, whether the duration views show and
     * whether a down time is saved.
     */
    private int type = Program.TYPE_POMODORO;
    /**
     * colorPanelEnabled gates updateColorPanelVisibility. Type switches and saving clear it and
     * hide the color panel, and it becomes true again only when the layout grows back to at least
     * the screen's longer side.
     */
    private boolean colorPanelEnabled = true;
    /**
     * initialized stays false until loadData has set colors and pickers, so layout passes before
     * then do not move the color panel.
     */
    private boolean initialized = false;

    private ImageView saveButton;
    /**
     * Fixed at five entries to match the five level radio buttons found in initViews.
     */
    private RadioButton[] levelButtons = new RadioButton[5];

    ////////////////////////////////Adapter&Data///////////////////////////////////////////
    private ArrayList<Tag> tagList;
    private TagAdapter tagAdapter;
    /**
     * Null when creating and non-null when editing; in the edit case saveProgram either updates
     * this program or retires it.
     */
    private Program program;

    ////////////////////////////////ValueAnimators///////////////////////////////////////////
    private ValueAnimator countdownFadeInAnimator;
    /**
     * panelAnimator is rebuilt for each open or close request and kept so onFocusChange can pause
     * a running one. countdownFadeInAnimator and fadeOutAnimator are created lazily in switchType
     * and reused.
     */
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator panelAnimator;

    /**
     * Runs on every layout pass of colorMainLayout once loadData registers it. confirmSave removes
     * it on cancel so the panel stays hidden while the screen closes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener colorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (initialized) {
                updateColorPanelVisibility();
            }
        }
    };

    private void updateColorPanelVisibility() {
        // When colorMainLayout is shorter than the screen's longer side, the color panel is shown
        // and pinned to its bottom edge; a 1200-pixel layout with a 150-pixel panel puts it at Y
        // 1050. Otherwise the panel hides and colorPanelEnabled is reset, so the next shrink shows
        // the panel again.
        if (colorMainLayout.getHeight() < DisplayUtil.getMaxScreenSide(this)) {
            if (colorPanelEnabled) {
                colorLayout.setVisibility(View.VISIBLE);
                logMessage("test", "ly_add_color:" + colorLayout.getY() + ":" + colorMainLayout.getHeight());
                colorLayout.setY(colorMainLayout.getHeight() - colorLayout.getHeight());
            }
        } else {
            colorPanelEnabled = true;
            colorLayout.setVisibility(View.GONE);
        }
    }

    // animated value runs from 1 to 0, blending from the previous color to the current one
    private ValueAnimator.AnimatorUpdateListener colorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            int red1 = (previousColor & 0xFF0000) >> 16;
            int red2 = (currentColor & 0xFF0000) >> 16;
            int green1 = (previousColor & 0xFF00) >> 8;
            int green2 = (currentColor & 0xFF00) >> 8;
            int blue1 = (previousColor & 0xFF);
            int blue2 = (currentColor & 0xFF);
            // Each channel blends linearly from previous (value 1) to current (value 0). With red
            // 200 before and 100 after, value 0.5 gives 100 + (200 - 100) * 0.5 = 150. Alpha is
            // forced to 0xFF, and applyThemeColor repaints every themed view on each frame.
            int blue = (int) (blue2 + (blue1 - blue2) * value);
            int green = (int) (green2 + (green1 - green2) * value);
            int red = (int) (red2 + (red1 - red2) * value);
            final int color = (0xFF << 24) + (red << 16) + (green << 8) + blue;
            applyThemeColor(color);
        }
    };

    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // The duration text and the picker share one alpha so they fade together.
            durationLayout.setAlpha(value);
            timePickerLayout.setAlpha(value);
        }
    };

    private Animator.AnimatorListener fadeListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // An alpha within a tiny tolerance of 1 is snapped to exactly 1 when a fade starts, so
            // no float residue carries into the run.
            if (durationLayout.getAlpha() >= 0.99999) {
                durationLayout.setAlpha(1);
                timePickerLayout.setAlpha(1);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // An alpha within a tiny tolerance of 0 is snapped to exactly 0 when a fade ends,
            // leaving both views fully transparent.
            if (durationLayout.getAlpha() <= 0.000001) {
                durationLayout.setAlpha(0);
                timePickerLayout.setAlpha(0);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * touchStartY is reset to the latest Y after every move, so each move adds only its own step.
     * touchStartPanelY and touchDownTime keep the values from the down event.
     */
    private float touchStartY;
    private float touchStartPanelY;
    private long touchDownTime;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down event hides the keyboard, drops focus from the name field and records
                    // where the drag and the panel began. It then falls through so the same event
                    // is applied as a zero-length move.
                    hideKeyboard();
                    contentEdit.clearFocus();
                    tagAdapter.notifyDataSetChanged();
                    touchStartY = event.getY();
                    touchStartPanelY = addContentLayout.getY();
                    touchDownTime = System.currentTimeMillis();
                    // falls through
                case MotionEvent.ACTION_MOVE:

                    // Finger movement is damped by 2.5, so a 50-pixel drag moves the panel 20
                    // pixels.
                    float deltaY = (event.getY() - touchStartY) / 2.5f;
                    // A drag that began with addContentLayout at 0 may only move between 0 and a
                    // quarter of the grid height. One that began elsewhere stays between three
                    // quarters and the full height. With an 800-pixel grid the ranges are 0 to 200
                    // and 600 to 800.
                    if (touchStartPanelY == 0) {
                        if (addContentLayout.getY() + deltaY < 0) {
                            setPanelOffset(0);
                        } else if (addContentLayout.getY() + deltaY > typeRecycler.getHeight() / 4) {
                            setPanelOffset(typeRecycler.getHeight() / 4);
                        } else {
                            setPanelOffset(addContentLayout.getY() + deltaY);
                        }
                    } else {
                        if (addContentLayout.getY() + deltaY > typeRecycler.getHeight()) {
                            setPanelOffset(typeRecycler.getHeight());
                        } else if (addContentLayout.getY() + deltaY < typeRecycler.getHeight() * 3 / 4) {
                            setPanelOffset(typeRecycler.getHeight() * 3 / 4);
                        } else {
                            setPanelOffset(addContentLayout.getY() + deltaY);
                        }
                    }

                    updateTransparency();
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel snaps to 0 after a tap of under 200 ms on a fully open
                    // panel, or after a drag from 0 that stayed more than 10 pixels short of the
                    // quarter mark. The next branch also snaps to 0 when a drag from the full
                    // height ended within 10 pixels of the three-quarter mark. Any other nonzero
                    // position snaps to the full height.
                    if (addContentLayout.getY() == typeRecycler.getHeight() && System.currentTimeMillis() - touchDownTime < 200 ||
                            (addContentLayout.getY() != typeRecycler.getHeight() && touchStartPanelY == 0 && addContentLayout.getY() < typeRecycler.getHeight() / 4 - 10)) {
                        // The snap duration scales with distance as Y / height * 400 ms, clamped
                        // to 100 to 180. At Y 300 of 800 this gives 150 ms; at Y 100 it gives 50,
                        // which is raised to 100.
                        int ms = (int) (addContentLayout.getY() / typeRecycler.getHeight() * 400);
                        ms = ms < 100 ? 100 : ms;
                        ms = ms > 180 ? 180 : ms;
                        panelAnimator = ValueAnimator.ofFloat(addContentLayout.getY(), 0);
                        panelAnimator.setDuration(ms);
                        panelAnimator.addUpdateListener(panelUpdateListener);
                        panelAnimator.setInterpolator(new AccelerateInterpolator());
                        panelAnimator.start();
                    } else if (touchStartPanelY == typeRecycler.getHeight() && addContentLayout.getY() <= typeRecycler.getHeight() * 3 / 4 + 10) {
                        int ms = (int) (addContentLayout.getY() / typeRecycler.getHeight() * 400);
                        ms = ms < 100 ? 100 : ms;
                        ms = ms > 180 ? 180 : ms;
                        panelAnimator = ValueAnimator.ofFloat(addContentLayout.getY(), 0);
                        panelAnimator.setDuration(ms);
                        panelAnimator.addUpdateListener(panelUpdateListener);
                        panelAnimator.setInterpolator(new AccelerateInterpolator());
                        panelAnimator.start();
                    } else if (addContentLayout.getY() != 0) {
                        // Opening uses the distance still to travel, (height - Y) / height * 400,
                        // under the same clamp. At Y 700 of 800 that is 50, raised to 100 ms.
                        int ms = (int) ((typeRecycler.getHeight() - addContentLayout.getY()) / typeRecycler.getHeight() * 400);
                        ms = ms < 100 ? 100 : ms;
                        ms = ms > 180 ? 180 : ms;
                        contentEdit.clearFocus();
                        panelAnimator = ValueAnimator.ofFloat(addContentLayout.getY(), typeRecycler.getHeight());
                        panelAnimator.setDuration(ms);
                        panelAnimator.addUpdateListener(panelUpdateListener);
                        panelAnimator.setInterpolator(new AccelerateInterpolator());
                        panelAnimator.start();
                    }

                    break;
            }
            // The event is reported as consumed only when it landed on the root layout itself.
            return view.getId() == rootLayout.getId();
        }
    };
    private ValueAnimator.AnimatorUpdateListener panelUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Every frame moves the grid. While it is even partly open, taps on the type buttons
            // and input areas go to panelClickListener instead of onClick, so they cannot switch
            // type. Reaching exactly 0 restores the normal handlers and drops the option
            // container's click handler.
            setPanelOffset(value);
            if (value != 0) {
                addupButton.setOnClickListener(panelClickListener);
                pomodoroButton.setOnClickListener(panelClickListener);
                countdownButton.setOnClickListener(panelClickListener);
                optionContainer.setOnClickListener(panelClickListener);
                inputContainer.setOnClickListener(panelClickListener);
            } else {
                optionContainer.setOnClickListener(null);
                addupButton.setOnClickListener(AddTodoWithTextActivity.this);
                pomodoroButton.setOnClickListener(AddTodoWithTextActivity.this);
                countdownButton.setOnClickListener(AddTodoWithTextActivity.this);
                inputContainer.setOnClickListener(AddTodoWithTextActivity.this);
            }
        }
    };
    private View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only when the grid sits at Y 0, which means fully open, and then animates the
            // offset from the full height back to 0.
            if (typeRecycler.getY() == 0) {
                panelAnimator = ValueAnimator.ofFloat(typeRecycler.getHeight(), 0);
                panelAnimator.setDuration(180);
                panelAnimator.addUpdateListener(panelUpdateListener);
                panelAnimator.setInterpolator(new AccelerateInterpolator());
                panelAnimator.start();
                SoundUtil.playSound(R.raw.anim_show);
            }
        }
    };


    @Override
    public void initExtras() {

    }

    @Override
    public void loadData() {

        // These sounds are loaded here so the later playSound calls on this screen have them
        // ready.
        SoundUtil.loadSounds(this, new int[]{R.raw.anim_show, R.raw.button_click,
                R.raw.edit_click,
                R.raw.calendar});

        saveButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.text_color)));
        KeyboardAdjuster.attachTo(this, R.id.ly_add_color_main);
        setRootBackground(Color.WHITE);

        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentEdit.setTypeface(MyTextView.getTypeface(0, contentEdit.getContext()));
        // Focus is requested now and again after the view's first post. The keyboard is toggled
        // 300 ms after that, once the field can hold focus.
        contentEdit.requestFocus();
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);

        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard();
                    }
                }, 300);
            }
        });

        // The grid is sized to nine tenths of the screen's shorter side, which is 972 pixels on a
        // 1080-pixel side. It is placed its full height above its origin so it starts hidden, and
        // setPanelOffset later moves it between -height and 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getMinScreenSide(this) * 18 / 20);
        typeRecycler.setLayoutParams(params);
        typeRecycler.setY(-params.height);

        tagTypeIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.text_color)));

        // setupTagList must run first, because it creates tagAdapter, which the lines below and
        // applyThemeColor use.
        setupTagList();
        // For a new program the preselected tag is the last one saved. The stored index is a
        // position in the filtered tag list, not a tag id.
        final int tagIndext = AppSettings.getAlarmIndex();
        tagAdapter.setSelectedPosition(tagIndext);
        tagTypeIcon.setImageResource(tagAdapter.getItems().get(tagIndext).getImageRes());

        int typeHour = 2;
        int colorLevel = 0;
        int typeMin = 0;
        if (program != null) {
            contentEdit.setText(program.getName());
            contentEdit.setSelection(contentEdit.getText().length());
            type = program.getType();
            // An edited program's tag is looked up by id. If no listed tag matches, position -1 is
            // selected and the icon comes from the program's own tag object.
            int tagIndex = -1;
            for (int i = 0; i < tagAdapter.getItems().size(); i++) {
                if (tagAdapter.getItems().get(i).getId() == program.getTagId()) {
                    tagIndex = i;
                    break;
                }
            }
            tagAdapter.setSelectedPosition(tagIndex);
            if (tagIndex == -1) {
                tagTypeIcon.setImageResource(program.getTag().getImageRes());
            } else {
                tagTypeIcon.setImageResource(tagAdapter.getItems().get(tagIndex).getImageRes());
            }
            colorLevel = program.getLevel();
            // Down time is in seconds, so 5400 gives 1 hour and 30 minutes. When both parts are 0,
            // the hour falls back to the default of 2.
            typeHour = (int) (program.getDownTime() / 60 / 60);
            typeMin = (int) (program.getDownTime() / 60) % 60;
            typeHour = typeHour == 0 && typeMin == 0 ? 2 : typeHour;
        }

        // The duration views start visible only for TYPE_BYO, the type set by the countdown
        // button; the other types start transparent.
        if (type != Program.TYPE_BYO) {
            durationLayout.setAlpha(0);
            timePickerLayout.setAlpha(0);
        } else {
            durationLayout.setAlpha(1);
            timePickerLayout.setAlpha(1);
        }

        // The program level must lie between 0 and 4, since it indexes the five radio buttons
        // directly.
        checkRadioButton(levelButtons[colorLevel]);


        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i].setButtonTintList(ColorStateList.valueOf(getResources().getColor(ThemeManager.getCurrentLevelColor(i))));
        }
        // previousColor starts equal to currentColor, so the first blend starts from the loaded
        // level's color.
        currentColor = getResources().getColor(ThemeManager.getCurrentLevelColor(colorLevel));
        previousColor = currentColor;
        applyThemeColor(currentColor);

        // setPickerValues sets the ranges before the values, so stored hours up to 23 and minutes
        // up to 59 fit.
        setPickerValues(typeHour, typeMin);

        // No animation here, so the alpha for the initial type is set directly.
        switchType(false);

        countdownTimeTypeText.setText(getString(R.string.hour_upcase) + " " + typeMin + " " + getString(R.string.minte_upcase));
        countdownTimeText.setText(typeHour + "");

        // The blend animator runs its value from 1 down to 0 over 200 ms, matching
        // colorUpdateListener, where 1 stands for the previous color.
        colorAnimator = ValueAnimator.ofFloat(1, 0).setDuration(200);
        colorAnimator.addUpdateListener(colorUpdateListener);
        colorAnimator.setInterpolator(new AccelerateInterpolator());

        // Set before the layout listener is registered so its first pass can already position the
        // color panel.
        initialized = true;
        colorMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(colorLayoutListener);

        // Outside debug mode the colored background grows from height 0 to its laid-out height
        // over 300 ms. The listener removes itself at once, so this runs only on the first layout.
        if (!GApplication.debugMode) {
            edmBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    edmBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edmBackground.getLayoutParams();
                    int height = edmBackground.getHeight();

                    params.height = 0;
                    edmBackground.setLayoutParams(params);
                    ValueAnimator animator = ValueAnimator.ofInt(0, edmBackground.getHeight()).setDuration(300);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) edmBackground.getLayoutParams();
                            params.height = (int) animation.getAnimatedValue();
                            edmBackground.setLayoutParams(params);
                        }
                    });
                    animator.start();

                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the grid is fully open at Y 0, a press below its bottom edge closes it and is
        // consumed, so the view under the finger never receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && typeRecycler.getY() == 0 && ev.getY() > typeRecycler.getHeight()) {
            panelAnimator = ValueAnimator.ofFloat(typeRecycler.getHeight(), 0);
            panelAnimator.setDuration(180);
            panelAnimator.addUpdateListener(panelUpdateListener);
            panelAnimator.setInterpolator(new AccelerateInterpolator());
            panelAnimator.start();
            SoundUtil.playSound(R.raw.anim_show);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setPickerValues(int typeHour, int typeMin) {
        // The divider is drawn one unit thick in the text color; hours range from 0 to 23 and
        // minutes from 0 to 59.
        hourPicker.setDriverHeight(1);
        minutePicker.setDriverHeight(1);
        hourPicker.setDriverColor(ContextCompat.getColor(this, R.color.text_color));
        minutePicker.setDriverColor(ContextCompat.getColor(this, R.color.text_color));
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(typeHour);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(typeMin);
    }

    private void updateDurationText() {
        // Hours show as the large number and minutes inside the unit text, so picker values 1 and
        // 30 show "1", then the hour label, 30 and the minute label.
        int h = hourPicker.getValue();
        int m = minutePicker.getValue();
        countdownTimeTypeText.setText(getString(R.string.hour_upcase) + " " + m + " " + getString(R.string.minte_upcase));
        countdownTimeText.setText(h + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupTagList() {
        tagList = new ArrayList<>();
        for (Tag tag : AppSettings.getTags()) {
            // Only tags with state 0 are listed, so adapter positions index this filtered list and
            // not AppSettings.getTags().
            if (tag.getState() == 0) {
                tagList.add(tag);
            }
        }

        // Five tags per row.
        typeRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        tagAdapter = new TagAdapter(context);
        tagAdapter.setItems(tagList);
        tagAdapter.setOnItemClickListener(this);
        typeRecycler.setAdapter(tagAdapter);
    }

    /**
     * changeLevel decides how an edited program is saved. 1 means the name, tag and type are
     * unchanged, so the program is updated in place. 2 means only the type changed, so the program
     * is updated and its used times are reset to 0. 0 means the name or tag changed. Tabs and line
     * breaks are stripped from the name before comparing, so the comparison matches what is saved.
     * A program whose tag is no longer listed has no selected position and keeps its own tag.
     */
    private void saveProgram() {

        int changeLevel = 0;
        // With no selection (-1) the program's own tag id is kept. That branch reads program, so
        // it requires an edited program.
        long tagId = tagAdapter.getSelectedPosition() == -1 ? program.getTagId()
                : tagAdapter.getItems().get(tagAdapter.getSelectedPosition()).getId();
        //modify
        if (program != null) {
            logMessage("test", "add111");
            if (getTextString(contentEdit).replaceAll("[\\t\\n\\r]","").equals(program.getName()) && program.getTagId() == tagId) {
                if (type == program.getType()) {
                    changeLevel = 1;
                } else {
                    changeLevel = 2;//reset time
                }
            } else {
                changeLevel = 0;
            }

            // The program is changed in memory before the branch, and both branches persist these
            // values. The tag object is cleared so only the tag id remains.
            program.setName(getTextString(contentEdit).replaceAll("[\\t\\n\\r]",""));
            program.setLastUpdateTime(System.currentTimeMillis());
            program.setType(type);
            program.setTagId(tagId);
            program.setTag(null);
            if (type == Program.TYPE_BYO) {
                // Down time is written only for TYPE_BYO, so other types keep the earlier value. 1
                // hour and 30 minutes gives 3600 + 1800 = 5400 seconds.
                program.setDownTime(hourPicker.getValue() * 60 * 60 + minutePicker.getValue() * 60);
            }
            // The level is the index of the first checked radio button; if none is checked, the
            // old level stays.
            for (int i = 0; i < levelButtons.length; i++) {
                if (levelButtons[i].isChecked()) {
                    program.setLevel(i);
                    break;
                }
            }

            if (changeLevel == 2) {
                program.setUseTime(0);
                program.setUseTimeRest(0);
                program.setUseTimeWork(0);
            }

            // An in-place update broadcasts the program itself under "003", then returns so no new
            // program is created.
            if (changeLevel > 0) {
                ProgramDao programDao = new ProgramDao();
                programDao.updateProgram(program, null);
                Intent intent = new Intent("com.dalsavo.timer.reciever.RefreshListReceiver");
                intent.putExtra("003", program);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return;
            } else {
                // When the name or tag changed, the old program moves from the type-0 list to the
                // front of the type-2 list with state 2 and is stored. Execution then continues
                // below to insert a fresh program with the edited values.
                AppSettings.getProgramsByType(0).remove(program);
                program.setState(2);
                AppSettings.getProgramsByType(2).add(0,program);
                ProgramDao programDao = new ProgramDao();
                programDao.updateProgram(program, null);
                sendLocalBroadcast("com.dalsavo.timer.reciever.RefreshListReceiver");
            }
        }

        //new create
        final Program np = new Program();
        // The name gets the same tab and line-break stripping as in the comparison above.
        np.setName(getTextString(contentEdit).replaceAll("[\\t\\n\\r]",""));
        np.setLastUpdateTime(System.currentTimeMillis());
        np.setType(type);
        np.setTagId(tagId);
        // The id is the high 64 bits of a random UUID.
        np.setId(UUID.randomUUID().getMostSignificantBits());

        if (type == Program.TYPE_BYO) {
            np.setDownTime(hourPicker.getValue() * 60 * 60 + minutePicker.getValue() * 60);
        }
        // As above, the first checked radio button gives the level; with none checked, the Program
        // default stays.
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].isChecked()) {
                np.setLevel(i);
                break;
            }
        }

        ProgramDao programDao = new ProgramDao();
        programDao.insertProgram(np, new ResultCallback<Integer>() {
            @Override
            public void onResult(int resultSize, Integer result) {
                Intent intent = new Intent("com.dalsavo.timer.reciever.RefreshListReceiver");
                intent.putExtra("003", np);
                LocalBroadcastManager.getInstance(AddTodoWithTextActivity.this).sendBroadcast(intent);
                // The tag index is saved only once the insert reports back, so a new item only
                // becomes the next default after that result arrives. A kept tag that is no
                // longer listed has no position, so the last default stays.
                if (tagAdapter.getSelectedPosition() != -1)
                    AppSettings.setAlarmIndex(tagAdapter.getSelectedPosition());
            }
        });
    }


    ///////////////////onKeyEvent/////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down is consumed here and closes the screen; every other key goes to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void closeActivity() {
        super.closeActivity();
    }

    @Override
    public void applyExitTransition() {
        // The second resource animates this screen out as it leaves.
        overridePendingTransition(R.anim.slide_null, R.anim.slide_out_edit);
    }

    /**
     * cursorPosition holds the selection start from just before each text change. onTextChanged
     * reads it to decide where the cursor goes after capitalizing.
     */
    private int cursorPosition = 0;

    @Override
    public void onClick(View view) {


        // Taps on the name field only play their own sound. Every other id plays the button sound
        // before being dispatched.
        if (view.getId() == R.id.ed_add) {
            SoundUtil.playSound(R.raw.edit_click);
        } else {
            SoundUtil.playSound(R.raw.button_click);
            switch (view.getId()) {
                case R.id.iv_add_save:
                    confirmSave();
                    break;
                case R.id.iv_add_cleartext:
                    contentEdit.setText("");
                    break;
                case R.id.ly_type:
                case R.id.iv_add_tagtype:
                case R.id.iv_add_tagtype_arrow:
                    hideKeyboard();
                    // The tag button toggles the grid. From fully hidden (Y = -height) it animates
                    // the offset from 0 to the height, and from fully open it animates back.
                    // Mid-animation positions match neither case, so a tap then does nothing.
                    if (typeRecycler.getY() == -typeRecycler.getHeight()) {
                        contentEdit.clearFocus();
                        panelAnimator = ValueAnimator.ofFloat(0, typeRecycler.getHeight());
                        panelAnimator.setDuration(180);
                        panelAnimator.addUpdateListener(panelUpdateListener);
                        panelAnimator.setInterpolator(new AccelerateInterpolator());
                        panelAnimator.start();
                        SoundUtil.playSound(R.raw.anim_show);
                    } else if (typeRecycler.getY() == 0) {
                        panelAnimator = ValueAnimator.ofFloat(typeRecycler.getHeight(), 0);
                        panelAnimator.setDuration(180);
                        panelAnimator.addUpdateListener(panelUpdateListener);
                        panelAnimator.setInterpolator(new AccelerateInterpolator());
                        panelAnimator.start();
                        SoundUtil.playSound(R.raw.anim_show);
                    }
                    break;
                case R.id.ly_add_countdown:
                    // Countdown and add-up types need a purchase. Without one a message dialog
                    // shows and the type stays unchanged; pomodoro has no such check.
                    if (!AppSettings.isPurchased()) {
                        DialogUtil.showMessageDialog(this, 0, GApplication.appContext.getString(R.string.vip_default));
                        break;
                    }

                    // The duration views fade in only when arriving from another type. Selecting
                    // countdown again leaves anim false, so switchType sets their alpha directly.
                    boolean animation = type == Program.TYPE_BYO ? false : true;
                    type = Program.TYPE_BYO;
                    hideKeyboard();
                    colorLayout.setVisibility(View.GONE);
                    colorPanelEnabled = false;
                    switchType(animation);
                    break;
                case R.id.ly_add_addup:
                    if (!AppSettings.isPurchased()) {
                        DialogUtil.showMessageDialog(this, 0, GApplication.appContext.getString(R.string.vip_default));
                        break;
                    }
                    // Leaving the countdown type fades the duration views out; switching between
                    // the other two types needs no fade.
                    boolean animation2 = type == Program.TYPE_BYO ? true : false;
                    type = Program.TYPE_ADD;
                    hideKeyboard();
                    colorPanelEnabled = false;
                    colorLayout.setVisibility(View.GONE);
                    switchType(animation2);
                    break;
                case R.id.ly_add_pomodoro:
                    boolean animation3 = type == Program.TYPE_BYO ? true : false;
                    type = Program.TYPE_POMODORO;
                    hideKeyboard();
                    colorPanelEnabled = false;
                    colorLayout.setVisibility(View.GONE);
                    switchType(animation3);
                    break;
                case R.id.rb_add_0:
                    // Each level tap keeps the current color as the start of the blend and
                    // restarts colorAnimator toward the new level's color.
                    previousColor = currentColor;
                    currentColor = getResources().getColor(ThemeManager.getCurrentLevelColor(0));
                    colorAnimator.start();
                    break;
                case R.id.rb_add_1:
                    // Level 1 skips the blend when its color is already the current one.
                    if (currentColor != getResources().getColor(ThemeManager.getCurrentLevelColor(1))) {
                        previousColor = currentColor;
                        currentColor = getResources().getColor(ThemeManager.getCurrentLevelColor(1));
                        colorAnimator.start();
                    }
                    break;
                case R.id.rb_add_2:
                    previousColor = currentColor;
                    currentColor = getResources().getColor(ThemeManager.getCurrentLevelColor(2));
                    colorAnimator.start();
                    break;
                case R.id.rb_add_3:
                    previousColor = currentColor;
                    currentColor = getResources().getColor(ThemeManager.getCurrentLevelColor(3));
                    colorAnimator.start();
                    break;
                case R.id.rb_add_4:
                    previousColor = currentColor;
                    currentColor = getResources().getColor(ThemeManager.getCurrentLevelColor(4));
                    colorAnimator.start();
                    break;
                case R.id.ly_add_inputcontent:
                    // Tapping the input area closes the grid when it is fully open.
                    if (typeRecycler.getY() == 0) {
                        panelAnimator = ValueAnimator.ofFloat(typeRecycler.getHeight(), 0);
                        panelAnimator.setDuration(180);
                        panelAnimator.addUpdateListener(panelUpdateListener);
                        panelAnimator.setInterpolator(new AccelerateInterpolator());
                        panelAnimator.start();
                        SoundUtil.playSound(R.raw.anim_show);
                    }
                    break;
            }
        }

    }

    private void confirmSave() {
        // An empty name, after stripping tabs and line breaks, means cancel. The color panel is
        // hidden and its layout listener removed so it cannot reappear, and the screen closes
        // after 200 ms.
        if (TextUtils.isEmpty(getTextString(contentEdit).replaceAll("[\\t\\n\\r]",""))) {
            hideKeyboard();
            colorMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(colorLayoutListener);
            colorLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeActivity();
                }
            }, 200);
        } else if (type == Program.TYPE_BYO && hourPicker.getValue() == 0 && minutePicker.getValue() == 0) {
            // A countdown with 0 hours and 0 minutes is refused with a message, and the screen
            // stays open.
            Snackbar.make(saveButton, "durantion is zero ", Snackbar.LENGTH_LONG).show();
            hideKeyboard();
        } else {
            // The save button's listener is removed first, so further taps cannot start another
            // save while the screen finishes.
            saveButton.setOnClickListener(null);
            colorLayout.setVisibility(View.GONE);
            colorPanelEnabled = false;
            hideKeyboard();
            saveProgram();
            finish();
            overridePendingTransition(R.anim.slide_in_fade, R.anim.slide_out_fade);
        }
    }

    private void checkRadioButton(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Sets the check only when the button is not already checked.
        if (!radioButton.isChecked()) {
            radioButton.setChecked(true);
        }
    }

    private void applyThemeColor(int color) {

        // The background, the countdown texts and the tag adapter always take the color. Among the
        // three type rows only the selected one does, so the others keep the text color set by
        // switchType.
        edmBackground.setBackgroundColor(color);
        countdownTimeText.setTextColor(color);
        countdownTimeTypeText.setTextColor(color);
        countdownTimeEndText.setTextColor(color);

        if (type == Program.TYPE_BYO) {
            countdownIcon.setImageTintList(ColorStateList.valueOf(color));
            countdownLabel.setTextColor(color);
        } else if (type == Program.TYPE_ADD) {
            addupIcon.setImageTintList(ColorStateList.valueOf(color));
            addupLabel.setTextColor(color);
        } else {
            pomodoroIcon.setImageTintList(ColorStateList.valueOf(color));
            pomodoroLabel.setTextColor(color);
        }
        tagAdapter.setTintColor(color);
        tagAdapter.notifyDataSetChanged();
    }

    private void switchType(boolean anim) {

        // The selected type's icon and label take currentColor, and the other two take the text
        // color.
        ColorStateList grayColor = ColorStateList.valueOf(getResources().getColor(R.color.text_color));
        if (type == Program.TYPE_BYO) {
            countdownIcon.setImageTintList(ColorStateList.valueOf(currentColor));
            addupIcon.setImageTintList(grayColor);
            pomodoroIcon.setImageTintList(grayColor);
            countdownLabel.setTextColor(currentColor);
            addupLabel.setTextColor(getResources().getColor(R.color.text_color));
            pomodoroLabel.setTextColor(getResources().getColor(R.color.text_color));

            // Countdown refreshes its duration text first, since the pickers keep their values
            // while hidden.
            updateDurationText();

            if (anim) {
                // The fade-in and fade-out animators are created once and reused. The opposite one
                // is paused first so two fades never write alpha at the same time.
                if (countdownFadeInAnimator == null) {
                    countdownFadeInAnimator = ValueAnimator.ofFloat(0, 1).setDuration(200);
                    countdownFadeInAnimator.setInterpolator(new AccelerateInterpolator());
                    countdownFadeInAnimator.addUpdateListener(alphaUpdateListener);
                    countdownFadeInAnimator.addListener(fadeListener);
                }
                if (fadeOutAnimator != null) {
                    fadeOutAnimator.pause();
                }
                countdownFadeInAnimator.start();
            } else {
                // Without animation the alpha is set directly.
                durationLayout.setAlpha(1);
                timePickerLayout.setAlpha(1);
            }
        } else if (type == Program.TYPE_ADD) {
            countdownIcon.setImageTintList(grayColor);
            addupIcon.setImageTintList(ColorStateList.valueOf(currentColor));
            pomodoroIcon.setImageTintList(grayColor);
            countdownLabel.setTextColor(getResources().getColor(R.color.text_color));
            addupLabel.setTextColor(currentColor);
            pomodoroLabel.setTextColor(getResources().getColor(R.color.text_color));
            if (anim) {
                if (fadeOutAnimator == null) {
                    fadeOutAnimator = ValueAnimator.ofFloat(1, 0).setDuration(200);
                    fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                    fadeOutAnimator.addUpdateListener(alphaUpdateListener);
                    fadeOutAnimator.addListener(fadeListener);
                }
                if (countdownFadeInAnimator != null) {
                    countdownFadeInAnimator.pause();
                }
                fadeOutAnimator.start();
            } else {
                durationLayout.setAlpha(0);
                timePickerLayout.setAlpha(0);
            }
        } else {
            countdownIcon.setImageTintList(grayColor);
            addupIcon.setImageTintList(grayColor);
            pomodoroIcon.setImageTintList(ColorStateList.valueOf(currentColor));
            countdownLabel.setTextColor(getResources().getColor(R.color.text_color));
            addupLabel.setTextColor(getResources().getColor(R.color.text_color));
            pomodoroLabel.setTextColor(currentColor);
            // Like the add-up branch, pomodoro hides the duration views.
            if (anim) {
                if (fadeOutAnimator == null) {
                    fadeOutAnimator = ValueAnimator.ofFloat(1, 0).setDuration(200);
                    fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                    fadeOutAnimator.addUpdateListener(alphaUpdateListener);
                    fadeOutAnimator.addListener(fadeListener);
                }
                if (countdownFadeInAnimator != null) {
                    countdownFadeInAnimator.pause();
                }
                fadeOutAnimator.start();
            } else {
                durationLayout.setAlpha(0);
                timePickerLayout.setAlpha(0);
            }
        }

    }

    private void setPanelOffset(float offset) {
        // Offset 0 puts the grid its full height above its origin (hidden), and offset equal to
        // the height puts it at 0 (open). The arrow turns from 0 to 180 degrees with it, so
        // halfway open gives 90.
        typeRecycler.setY(-typeRecycler.getHeight() + offset);
        tagArrowView.setRotationX(offset / typeRecycler.getHeight() * 180f);
        if (type == Program.TYPE_BYO) {
            // For countdown, the duration views fade as the grid opens, so half open gives alpha
            // 0.5.
            durationLayout.setAlpha(1 - offset / typeRecycler.getHeight());
            timePickerLayout.setAlpha(1 - offset / typeRecycler.getHeight());
        }
        // The option container's background scales white by 1 when closed down to 0.5 when open;
        // half open gives 0.75.
        optionContainer.setBackgroundColor(DisplayUtil.scaleColor(Color.WHITE, (1 - offset / typeRecycler.getHeight()) * 0.5f + 0.5f));
    }

    private void updateTransparency() {
        // Alpha is the share of the height not yet covered by addContentLayout's Y. Below 0.05 the
        // container is removed from layout. It is shown again only when no program is being
        // edited.
        optionContainer.setAlpha((typeRecycler.getHeight() - addContentLayout.getY()) / typeRecycler.getHeight());
        if (optionContainer.getAlpha() < 0.05) {
            optionContainer.setVisibility(View.GONE);
        } else if (program == null) {
            optionContainer.setVisibility(View.VISIBLE);
        }

        // The name text's alpha runs from 255 at Y 0 down to 0.2 * 255 = 51 at the full height.
        // Halfway gives (0.4 + 0.2) * 255 = 153, and the RGB part stays white.
        int colorAlpha = (int) (((typeRecycler.getHeight() - addContentLayout.getY()) / typeRecycler.getHeight() * 0.8f + 0.2f) * 255);
        contentEdit.setTextColor((((colorAlpha << 24) + 0xFFFFFF) & 0xFFFFFFFF));
        // The hint uses the same ratio with 144 as its ceiling, so it stays fainter than typed
        // text.
        colorAlpha = (int) (((typeRecycler.getHeight() - addContentLayout.getY()) / typeRecycler.getHeight() * 0.8f + 0.2f) * 144);
        contentEdit.setHintTextColor((((colorAlpha << 24) + 0xFFFFFF) & 0xFFFFFFFF));
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        logMessage("test", "hasFocus:" + b);
        // Gaining focus while addContentLayout is away from 0 pauses any running panel animation
        // and animates back to 0.
        if (b && addContentLayout.getY() != 0) {
            if (panelAnimator != null) panelAnimator.pause();
            panelAnimator = ValueAnimator.ofFloat(addContentLayout.getY(), 0);
            panelAnimator.setDuration(180);
            panelAnimator.addUpdateListener(panelUpdateListener);
            panelAnimator.setInterpolator(new AccelerateInterpolator());
            panelAnimator.start();
        }
    }

    @Override
    public void onItemClick(View view, Tag tag, int position) {
        // Selecting a tag updates the selection and the header icon, then closes the grid.
        tagAdapter.setSelectedPosition(position);
        tagAdapter.notifyDataSetChanged();
        tagTypeIcon.setImageResource(tag.getImageRes());

        // The duration uses addContentLayout's Y, but the animation always starts from the full
        // height.
        int ms = (int) (addContentLayout.getY() / typeRecycler.getHeight() * 400);
        ms = ms < 100 ? 100 : ms;
        ms = ms > 180 ? 180 : ms;
        panelAnimator = ValueAnimator.ofFloat(typeRecycler.getHeight(), 0);
        panelAnimator.setDuration(ms);
        panelAnimator.addUpdateListener(panelUpdateListener);
        panelAnimator.setInterpolator(new AccelerateInterpolator());
        panelAnimator.start();
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Records the cursor before the edit, for onTextChanged to use.
        cursorPosition = contentEdit.getSelectionStart();
        logMessage("test", contentEdit.getSelectionStart() + ":" + contentEdit.getSelectionEnd());

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Empty text turns the save button into a cancel icon and hides the clear button, in line
        // with confirmSave closing without saving on empty input.
        if (charSequence.length() == 0) {
            saveButton.setImageResource(R.mipmap.ic_cancel);
            clearTextButton.setVisibility(View.INVISIBLE);
        } else {
            saveButton.setImageResource(R.mipmap.ic_addcomplete);
            // capitalize a lowercase first letter
            if (charSequence.charAt(0) >= 'a' && charSequence.charAt(0) <= 'z') {
                // Replacing the text calls this watcher again, but the first letter is then
                // uppercase, so the capitalizing step does not run a second time. When the cursor
                // was at 0 before the edit, as when typing the first letter, it moves to the end:
                // typing "a" gives "A" with the cursor after it.
                int selection = cursorPosition;
                contentEdit.setText("" + Character.toUpperCase(charSequence.charAt(0)) + charSequence.subSequence(1, charSequence.length()));
                if (selection == 0) {
                    contentEdit.setSelection(contentEdit.getText().length());
                }
            }
            clearTextButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        updateDurationText();
        // The picker sound plays only while the duration views are not fully transparent.
        if (durationLayout.getAlpha() != 0) {
            SoundUtil.playSound(R.raw.calendar);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's Done action runs the same checks as the save button.
        if (i == EditorInfo.IME_ACTION_DONE) {
            confirmSave();
            return true;
        }
        return false;
    }


}
