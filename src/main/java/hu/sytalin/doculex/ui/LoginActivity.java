/*
 * Hosts the login screen as a fragment stack that starts with LoginFragment, and shows a progress
 * spinner while API calls run. The spinner follows EventBus events: ApiCallStartedEvent shows it
 * and ApiCallCompletedEvent hides it, both on the main thread. It reacts only while the activity
 * is between onStart and onStop. IapManager is initialised without an inventory callback in
 * onCreate and released in onDestroy.
 */
package hu.sytalin.doculex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.StackAbleFragmentActivity;
import com.rey.material.widget.ProgressView;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.IapManager;
import hu.sytalin.doculex.bo.event.ApiCallCompletedEvent;
import hu.sytalin.doculex.bo.event.ApiCallStartedEvent;
import hu.sytalin.doculex.ui.fragment.LoginFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends StackAbleFragmentActivity {

    /**
     * Extra key for the flag written by getIntent; ExpiredProductActivity passes true after a
     * failed login or an unknown error.
     */
    public static final String IS_ERROR = "IS_ERROR";

    @BindView(R.id.sync_progress)
    ProgressView progressBar;

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        IapManager.getInstance().onDestroy();
        super.onDestroy();
    }

    public static Intent getIntent(Context context, boolean isError) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(IS_ERROR, isError);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // The fragment container is set before LoginFragment is pushed onto the stack.
        setFragmentContainerLayout(R.id.fragment_container);

        IapManager.getInstance().onCreate(this, null);
        this.addFragmentContentToStack(new FragmentContent(LoginFragment.class.getName()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiCallStarted(ApiCallStartedEvent event) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiCallCompleted(ApiCallCompletedEvent event) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setScreenTitle(CharSequence title) {
        this.setTitle(title);
    }
}
