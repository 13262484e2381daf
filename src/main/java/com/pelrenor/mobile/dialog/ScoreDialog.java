/*
 * Asks the user to rate the app with five tappable stars, showing the app's name and icon.
 * onCreate inflates the layout, binds the views and their listeners in initVariable, then resets
 * the rating to zero stars. Each star tap calls initStarCount, which stores the count and repaints
 * the row. The good button passes the count to AppUtils.launchAppDetail only when at least three
 * stars are chosen. Both buttons close the dialog, and so does the back key.
 */
package com.pelrenor.mobile.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenor.mobile.base.BaseDialog;
import com.pelrenor.mobile.utils.AppUtils;
import com.dorratia.ninefuncdk.R;

/**
 * 评分对话框
 *
 */
public class ScoreDialog extends BaseDialog implements View.OnClickListener {
    private TextView mEnjoyText;
    private Button mGood;
    private Button mThank;
    private Activity mContext;
    private ImageView mIcon;
    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;
    /**
     * The current rating, 0 to 5, changed only through initStarCount.
     */
    private int mStarCount = 0;

    public ScoreDialog(Activity context) {
        super(context, R.style.fun_LoginDialog_red);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.fun_score);
        initVariable();
        // Starts at zero stars, so pressing good without tapping a star just closes the dialog.
        initStarCount(0);
    }

    private void initVariable() {
        mIcon = findViewById(R.id.iv_score_icon);
        mEnjoyText = findViewById(R.id.tv1);
        mStar1 = findViewById(R.id.iv_score_count1);
        mStar2 = findViewById(R.id.iv_score_count2);
        mStar3 = findViewById(R.id.iv_score_count3);
        mStar4 = findViewById(R.id.iv_score_count4);
        mStar5 = findViewById(R.id.iv_score_count5);
        mGood = findViewById(R.id.fun_good);
        mThank = findViewById(R.id.fun_thank);
        // The enjoy string is formatted with the app name.
        mEnjoyText.setText(mContext.getString(R.string.fun_score_enjoy, AppUtils.getAppName()));
        Drawable appIcon = AppUtils.getAppIcon();
        // If there is no app icon or no icon view, the layout's own image stays.
        if (appIcon != null && null != mIcon) {
            mIcon.setImageDrawable(appIcon);
        }

        mGood.setOnClickListener(this);
        mThank.setOnClickListener(this);
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id == R.id.fun_good) {
            // Ratings below three only close the dialog: for example, 2 stars dismisses, while 4
            // stars first calls launchAppDetail(4) and then dismisses.
            if (mStarCount >= 3) {
                AppUtils.launchAppDetail(mStarCount);
            }
            // Dismisses whether or not launchAppDetail ran.
            dismiss();
        } else if (id == R.id.fun_thank) {
            dismiss();
        } else if (id == R.id.iv_score_count1) {
            // A star tap replaces the rating rather than toggling it, so tapping the same star
            // again keeps that rating.
            initStarCount(1);
        } else if (id == R.id.iv_score_count2) {
            initStarCount(2);
        } else if (id == R.id.iv_score_count3) {
            initStarCount(3);
        } else if (id == R.id.iv_score_count4) {
            initStarCount(4);
        } else if (id == R.id.iv_score_count5) {
            initStarCount(5);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onTouchOutside() {
        dismiss();
    }

    /**
     * Stores the count, then marks stars 1 to n selected and the rest unselected; for example, 3
     * selects stars 1 to 3 and clears 4 and 5. Only 0 to 5 are passed in this class; any other
     * value would be stored but leave the images as they were.
     */
    private void initStarCount(int starCount) {
        mStarCount = starCount;
        switch (starCount) {
            case 0:
                mStar1.setImageResource(R.drawable.fun_unselect_star);
                mStar2.setImageResource(R.drawable.fun_unselect_star);
                mStar3.setImageResource(R.drawable.fun_unselect_star);
                mStar4.setImageResource(R.drawable.fun_unselect_star);
                mStar5.setImageResource(R.drawable.fun_unselect_star);
                break;
            case 1:
                mStar1.setImageResource(R.drawable.fun_select_star);
                mStar2.setImageResource(R.drawable.fun_unselect_star);
                mStar3.setImageResource(R.drawable.fun_unselect_star);
                mStar4.setImageResource(R.drawable.fun_unselect_star);
                mStar5.setImageResource(R.drawable.fun_unselect_star);
                break;
            case 2:
                mStar1.setImageResource(R.drawable.fun_select_star);
                mStar2.setImageResource(R.drawable.fun_select_star);
                mStar3.setImageResource(R.drawable.fun_unselect_star);
                mStar4.setImageResource(R.drawable.fun_unselect_star);
                mStar5.setImageResource(R.drawable.fun_unselect_star);
                break;
            case 3:
                mStar1.setImageResource(R.drawable.fun_select_star);
                mStar2.setImageResource(R.drawable.fun_select_star);
                mStar3.setImageResource(R.drawable.fun_select_star);
                mStar4.setImageResource(R.drawable.fun_unselect_star);
                mStar5.setImageResource(R.drawable.fun_unselect_star);
                break;
            case 4:
                mStar1.setImageResource(R.drawable.fun_select_star);
                mStar2.setImageResource(R.drawable.fun_select_star);
                mStar3.setImageResource(R.drawable.fun_select_star);
                mStar4.setImageResource(R.drawable.fun_select_star);
                mStar5.setImageResource(R.drawable.fun_unselect_star);
                break;
            case 5:
                mStar1.setImageResource(R.drawable.fun_select_star);
                mStar2.setImageResource(R.drawable.fun_select_star);
                mStar3.setImageResource(R.drawable.fun_select_star);
                mStar4.setImageResource(R.drawable.fun_select_star);
                mStar5.setImageResource(R.drawable.fun_select_star);
                break;
            default:
                break;
        }
    }
}
