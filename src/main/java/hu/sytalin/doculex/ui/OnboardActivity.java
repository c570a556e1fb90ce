package hu.sytalin.doculex.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.ui.fragment.OnboardFragment;
import hu.sytalin.doculex.ui.fragment.OnboardWelcomeFragment;

/**
 * First-launch introduction: the welcome page, then the onboarding pages. The adapter gives its
 * fragments the visibility hint, which starts the onboarding pages' auto-advance.
 */
public class OnboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        ViewPager pager = findViewById(R.id.onboard_activity_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new OnboardWelcomeFragment() : new OnboardFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
