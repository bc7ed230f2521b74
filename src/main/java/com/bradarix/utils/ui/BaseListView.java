/*
 * Provides a list widget whose adapter hands item view creation, per-item enabled state, clicks
 * and long clicks to one onBaseViewListener. The flow matches BaseGridView: supply data and
 * optionally a layout id, then call setBaseListViewListener, which attaches the adapter last.
 * There are two differences. setBaseCondition stores a copy of the caller's list. Also, the view
 * returned by the listener is the one displayed, so the listener may build rows itself when no
 * layout id is set.
 */
package com.bradarix.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bradarix.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class BaseListView extends ListView {
    private BaseListAdapter baseAdapter;
    private onBaseViewListener listener;
    public BaseListView(Context context) {
        super(context);
        baseAdapter = new BaseListAdapter(context);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseAdapter = new BaseListAdapter(context);
    }

    public void setBaseCondition(List<Object> objList) {
        // Copying isolates the adapter from later edits to the caller's list; a null argument
        // throws NullPointerException from the ArrayList constructor.
        List<Object> li = new ArrayList<Object>(objList);
        baseAdapter.setBaseCondition(li);
    }

    /**
     * Because the adapter holds a copy, this does not pick up edits to the caller's original list;
     * pass the list again through setBaseCondition for that.
     */
    public void notifyDataSetChanged() {
        baseAdapter.notifyDataSetChanged();
    }

    public void setLayoutResId(int id) {
        baseAdapter.setLayoutResId(id);
    }
    
    public void setBaseListViewListener(onBaseViewListener listener) {
        this.listener = listener;
        this.setOnItemClickListener(new ListViewItemClickListener());
        this.setOnItemLongClickListener(new ListViewItemLongClickListener());
        MLog.d("setBaseListViewListener", " setBaseListViewListener");
        this.setAdapter(baseAdapter);
    }

    private class ListViewItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onListItemClick(parent, view, position, id);

        }
    }

    private class ListViewItemLongClickListener implements OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            listener.onItemLongClick(parent, view, position, id);
            // Returning false leaves the long press unconsumed, so the list's default long-press
            // handling still runs.
            return false;
        }

    }

    public class BaseListAdapter extends BaseAdapter {
        private List<Object> mObjList;
        private LayoutInflater mInflater;
        private Context baseContext;
        private int mResId;
        public BaseListAdapter(Context context) {
            baseContext = context;
            // -1 serves as the "no layout set" sentinel that getView checks before inflating.
            mResId = -1;
            mInflater = LayoutInflater.from(context);
        }

        public void setLayoutResId(int id) {
            mResId = id;
        }

        @Override
        public boolean isEnabled(int position) {
            // The listener receives the whole list plus the position, so it can decide enabled
            // state from any item's data.
            return listener.isEnabled(mObjList, position);
        }

        public void setBaseCondition(List<Object> objList) {
            mObjList = objList;
        }
        
        @Override
        public int getCount() {
            return mObjList == null ? 0 : mObjList.size();
        }
        @Override
        public Object getItem(int position) {
            return mObjList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // -1 means no layout was set; the listener then has to build the view itself
            if (convertView == null && mResId != -1) {
                convertView = mInflater.inflate(mResId, null);
            }
            // Whatever the listener returns becomes the row. When no layout id is set, convertView
            // may be null here, for example on the first pass for each row.
            return listener.onCreateItemView(mObjList, position, convertView, parent);
        }
    }
}
