/*
 * ViewGroup base that tracks window attachment with a flag, so attach and detach are each logged
 * once per transition; it measures itself to the raw incoming specs and positions no children.
 */
package com.brabera.zaishengzhan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.utils.DebugLog;

@SuppressLint("ViewConstructor")
public class BaseView extends ViewGroup
{
	private static final String TAG      = "BaseView";

	/**
	 * Keeps repeated attach or detach callbacks from logging more than once per state change.
	 */
	private boolean             attached = false;


	@SuppressWarnings("deprecation")
	public BaseView(Context context)
	{
		super(context);
	}

	public BaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	/**
	 * Hook for subclasses; the base version only writes a debug log.
	 */
	protected void recoverView()
	{
		DebugLog.logDebug(TAG, "recoverView()");
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (attached)
		{
			attached = false;
			DebugLog.logDebug(TAG, "onDetachedFromWindow()");
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (!attached)
		{
			attached = true;
			DebugLog.logDebug(TAG, "onAttachedToWindow()");
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size chosen by super with the spec values exactly as they were passed in.
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Left empty, so children are never positioned unless a subclass overrides this method.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	}

}
