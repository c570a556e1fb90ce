/*
 * Fragment base that keeps its host activity as a StackAbleFragmentActivity once attached, so
 * subclasses can reach it through parentActivity.
 */
package com.alvetor.basestarter.ui.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.alvetor.basestarter.ui.StackAbleFragmentActivity;

public class BaseFragment extends Fragment {

    protected StackAbleFragmentActivity parentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other kind of host.
        parentActivity = (StackAbleFragmentActivity)activity;
    }

    public StackAbleFragmentActivity getParentActivity() {
        return parentActivity;
    }

}
