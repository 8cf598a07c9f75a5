/*
 * Promo card built from a Summary passed in the extras. It finishes at once when none is given.
 * Otherwise it fills the price, period and "all goods" labels from the summary's codes. After the
 * first layout pass it sizes the square card from the screen's shorter side, sizes the header
 * image from the card, and places the top text on the header. The buy button closes this card and
 * opens the upgrade screen with a fade.
 */
package com.dalsavo.timer.ui;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;
import com.dalsavo.timer.entity.Summary;
import com.dalsavo.timer.util.DisplayUtil;

public class ProAdvActivity extends BaseActivity implements View.OnClickListener {

    private View backgroundLayout;

    private View topLayout;

    private TextView topText;

    private TextView middleText;

    private TextView endText;

    private TextView buyButton;

    private TextView dataTypeText;

    private Summary summary;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_proadv;
    }

    @Override
    public void initState() {
        // Null when the extra is absent; loadData checks for that before touching any field.
        summary = (Summary) getExtraData("044");
    }

    @Override
    public void initViews() {
        backgroundLayout = findView(R.id.ly_proadv_bg);
        topLayout = findView(R.id.ly_proadv_top);
        topText = findView(R.id.tv_proadv_top);
        middleText = findView(R.id.tv_prodav_middle);
        endText = findView(R.id.tv_prodav_end);
        buyButton = findView(R.id.tv_prodav_btn);
        dataTypeText = findView(R.id.tv_proadv_datatype);
    }

    @Override
    public void bindListeners() {
        buyButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A transparent content area over a root in the shadow colour makes the card appear to
        // float over a dimmed backdrop.
        setContentBackground(ContextCompat.getColor(this, R.color.transparent));
        setRootBackground(ContextCompat.getColor(this, R.color.smallshadow));
        if (summary == null) {
            // With no summary, no layout listener is registered and no text is set.
            finish();
        } else {
            // Sizing waits for a layout pass so that topText.getHeight() is measured. The listener
            // removes itself first, so it runs only once even though its own layout-param changes
            // cause another pass.
            backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Size the card from the screen, then the header image from the card,
                            // and centre the top text on the header image
                            backgroundLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            RelativeLayout.LayoutParams background =
                                    (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
                            // The card is square at 70% of the shorter screen side: a 1080-pixel
                            // side gives 756 × 756.
                            background.width = (int) (DisplayUtil.getMinScreenSide(ProAdvActivity.this) * 0.7);
                            background.height = background.width;
                            RelativeLayout.LayoutParams top =
                                    (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                            // The header width is a fixed fraction of the card width, and its
                            // height keeps a fixed aspect ratio: a 756-wide card gives a header of
                            // 435 × 338 after int truncation.
                            top.width = (int) (background.width * 0.57613635F);
                            top.height = (int) (top.width * 0.777120315581854);
                            topLayout.setLayoutParams(top);
                            // The card is pushed down by a quarter of the header height, 84 pixels
                            // in the example above.
                            background.topMargin = top.height / 4;
                            backgroundLayout.setLayoutParams(background);
                            RelativeLayout.LayoutParams topTxt =
                                    (RelativeLayout.LayoutParams) topText.getLayoutParams();
                            // Centres the text on the point 142/394 of the way down the header.
                            // With a height of 338, integer maths gives 121, minus half the text
                            // height.
                            topTxt.topMargin = top.height * 142 / 394 - topText.getHeight() / 2;
                            topText.setLayoutParams(topTxt);
                        }
                    });
            topText.setText(summary.getData());
            // Period codes "0" to "3" map to the day, week, month and year labels; any other code
            // leaves the label as laid out.
            if (summary.getDataType().equals("0")) {
                dataTypeText.setText(R.string.day_en);
            } else if (summary.getDataType().equals("1")) {
                dataTypeText.setText(R.string.week_en);
            } else if (summary.getDataType().equals("2")) {
                dataTypeText.setText(R.string.month_en);
            } else if (summary.getDataType().equals("3")) {
                dataTypeText.setText(R.string.year_en);
            }

            // The goods code picks both the price field and the "all …" label, and codes 0 and 1
            // both use the theme price. An unknown code leaves s empty, so only the currency sign
            // is shown.
            String s = "";
            if (summary.getGoodsType().equals("0")) {
                s = summary.getAlltheme();
                endText.setText(R.string.allgoods);
            } else if (summary.getGoodsType().equals("1")) {
                s = summary.getAlltheme();
                endText.setText(R.string.allthemes);
            } else if (summary.getGoodsType().equals("2")) {
                s = summary.getAllring();
                endText.setText(R.string.allrings);
            } else if (summary.getGoodsType().equals("3")) {
                s = summary.getAllnoise();
                endText.setText(R.string.allwhitenoise);
            }
            // The currency sign is appended after the amount: a full-width dollar sign on the
            // GooglePlay channel and a full-width yen sign on every other channel.
            if (GApplication.getChannel().equals("GooglePlay")) {
                s += "\uff04";
            } else {
                s += "\uffe5";
            }
            middleText.setText(s);
        }
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void onClick(View v) {
        // This card closes before the upgrade screen opens, so backing out of the upgrade screen
        // does not return here.
        closeActivity();
        openActivityWithFade(UpgradeAccountActivity.class);
    }
}
