/*
 * Hosts the four pages as fragments in one content area and switches between them from the side
 * menu. Each page is created the first time it is chosen; after that it is only detached and
 * reattached. currentPage (0 before the first page, then 1 to 4) decides both which fragment shows
 * and which menu item is highlighted. applyTheme repaints the bars and the menu from ThemeManager
 * on every resume and page change. The pages set the title text and right icon through the public
 * setters.
 */
package com.dalsavo.timer.ui.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.R;
import com.dalsavo.timer.theme.ThemeManager;

/**
 * The main screen: a title bar over one of the four pages, and a side menu that switches between
 * them. Pages are numbered from 1: my tasks, statistics, analysis, settings.
 */
public class DrawerActivity extends BaseActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private View titleLayout;
    private TextView titleText;
    private ImageView titleRightIcon;
    private View menuLayout;
    private ImageView menuTopImage;
    private TextView[] menuItems;

    /**
     * Indexed by page number minus one; a slot stays null until that page is first shown.
     */
    private final Fragment[] pages = new Fragment[4];
    /**
     * 0 means no page is shown yet, so the first showPage(1) is never skipped as the current page.
     */
    private int currentPage = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_drawer;
    }

    @Override
    public void initExtras() {
    }

    @Override
    public void initState() {
    }

    @Override
    public void initViews() {
        drawerLayout = findView(R.id.dl_drawer);
        titleLayout = findView(R.id.ly_drawer_title);
        titleText = findView(R.id.tv_drawer_title);
        titleRightIcon = findView(R.id.iv_drawer_title_op);
        menuLayout = findView(R.id.ly_drawer_menu);
        menuTopImage = findView(R.id.iv_drawer_menu_top);
        menuItems = new TextView[]{findView(R.id.tv_drawer_mytask), findView(R.id.tv_drawer_statics),
                findView(R.id.tv_drawer_analysis), findView(R.id.tv_drawer_set)};
    }

    @Override
    public void bindListeners() {
        findView(R.id.tv_drawer_menu).setOnClickListener(this);
        for (TextView item : menuItems) {
            item.setOnClickListener(this);
        }
    }

    @Override
    public void loadData() {
        showPage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repainted on every resume, so a change of ThemeManager's current theme shows when this
        // screen comes back.
        applyTheme();
    }

    private void applyTheme() {
        setRootBackground(ContextCompat.getColor(this, ThemeManager.getCurrentStatusBarColor()));
        titleLayout.setBackgroundResource(ThemeManager.getCurrentStatusBarColor());
        menuLayout.setBackgroundResource(ThemeManager.getCurrentMenuBackground());
        menuTopImage.setImageResource(ThemeManager.getCurrentMenuTopBackground());
        // The item at index i stands for page i + 1. With page 2 shown, the statistics item takes
        // the select colour and the others go transparent.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setBackgroundResource(i + 1 == currentPage
                    ? ThemeManager.getCurrentMenuSelectColor() : R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_drawer_menu) {
            drawerLayout.openDrawer(GravityCompat.START);
            return;
        }
        // Choosing the page already shown does nothing in showPage, but the drawer still closes
        // below.
        for (int i = 0; i < menuItems.length; i++) {
            if (v == menuItems[i]) {
                showPage(i + 1);
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Puts the page in the content area. The page resumes there and sets the title and its icon.
     */
    private void showPage(int page) {
        if (page == currentPage) {
            return;
        }
        // A page that is not shown is detached, not removed: it keeps listening to broadcasts.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentPage > 0) {
            transaction.detach(pages[currentPage - 1]);
        }
        if (pages[page - 1] == null) {
            pages[page - 1] = createPage(page);
            transaction.add(R.id.fl_drawer_content, pages[page - 1]);
        } else {
            transaction.attach(pages[page - 1]);
        }
        currentPage = page;
        // Cleared before the new page takes over, so an icon or listener left by the previous page
        // never acts on the new one.
        titleRightIcon.setVisibility(View.GONE);
        titleRightIcon.setOnClickListener(null);
        // commit() runs the transaction later on the main thread, so the new page has not resumed
        // when this method returns.
        transaction.commit();
        // Runs after currentPage has changed, so the highlight moves to the new item.
        applyTheme();
    }

    private Fragment createPage(int page) {
        switch (page) {
            case 1: return new MainFragment();
            case 2: return new StatisticsFragment();
            case 3: return new AnalysisFragment();
            default: return new SetupFragment();
        }
    }

    /**
     * The my-tasks page moves the picture of a dragged row with the finger, so it sees every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // pages[0] can only hold a MainFragment. The view check passes touches on only while that
        // page has a view, which a detached fragment loses.
        if (pages[0] instanceof MainFragment && pages[0].getView() != null) {
            ((MainFragment) pages[0]).dragProgramItem(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * A String argument picks this overload rather than Activity's setTitle(CharSequence), so the
     * text goes to the bar's own TextView.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Only sets the listener; the icon shows once setTitleRightIcon is called.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        titleRightIcon.setOnClickListener(listener);
    }

    public void setTitleRightIcon(int res) {
        titleRightIcon.setImageResource(res);
        titleRightIcon.setVisibility(View.VISIBLE);
    }
}
