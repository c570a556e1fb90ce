/*
 * Runs the onboarding pager. The pager shows four page fragments built from layout ids, with a
 * circle indicator below it. A close button fades out on the last page, and a timer advances one
 * page every five seconds until it reaches the last page or the pager is first touched. The
 * pager's page-change listener sets the close button's alpha and enabled state and tells the last
 * page's fragment to reveal its own start button. The close button and that start button both call
 * disableOnboard, open the login activity and finish the host activity. The timer is created the
 * first time the fragment becomes visible and is stopped in onDestroy.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.ui.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class OnboardFragment extends Fragment {

    @BindView(R.id.onboard_close)
    Button closeButton;
    @BindView(R.id.onboard_pager)
    ViewPager viewPager;
    @BindView(R.id.onboard_indicator)
    CircleIndicator circleIndicator;

    /**
     * Must equal the number of layouts added in onCreateView. The last-page checks use this
     * constant while the adapter counts layoutIds, so the two must stay in step.
     */
    public static final int ONBOARD_PAGE_COUNT = 4;

    private Unbinder unbinder;
    private List<Integer> layoutIds;
    private OnboardPagerAdapter pagerAdapter;

    private Timer nextScreenTimer;

    /**
     * Runs on the timer's background thread, so the pager is only touched inside runOnUiThread.
     * Each tick scrolls one page forward. The cancel call inside the Runnable resolves to this
     * TimerTask, so reaching index 3, the last of 4, stops further ticks. A cancelled TimerTask
     * never runs again.
     */
    TimerTask nextScreenTask = new TimerTask() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem != ONBOARD_PAGE_COUNT - 1) {
                        viewPager.setCurrentItem(++currentItem, true);
                        if (currentItem == ONBOARD_PAGE_COUNT - 1) {
                            cancel();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The task can be scheduled once only: swiping back to the welcome page and here again
        // must not schedule it a second time.
        if (visible && nextScreenTimer == null) {
            nextScreenTimer = new Timer();
            nextScreenTimer.scheduleAtFixedRate(nextScreenTask, 5000, 5000);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onPageScrolled only fades the button during a scroll, so a fragment restarted while
        // already on the last page hides it here.
        if (viewPager.getCurrentItem() == ONBOARD_PAGE_COUNT - 1)
            closeButton.setAlpha(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard, container, false);
        unbinder = ButterKnife.bind(this, view);

        layoutIds = new ArrayList<>(ONBOARD_PAGE_COUNT);
        layoutIds.add(R.layout.view_onboard_page_1);
        layoutIds.add(R.layout.view_onboard_page_2);
        layoutIds.add(R.layout.view_onboard_page_3);
        layoutIds.add(R.layout.view_onboard_page_4);

        pagerAdapter = new OnboardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(viewPager);

        // Any touch on the pager stops automatic advancing for good. Returning false leaves the
        // event to the pager, so swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nextScreenTask.cancel();

                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the scroll, so this matches scrolling
                // between index 2 and 3. Half way across, positionOffset 0.5 gives alpha 0.5;
                // fully on the last page it gives 0.
                if (position + 1 == ONBOARD_PAGE_COUNT - 1) {//fade as it gets to last screen
                    closeButton.setAlpha(1 - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the already invisible close button is also disabled and the
                // page fragment fades in its start button. Leaving the last page enables the close
                // button again. The map only holds fragments the adapter currently keeps.
                if (position == ONBOARD_PAGE_COUNT - 1) {
                    closeButton.setEnabled(false);
                    pagerAdapter.pageFragments.get(position).showStartButton();
                } else {
                    closeButton.setEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the task, purges cancelled tasks from the timer's queue and stops the timer
        // thread.
        if (nextScreenTimer != null) {
            nextScreenTask.cancel();
            nextScreenTimer.purge();
            nextScreenTimer.cancel();
            nextScreenTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Builds one OnboardPageFragment per layout id. It tracks live fragments by position in
     * pageFragments, which getItem adds to and destroyItem removes from, so onPageSelected can
     * reach the fragment on screen.
     */
    private class OnboardPagerAdapter extends FragmentStatePagerAdapter {

        public Map<Integer, OnboardPageFragment> pageFragments = new HashMap<>(ONBOARD_PAGE_COUNT);

        public OnboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Each page gets only its layout resource id, which OnboardPageFragment inflates.
            args.putInt(OnboardPageFragment.LAYOUT_RES_ID, layoutIds.get(position));

            OnboardPageFragment fragment = new OnboardPageFragment();
            fragment.setArguments(args);
            pageFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            pageFragments.remove(position);
        }

        @Override
        public int getCount() {
            return layoutIds.size();
        }

        /**
         * With an empty body the superclass's saved fragment state is not restored, so pages are
         * rebuilt through getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Calls disableOnboard on the shared preference manager, starts the login activity and
     * finishes the host activity.
     */
    @OnClick(R.id.onboard_close)
    void closeOnBoard() {
        PrefManager.getInstance().disableOnboard();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
