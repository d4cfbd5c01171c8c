/*
 * Hosts the talent and classmate recommendation tabs and switches between them from a RadioGroup,
 * hiding the current child and then adding or showing the next one in frag_recommend_user_fl.
 * initFragment resets and then initializes the static state in RecommendUserBaseFragment, creates
 * both children once, and opens the talents tab; onDetach resets that state again. mainFragments
 * records which tabs have already been opened: the first visit adds a child, and later visits call
 * its changeTab so it can rebuild from the shared state.
 */
package com.lanvinex.miracle.fragment.impl.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.fragment.base.RecommendUserBaseFragment;
import com.lanvinex.miracle.fragment.base.SubBasicFragment;
import com.lanvinex.miracle.util.image.FrescoHelper;
import com.lanvinex.miracle.view.LoadingDialog;

public class RecommendUserFragment extends SubBasicFragment implements RadioGroup.OnCheckedChangeListener {

    private LoadingDialog mLoadingDialog;
    private RadioGroup mRadioGroup;
    private FragmentManager fragmentManager;

    public static final int RECOMMEND_TALENTS = 0;
    public static final int RECOMMEND_CLASSMATE = 1;
    private RecommendQJTalentFragment recommendQJTalentFragment;
    private RecommendQJClassmateFragment recommendQJClassmateFragment;
    /**
     * The position last passed to switchFragment, either RECOMMEND_TALENTS or RECOMMEND_CLASSMATE
     * when called from this class.
     */
    public int Flag;
    /**
     * The child currently shown; switchContent hides it before it shows another.
     */
    private Fragment saveFragment;
    /**
     * Keyed by tab position; a key that is present means that tab has been opened before.
     */
    private SparseArray<Fragment> mainFragments;


    public static RecommendUserFragment getInstance(Bundle bundle) {
        RecommendUserFragment fragment = new RecommendUserFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_recommend_user, container, false);
        findId();
        return contentView;
    }

    private void findId() {
        mRadioGroup = (RadioGroup) contentView.findViewById(R.id.frag_recommend_user_rg);
        setListener();
        initFragment();
    }

    private void initFragment() {
        // The shared static state is reset and set up again before the children exist, so each
        // entry to this screen starts fresh.
        RecommendUserBaseFragment.reset();
        RecommendUserBaseFragment.init();
        mainFragments = new SparseArray<>();
        fragmentManager = getActivity().getSupportFragmentManager();
        mLoadingDialog = new LoadingDialog(mContext);
        recommendQJTalentFragment = RecommendQJTalentFragment.getInstance(null);
        recommendQJClassmateFragment = RecommendQJClassmateFragment.getInstance(null);
        switchFragment(RECOMMEND_TALENTS);
    }

    private void setListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    public void switchFragment(int position) {
        // Ignores calls made before initFragment has created the children.
        if (recommendQJTalentFragment == null) {
            return;
        }

        Flag = position;
        // The Fresco memory cache is cleared on every switch, even when the tab does not change.
        FrescoHelper.clearMemoryCache();
        Fragment fragment = null;

        // Example: the first tap on classmate stores and adds that child; the next tap finds key 1
        // and calls changeTab before showing it again.
        if (mainFragments.indexOfKey(position) > -1) {
            fragment = mainFragments.get(position);
            switch (position) {
                case RECOMMEND_TALENTS:
                    recommendQJTalentFragment.changeTab();
                    break;
                case RECOMMEND_CLASSMATE:
                    recommendQJClassmateFragment.changeTab();
                    break;

            }


        } else {
            switch (position) {
                case RECOMMEND_TALENTS:
                    mainFragments.put(position, recommendQJTalentFragment);
                    break;
                case RECOMMEND_CLASSMATE:
                    mainFragments.put(position, recommendQJClassmateFragment);
                    break;
            }
            fragment = mainFragments.get(position);
        }
        switchContent(fragment);
    }

    private void switchContent(Fragment fragment) {
        // A null fragment (from an unknown position) or the tab already shown does nothing.
        if (fragment != null && saveFragment != fragment) {
            if (saveFragment != null && saveFragment != fragment) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(saveFragment).commitAllowingStateLoss();
            }
            saveFragment = fragment;

            // commitAllowingStateLoss lets the switch go ahead even after the state has been
            // saved, accepting that the change may not be restored.
            if (!saveFragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.frag_recommend_user_fl, saveFragment).commitAllowingStateLoss();
            } else if (saveFragment.isHidden()) {
                fragmentManager.beginTransaction().show(saveFragment).commitAllowingStateLoss();
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than these two are ignored.
        switch (checkedId) {
            case R.id.frag_recommend_user_rb_qj_classmate:
                switchFragment(RECOMMEND_CLASSMATE);
                break;
            case R.id.frag_recommend_user_rb_qj_talent:
                switchFragment(RECOMMEND_TALENTS);
                break;
        }
    }

    @Override
    public void onDetach() {
        // Clears the shared state so a later instance does not see selections from this one.
        RecommendUserBaseFragment.reset();
        super.onDetach();
    }
}
