/*
 * Shows the splash layout as a welcome page with its sub-subtitle made visible. The view is bound
 * when it is created and unbound when it is destroyed.
 */
package hu.sytalin.doculex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import hu.sytalin.doculex.R;

public class OnboardWelcomeFragment extends Fragment {

    @BindView(R.id.splash_subsubtitle)
    TextView subsubTitle;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_splash, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The binding requires this view, so unlike OnboardPageFragment there is no null check.
        subsubTitle.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
