package com.alvetor.basestarter.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alvetor.basestarter.bo.FragmentContent;

import java.util.ArrayList;

/**
 * Keeps its own back stack of FragmentContent entries and shows only the last one, in the
 * container set by setFragmentContainerLayout.
 */
public abstract class StackAbleFragmentActivity extends AppCompatActivity {

    /**
     * These fields are static, so the stack and container id are shared by every instance of every
     * subclass.
     */
    private static ArrayList<FragmentContent> mFragmentContentStackList;
    private static final String STACK = "STACK";
    private static int mLayoutContainerRes;

    /**
     * Show the title of the current screen.
     *
     * @param title the title to show
     */
    public abstract void setScreenTitle(CharSequence title);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation starts with an empty stack; a saved stack is rebuilt in
        // onRestoreInstanceState.
        clearStack();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only when the stack holds one entry or none; otherwise the
        // previous entry is shown.
        if (!removeLastFragmentContentFromStack()) {
            super.onBackPressed();
        } else {
            FragmentContent fragmentContent = getLastFragmentContent();
            if (fragmentContent != null && fragmentContent.isScreenNameEnabled)
                setTitle(fragmentContent.screen_name);
        }
    }

    public void setFragmentContainerLayout(int layoutContainerRes) {
        mLayoutContainerRes = layoutContainerRes;
    }

    public void addFragmentContentToStack(FragmentContent fragment) {
        addFragmentContentToStack(fragment, false);
    }

    /**
     * Add a fragment to the stack and show it
     *
     * @param fragment       The fragment to be placed in the activity layout
     * @param allowSameFrame If same frame is allowed to be displayed consecutively in the stack
     */
    public void addFragmentContentToStack(FragmentContent fragment, boolean allowSameFrame) {
        if (mFragmentContentStackList == null) {
            mFragmentContentStackList = new ArrayList<>();
        }

        FragmentContent lastFragmentContent = getLastFragmentContent();
        // An entry equal to the current top (same class and screen name, ignoring case) is skipped
        // unless allowSameFrame is set.
        if (allowSameFrame || lastFragmentContent == null || !fragment.equals(lastFragmentContent)) {
            // The covered entry drops its fragment, so the fragment is re-created from its class
            // name and params when that entry is on top again.
            if (lastFragmentContent != null) {
                lastFragmentContent.fragment = null;
            }
            mFragmentContentStackList.add(fragment);
            // commitAllowingStateLoss lets this run after state is saved, but then the change can
            // be lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().replace(mLayoutContainerRes, fragment.getFragment()).commitAllowingStateLoss();
            if (fragment.isScreenNameEnabled) {
                setScreenTitle(fragment.screen_name);
            }
        }
    }

    /**
     * The stack is left untouched, so back behaves as if the current top entry were still shown.
     */
    public void displayFragmentContentWithoutAddingStack(FragmentContent fragment) {
        getSupportFragmentManager().beginTransaction().replace(mLayoutContainerRes, fragment.getFragment()).commitAllowingStateLoss();
    }

    public boolean removeLastFragmentContentFromStack() {
        if (getLastFragment() != null) {
            return defaultRemoveReplace();
        }
        return false;
    }

    public void clearStack() {
        mFragmentContentStackList = new ArrayList<>();
    }

    public void rollBackTillIndexFromStack(int index) {
        // The index is zero-based. For example, index 2 keeps entries 0, 1 and 2 and shows entry
        // 2. Nothing happens when fewer than index + 1 entries exist.
        int roll_back_count = index + 1;
        if (hasElement() && mFragmentContentStackList.size() >= roll_back_count) {
            mFragmentContentStackList = getCountOfFragmentFromStartOfList(roll_back_count);
            getSupportFragmentManager().beginTransaction().replace(mLayoutContainerRes, getLastFragment()).commitAllowingStateLoss();
        }
    }

    /**
     * Remove the last FragmentContent from the stack, unless it is the only one, and show the new last fragment.
     *
     * @return boolean indicating if an entry was removed
     */
    private boolean defaultRemoveReplace() {
        boolean removeItemAndUpdate = false;
        // The last remaining entry is never removed, so the stack keeps at least one entry.
        if (mFragmentContentStackList.size() > 1) {
            mFragmentContentStackList.remove(getLastFragmentContent());
            removeItemAndUpdate = true;
        }
        if (mFragmentContentStackList.size() >= 1 && removeItemAndUpdate) {
            getSupportFragmentManager().beginTransaction().replace(mLayoutContainerRes, getLastFragment()).commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the fragment of the last FragmentContent in the stack;
     *
     * @return Fragment
     */
    private Fragment getLastFragment() {
        Fragment last_frag = null;
        if (hasElement()) {
            last_frag = (mFragmentContentStackList.get(mFragmentContentStackList.size() - 1)).getFragment();
        }
        return last_frag;
    }

    /**
     * Get the last FragmentContent in the stack;
     *
     * @return FragmentContent
     */
    public FragmentContent getLastFragmentContent() {
        FragmentContent last_frag = null;
        if (hasElement()) {
            last_frag = (mFragmentContentStackList.get(mFragmentContentStackList.size() - 1));
        }
        return last_frag;
    }

    /**
     * Get the fragment of the first FragmentContent in the stack;
     *
     * @return Fragment
     */
    private Fragment getFirstFragment() {
        Fragment first_frag = null;
        if (hasElement()) {
            first_frag = (mFragmentContentStackList.get(0)).getFragment();
        }
        return first_frag;
    }

    /**
     * Get the fragment of the FragmentContent at the given index of the stack;
     *
     * @return Fragment
     */
    public Fragment getFragmentAt(int index) {
        Fragment frag_at = null;
        if (hasElement()) {
            // Returns null for an empty stack; otherwise index must lie within 0 to size - 1.
            frag_at = mFragmentContentStackList.get(index).getFragment();
        }
        return frag_at;
    }

    public int getStackSize() {
        // -1 means no stack exists yet, which differs from 0 for an empty one.
        return mFragmentContentStackList == null ? -1 : mFragmentContentStackList.size();
    }

    /**
     * Get the count parameter of fragment from start of the list. eg 3 = first, second and third fragment in the stack.
     *
     * @param count
     * @return ArrayList<FragmentContent>
     */
    private ArrayList<FragmentContent> getCountOfFragmentFromStartOfList(int count) {
        ArrayList<FragmentContent> fragments = new ArrayList<>();
        if (hasElement()) {
            // count must not exceed the stack size; rollBackTillIndexFromStack checks this before
            // calling.
            for (int i = 0; i < count; i++) {
                fragments.add(mFragmentContentStackList.get(i));
            }
        }
        return fragments;
    }

    /**
     * check if the stackList has element
     *
     * @return boolean indicating if has element
     */
    private boolean hasElement() {
        return mFragmentContentStackList != null && !mFragmentContentStackList.isEmpty();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A copy is saved so that later stack changes do not alter what the bundle holds.
        ArrayList<FragmentContent> stack = new ArrayList<>(mFragmentContentStackList);
        outState.putParcelableArrayList(STACK, stack);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        clearStack();
        // Entries are added back one by one, so consecutive equal entries collapse into one, and
        // each add replaces the shown fragment, leaving the last entry displayed.
        for (Object entry : savedInstanceState.getParcelableArrayList(STACK)) {
            FragmentContent content = (FragmentContent) entry;
            addFragmentContentToStack(content, false);
        }
    }
}
