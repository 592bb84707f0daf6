package com.brabera.zaishengzhan.views.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout, one per item of the list.
 */
public abstract class TagAdapter {

    private List<?> datas;
    /**
     * Set by TagFlowLayout.setAdapter; while it is null, notifyDataChanged does nothing.
     */
    TagFlowLayout layout;

    public TagAdapter(List<?> datas) {
        this.datas = datas;
    }

    public int getCount() {
        // A null list counts as empty, so getItem is never reached by setAdapter.
        return datas == null ? 0 : datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, Object item);

    /**
     * Rebuilds the tags from the (changed) list; the selection is cleared.
     */
    public void notifyDataChanged() {
        if (layout != null) {
            layout.setAdapter(this);
        }
    }
}
