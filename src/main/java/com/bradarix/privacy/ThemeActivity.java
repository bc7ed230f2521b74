/*
 * Shows six theme colors in a two-column grid and stores the selected color's index in preferences
 * under Constant.themeColor(). initView builds ThemeBean items from the matching nameArr and
 * colorArr entries and hands them to ThemeAdapter. The adapter shows a check mark on the item
 * whose position equals mThemeIndex. A click on another color saves its index and rebinds the
 * whole grid.
 */
package com.bradarix.privacy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradarix.privacy.util.Constant;
import com.bradarix.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends BaseActivity {

    /**
     * nameArr[i] is the caption for colorArr[i]; initView reads both with indices taken from
     * colorArr, so nameArr needs at least as many entries.
     */
    private int[] nameArr = new int[]{
            R.string.theme_color_caption_1,
            R.string.theme_color_caption_2,
            R.string.theme_color_caption_3,
            R.string.theme_color_caption_4,
            R.string.theme_color_caption_5,
            R.string.theme_color_caption_6};

    /**
     * Color resource ids, public and static so other code can read them; only the index of the
     * chosen color is stored.
     */
    public static int[] colorArr = new int[]{
            R.color.theme_style_1,
            R.color.theme_style_2,
            R.color.theme_style_3,
            R.color.theme_style_4,
            R.color.theme_style_5,
            R.color.theme_style_6};

    /**
     * The selected theme index, read in init and changed by clicks in the adapter.
     */
    private int mThemeIndex;

    private ThemeAdapter mThemeAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        init();
        initView();
    }

    private void init() {
        initToolBar();
        // Defaults to 0, the first color, when no theme has been saved.
        mThemeIndex = mPreferenceUitl.getInt(Constant.themeColor(), 0);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_theme);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
    }

    private void initView() {
        // Each ThemeBean gets index i, so an item's index always equals its position in the list.
        List<ThemeBean> list = new ArrayList<ThemeBean>();
        for (int i = 0; i < colorArr.length; i++) {
            int color = colorArr[i];
            int name = nameArr[i];
            ThemeBean themeBean = new ThemeBean();
            themeBean.index = i;
            themeBean.color = color;
            themeBean.name = name;
            list.add(themeBean);
        }
        mThemeAdapter = new ThemeAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.theme_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The spacing of 10 dp is turned into pixels with UiUtil.dip2px before it is given to
        // SpaceItemDecoration.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(UiUtil.dip2px(mContext, 10.0F)));
        // setList has to run before the adapter is attached, because getItemCount reads mList.
        mThemeAdapter.setList(list);
        mRecyclerView.setAdapter(mThemeAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            animFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private List<ThemeBean> mList;

        public ThemeAdapter() {

        }

        public void setList(List<ThemeBean> list) {
            // Copies the list, so later changes to the caller's list do not reach the adapter.
            mList = new ArrayList<ThemeBean>(list);
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = UiUtil.inflatView(mContext, R.layout.layout_theme_item);
            return new ThemeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            // A position past the end of the list leaves the holder unbound.
            if (position < mList.size()) {
                ThemeBean themeBean = mList.get(position);
                holder.themeColorLayout.setBackgroundColor(ContextCompat.getColor(mContext, themeBean.color));
                holder.themeColorText.setText(themeBean.name);
                // Comparing position with mThemeIndex works because each bean's index equals its
                // position.
                if (mThemeIndex == position) {
                    holder.choseView.setVisibility(View.VISIBLE);
                } else {
                    holder.choseView.setVisibility(View.GONE);
                }
                // The tag carries the bean, so the click reads that bean's index rather than a
                // position captured when the view was bound.
                holder.themeColorLayout.setTag(themeBean);
                holder.themeColorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThemeBean bean = (ThemeBean) v.getTag();
                        if (bean.index != mThemeIndex) {
                            mThemeIndex = bean.index;
                            mPreferenceUitl.saveInt(Constant.themeColor(), bean.index);
                            // Rebinds every item so the old mark hides and the new one shows; for
                            // example, going from 2 to 4 saves 4 and moves the mark to the fifth
                            // color.
                            notifyDataSetChanged();
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ThemeViewHolder extends RecyclerView.ViewHolder {
            private View themeColorLayout;
            private TextView themeColorText;
            private ImageView choseView;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                themeColorLayout = itemView.findViewById(R.id.theme_color_layout);
                themeColorText = (TextView) itemView.findViewById(R.id.logo_layout_text);
                choseView = (ImageView) itemView.findViewById(R.id.icon_chose);
            }
        }
    }

    /**
     * index is the bean's position, color a color resource id and name a string resource id.
     */
    public class ThemeBean {
        public int index;
        public int color;
        public int name;
    }
}
