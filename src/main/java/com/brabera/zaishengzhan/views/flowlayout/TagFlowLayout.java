/*
 * Builds one tag view per adapter item and lets taps toggle selection. Each tag's click listener
 * flips the view's selected state, updates the set of selected positions and hands the listener a
 * copy of that set. setAdapter links the adapter back to this layout, so the adapter's
 * notifyDataChanged can rebuild it; each rebuild removes the old tags and empties the selection.
 */
package com.brabera.zaishengzhan.views.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签流式布局: shows the adapter's tags; tapping an enabled tag toggles its selected state and
 * reports the selected positions.
 */
public class TagFlowLayout extends FlowLayout {

    /**
     * Holds adapter positions, not views; it is valid only for the adapter last set.
     */
    private Set<Integer> selected = new HashSet<Integer>();
    private OnSelectListener listener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        adapter.layout = this;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each tag's listener captures its own position, so a tag still reports the index it
            // was built for.
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags only toggle where someone listens for the selection.
                    if (listener == null) {
                        return;
                    }
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        selected.add(position);
                    } else {
                        selected.remove(position);
                    }
                    // The listener gets a copy, so it can keep or change the set without touching
                    // the layout's own set.
                    listener.onTagsSelected(new HashSet<Integer>(selected));
                }
            });
            addView(tag);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onTagsSelected(Set<Integer> selected);
    }
}
