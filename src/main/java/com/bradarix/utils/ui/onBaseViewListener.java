/*
 * Defines the callback contract shared by BaseListView and BaseGridView: click handling and item
 * view building are mandatory, while long click does nothing and every item is enabled unless
 * overridden.
 */
package com.bradarix.utils.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

public abstract class onBaseViewListener {
    public abstract void onListItemClick(AdapterView<?> parent, View view, int position, long id);

    public void onItemLongClick(AdapterView<?> parent, View view, int position, long id){}
    public boolean isEnabled(List<Object> objectList, int position){
        return true;
    }
    public abstract View onCreateItemView(List<Object> objList, int position, View convertView, ViewGroup parent);
}
