/*
 * Hosts four sleep-statistics pages (day, week, month and year) in a ViewPager kept in step with a
 * four-button RadioGroup. Checking a button moves the pager, and swiping checks the matching
 * button. Both paths record the page index in curFragmentId. onActivityResult uses that index to
 * pass a result to the fragment at the same position in the fragment manager's list.
 */
package com.fenmefen.yhtp.ui.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;

public class SleepActivity extends ABaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Only the length matters here: four entries give four pages, and every page title is empty.
     */
    private static final String[] CONTENT = new String[] { "", "", "", "" };

    private RadioGroup segmentText;
    private RadioButton rbtnDay;
    private RadioButton rbtnWeek;
    private RadioButton rbtnMonth;
    private RadioButton rbtnYear;
    private GoogleMusicAdapter adapter;
    private ViewPager pager;
    private String mPatientId = "";
    private int curFragmentId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hearth_rate);
        initTitleBar();
        segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
        rbtnDay = (RadioButton) findViewById(R.id.btn_day);
        rbtnWeek = (RadioButton) findViewById(R.id.btn_week);
        rbtnMonth = (RadioButton) findViewById(R.id.btn_month);
        rbtnYear = (RadioButton) findViewById(R.id.btn_year);
        segmentText.setOnCheckedChangeListener(this);

        adapter = new GoogleMusicAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.viewPaper);
        // A limit of 4 keeps all four pages attached, so switching tabs does not destroy and
        // recreate the fragments.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new XonPageChangeListener());

    }

    private void initTitleBar() {
        ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SleepActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.sleep_title));
        ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.INVISIBLE);
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * FragmentPagerAdapter calls this only for a position that has no fragment yet. Each page
         * gets a new fragment built with this activity as its context. Positions outside 0–3
         * return null, but getCount never reaches them.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fg = null;
            switch (position) {
            case 0:
                fg = new SleepDayFragment(SleepActivity.this);
                break;
            case 1:
                fg = new SleepWeekFragment(SleepActivity.this);
                break;
            case 2:
                fg = new SleepMonthFragment(SleepActivity.this);
                break;
            case 3:
                fg = new SleepYearFragment(SleepActivity.this);
                break;
            default:
                break;
            }
            return fg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array, and each title is an empty string.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    private class XonPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Copies a swipe onto the radio buttons. Checking one also calls onCheckedChanged,
            // which asks the pager for the page it already shows.
            switch (arg0) {
            case 0:
                curFragmentId = 0;
                rbtnDay.setChecked(true);
                break;
            case 1:
                curFragmentId = 1;
                rbtnWeek.setChecked(true);
                break;
            case 2:
                curFragmentId = 2;
                rbtnMonth.setChecked(true);
                break;
            case 3:
                curFragmentId = 3;
                rbtnYear.setChecked(true);
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void replaceContentWith(int containerRid, ABaseFragment newFragment) {
    }

    @Override
    public void replaceContentWith(ABaseFragment newFragment) {
    }

    /**
     * Changes from other groups are ignored. Each button id maps to its page index and updates
     * curFragmentId to match.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == segmentText) {
            switch (checkedId) {
            case R.id.btn_day:
                curFragmentId = 0;
                pager.setCurrentItem(0);
                break;
            case R.id.btn_week:
                curFragmentId = 1;
                pager.setCurrentItem(1);
                break;
            case R.id.btn_month:
                curFragmentId = 2;
                pager.setCurrentItem(2);
                break;
            case R.id.btn_year:
                curFragmentId = 3;
                pager.setCurrentItem(3);
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the entry at the current page index in getFragments(). This relies on that list's
        // order matching the pager's page order.
        Fragment f = (Fragment) getSupportFragmentManager().getFragments().get(curFragmentId);
        f.onActivityResult(requestCode, resultCode, data);
    }
}
