/*
 * Shows one onboarding page whose layout id comes from its arguments. Only layouts that contain a
 * start button or a sub-subtitle bind those views; otherwise both fields stay null. The parent
 * pager calls showStartButton when this page is selected as the last one, and the start button
 * ends onboarding the same way the parent's close button does.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.ui.LoginActivity;

public class OnboardPageFragment extends Fragment {

    public static final String LAYOUT_RES_ID = "layout_res_id";

    @BindView(R.id.onboard_startBtn)
    Button startBtn;
    @BindView(R.id.splash_subsubtitle)
    TextView subsubTitle;

    private int layoutId;

    private Unbinder unbinder;

    public OnboardPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A bundle without the key falls back to the first page's layout.
            layoutId = args.getInt(LAYOUT_RES_ID, R.layout.view_onboard_page_1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Only some page layouts contain the sub-subtitle, hence the null check.
        if (subsubTitle != null)
            subsubTitle.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Fades the start button in over one second after a 200 ms delay. It does nothing when the
     * layout has no button or the view has been destroyed and unbound.
     */
    public void showStartButton() {
        if (startBtn != null) {
            startBtn.animate().alpha(1).setStartDelay(200).setDuration(1000).start();
        }
    }

    @Optional
    @OnClick(R.id.onboard_startBtn)
    void closeOnBoard() {
        PrefManager.getInstance().disableOnboard();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, so showStartButton cannot animate a detached view.
        unbinder.unbind();
    }
}
