/*
 * Pages through a document's images with a ViewPager, using one GalleryPageFragment per image, and
 * shows "n/total" in the title label. The images come from the document whose id is in the
 * arguments. Without arguments, or when the document is not found, the list is empty and the pager
 * has no pages. The adapter records each page it creates in pageFragments and drops it in
 * destroyItem. The page-change listener uses that map to load the selected page's full image and
 * release the previous one.
 */
package hu.sytalin.doculex.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bo.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends BaseFragment {
    private static final String TAG = "GalleryFragment";

    /**
     * This key's string differs from DocumentDetailFragment's, so callers must use this constant.
     */
    public static final String DOCUMENT_ID = "DOCUMENT_ID";

    @BindView(R.id.gallery_viewpager)
    ViewPager viewPager;

    @BindView(R.id.title)
    TextView imageNumberLbl;

    private ScreenSlidePagerAdapter pagerAdapter;
    /**
     * Index of the page whose full image was last loaded, which the listener unloads on the next
     * selection.
     */
    private int lastPosition = 0;
    private Unbinder unbinder;
    private List<String> images;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Starting with an empty list keeps size() and the adapter valid when no document is
        // found.
        images = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            int documentId = bundle.getInt(DOCUMENT_ID);
            Document d = Document.getById(documentId);
            if (d != null) {
                images = d.getImages();
            }
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The label starts at "1/" even with no images, where it reads "1/0".
        imageNumberLbl.setText("1/" + images.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 2 of 5 images shows "3/5".
                imageNumberLbl.setText(position + 1 + "/" + images.size());
                // Loads the full image for the newly selected page, then unloads the previous one.
                // lastPosition starts at 0 to match the first page. A pager restored at a later
                // page selects it before its page exists, and page 0 may be gone by then.
                GalleryPageFragment selected = pagerAdapter.pageFragments.get(position);
                if (selected != null) {
                    selected.loadImage();
                }
                GalleryPageFragment last = pagerAdapter.pageFragments.get(lastPosition);
                if (last != null) {
                    last.unloadImage();
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Builds pages on demand, and keeps a position-to-page map that lets the fragment reach live
     * pages.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Only the first page getItem creates is told to load its full image right away. Later
         * pages wait for onPageSelected.
         */
        private boolean isFirstLoad = true;
        /**
         * Keyed by pager position. It is created after images is assigned in onCreateView, so
         * images.size() is valid for the capacity.
         */
        public Map<Integer, GalleryPageFragment> pageFragments = new HashMap<>(images.size());

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            GalleryPageFragment f = new GalleryPageFragment();
            Bundle args = new Bundle();
            // The stored path is relative; the page resolves it against the app's files directory.
            args.putString(GalleryPageFragment.PHOTO_PATH, images.get(position));
            args.putBoolean(GalleryPageFragment.IS_FIRST_LOAD, isFirstLoad);
            if (isFirstLoad) {
                isFirstLoad = false;
            }
            f.setArguments(args);
            pageFragments.put(position, f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing destroyed pages keeps the map to live fragments. The listener null-checks
            // each lookup for that reason.
            pageFragments.remove(position);
        }

        /**
         * Does nothing, so the base class never reapplies saved page state, and pages are rebuilt
         * through getItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int getCount() {
            // One page per image, so an empty list gives an empty pager.
            return images.size();
        }
    }
}
