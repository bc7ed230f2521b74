/*
 * Provides a grid widget whose adapter hands item view filling, per-item enabled state, clicks and
 * long clicks to one onBaseViewListener. Callers supply the data list and an item layout id, then
 * call setBaseGridViewListener, which installs both click handlers and only then attaches the
 * adapter, so the grid shows nothing before a listener is given. The adapter keeps the caller's
 * list by reference, so after editing that list the caller calls notifyDataSetChanged to redraw.
 */
package com.bradarix.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

public class BaseGridView extends GridView {
	 private onBaseViewListener listener;
	 private BaseGridAdapter baseAdapter;
    public BaseGridView(Context context) {
        super(context);
        baseAdapter = new BaseGridAdapter(context);
    }

    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseAdapter = new BaseGridAdapter(context);
    }
    
    /**
     * The list is stored without copying, so edits to the caller's list appear on the next
     * notifyDataSetChanged.
     */
    public void setBaseCondition(List<Object> objList) {
    		baseAdapter.setBaseCondition(objList);
    }

    public void setLayoutResId(int id) {
        baseAdapter.setLayoutResId(id);
    }

    public void notifyDataSetChanged() {
        baseAdapter.notifyDataSetChanged();
    }
    
    public void setBaseGridViewListener(onBaseViewListener listener) {
        this.listener = listener;
        this.setOnItemClickListener(new GridViewItemClickListener());
        this.setOnItemLongClickListener(new GridViewItemLongClickListener());
        this.setAdapter(baseAdapter);
    }

    private class GridViewItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onListItemClick(parent, view, position, id);

        }
    }
    private class GridViewItemLongClickListener implements OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onItemLongClick(parent, view, position, id);
            // Returning false reports the long press as unconsumed, leaving the grid's default
            // long-press handling in place.
            return false;
        }
    }
    public class BaseGridAdapter extends BaseAdapter {
        private List<Object> mObjList;
        private LayoutInflater mInflater;
        private int mResId;
        public BaseGridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public void setBaseCondition(List<Object> objList) {
            mObjList = objList;
        }
        
        public void setLayoutResId(int id) {
            mResId = id;
        }
        @Override
        public int getCount() {
            // Before setBaseCondition is called, the list is null and the grid shows zero items
            // instead of failing.
            return mObjList == null ? 0 : mObjList.size();
        }
        @Override
        public boolean isEnabled(int position) {
            return listener.isEnabled(mObjList, position);
        }
        @Override
        public Object getItem(int position) {
            return mObjList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids follow list order and change when items are
            // inserted or removed.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only fresh cells are inflated from the layout id; recycled cells come back already
            // built and are refilled by the listener.
            if (convertView == null) {
                convertView = mInflater.inflate(mResId, null);
            }
            // The listener's returned view is ignored here, so it has to fill convertView in
            // place; the inflated or recycled view is what the grid displays.
            listener.onCreateItemView(mObjList,  position, convertView, parent);
            return convertView;
        }
    }    
}
