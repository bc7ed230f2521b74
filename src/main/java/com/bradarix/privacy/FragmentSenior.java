/*
 * Keeps one inflated view for the life of the fragment and fills a BaseListView with three rows.
 * Each row's icon, title and target screen come from three parallel arrays indexed by list
 * position. The subtitles live in mList, which refreshTips rebuilds from preferences in initView
 * and again on every onResume, so a name picked on the icon screen shows when the user comes back.
 * A tap on a row starts the activity at the same index.
 */
package com.bradarix.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradarix.privacy.util.LockUtil;
import com.bradarix.utils.PreferenceUitl;
import com.bradarix.utils.ui.BaseListView;
import com.bradarix.utils.ui.onBaseViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 2: camouflage, intruder photos and icon replacement, one row each.
 */
public class FragmentSenior extends Fragment {

    /**
     * TARGETS, ICONS and TITLES are parallel: index i of each describes row i. refreshTips must
     * add one subtitle per index, in the same order, so a new row needs an entry in all three
     * arrays and in refreshTips.
     */
    private static final Class<?>[] TARGETS = new Class<?>[]{
            MaskSelectActivity.class, IntruderPicActivity.class, ReplaceIconActivity.class};
    private static final int[] ICONS = new int[]{
            R.drawable.senior_mask, R.drawable.senior_intruder, R.drawable.senior_replace};
    private static final int[] TITLES = new int[]{
            R.string.senior_mask_title, R.string.senior_intruder_title, R.string.setting_replace_icon};

    /**
     * Cached root, reused when onCreateView runs again, so initView runs only once per fragment
     * instance.
     */
    private View mView;
    private BaseListView mBaseListView;
    private final List<Object> mList = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_senior, null);
            initView();
        }
        // A reused view can still be attached to the container of an earlier call. A View may have
        // only one parent, so returning it while attached would make the fragment's container
        // throw IllegalStateException on add.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    private void initView() {
        mBaseListView = (BaseListView) mView.findViewById(R.id.senior_listview);
        mBaseListView.setLayoutResId(R.layout.layout_senior_list_item);
        mBaseListView.setBaseCondition(mList);
        mBaseListView.setBaseListViewListener(new onBaseViewListener() {
            @Override
            public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes TARGETS directly, which holds only while the list has exactly
                // the three rows that refreshTips adds.
                Intent intent = new Intent(getActivity(), TARGETS[position]);
                LockUtil.setExcludeFromRecents(intent);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
            }

            // The subtitle is cast from the Object list, so mList must hold only Strings; icon and
            // title are looked up by the same position.
            @Override
            public View onCreateItemView(List<Object> objList, int position, View convertView, ViewGroup parent) {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(ICONS[position]);
                ((TextView) convertView.findViewById(R.id.title)).setText(TITLES[position]);
                ((TextView) convertView.findViewById(R.id.tips)).setText((String) objList.get(position));
                return convertView;
            }
        });
        // Runs after the listener is set, so the first draw already has all three subtitles.
        refreshTips();
    }

    /**
     * The subtitles; the icon row shows the name of the chosen icon once one was set.
     */
    private void refreshTips() {
        PreferenceUitl preferenceUitl = PreferenceUitl.getInstance(getActivity());
        mList.clear();
        mList.add(getString(R.string.senior_mask_sub_title));
        mList.add(getString(R.string.senior_intruder_sub_title));
        // The stored UpIconTipsText is used only when isSetUpIcon is true, with the default-icon
        // text as fallback if the key is missing. After the weather icon is chosen, CamouflageTest
        // expects replace_icon_2 on this row.
        if (preferenceUitl.getBoolean("isSetUpIcon", false)) {
            mList.add(preferenceUitl.getString("UpIconTipsText", getString(R.string.setting_default_icon)));
        } else {
            mList.add(getString(R.string.setting_default_icon));
        }
        mBaseListView.setBaseCondition(mList);
        mBaseListView.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until initView has run, since refreshTips dereferences mBaseListView.
        if (mBaseListView != null) {
            refreshTips();
        }
    }
}
