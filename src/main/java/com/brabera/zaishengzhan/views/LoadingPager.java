package com.brabera.zaishengzhan.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 加载页面: shows a loading view until a state is set, then the content (created once by
 * createSuccessView), the fail view (tap reloads) or the empty view.
 */
public abstract class LoadingPager extends FrameLayout {

    public enum LoadingState {
        EMPTY, ERROR, SUCCEED
    }

    private LoadingView loadingView;
    private LoadingFailView failView;
    private EmptyView emptyView;
    private View successView;

    public LoadingPager(Context context) {
        this(context, 0);
    }

    /**
     * Type 1 (pagers under a header, as in the review tabs) puts the state views at the top
     * instead of the centre.
     */
    public LoadingPager(Context context, int type) {
        super(context);
        // Type 1 and no other value puts the state views at the top.
        int gravity = type == 1 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        loadingView = new LoadingView(context, null);
        failView = new LoadingFailView(context, null);
        emptyView = new EmptyView(context, null);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        addView(failView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        // Only the loading view shows until the first setState.
        failView.hide();
        emptyView.hide();
        failView.setReloadOperate(new LoadingFailView.ReloadListener() {
            @Override
            public void onReload() {
                reload();
            }
        });
    }

    public abstract View createSuccessView();

    public abstract void load();

    public boolean isCreated() {
        return successView != null;
    }

    public void showLoading() {
        // A null state hides every view, then the loading view is shown again.
        setState(null);
        loadingView.show();
    }

    public void reload() {
        showLoading();
        load();
    }

    public void setState(LoadingState state) {
        // EMPTY set this way shows reason 0.
        setState(state, 0);
    }

    /**
     * emptyCode is the EmptyView reason shown for EMPTY (see EmptyView.showEmptyType).
     */
    public void setState(LoadingState state, int emptyCode) {
        loadingView.hide();
        failView.setVisibility(state == LoadingState.ERROR ? VISIBLE : GONE);
        emptyView.hide();
        if (state == LoadingState.EMPTY) {
            emptyView.showEmptyType(emptyCode);
        }
        // The success view is built once, at the first SUCCEED, and only shown or hidden
        // afterwards.
        if (state == LoadingState.SUCCEED && successView == null) {
            successView = createSuccessView();
            // Added last with FrameLayout's default full-size params, so it lies over the state
            // views.
            addView(successView);
        }
        if (successView != null) {
            successView.setVisibility(state == LoadingState.SUCCEED ? VISIBLE : GONE);
        }
    }

    public void setOnClickListeners(OnClickListener errorListener, OnClickListener emptyListener) {
        // Replaces the reload listener set in the constructor, so a tap on the fail view no longer
        // reloads by itself.
        failView.setOnClickListener(errorListener);
        emptyView.setOnClick(emptyListener);
    }
}
