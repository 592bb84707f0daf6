/*
 * Broadcast receiver that forwards the change_index extra of one specific action to the registered
 * listener, using 0 when the extra is absent.
 */
package com.brabera.zaishengzhan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 切换页面监听
 * 
 */
public class ChangeMainReceiver extends BroadcastReceiver
{
	private ChangeIndexListener listener;

	public void setListener(ChangeIndexListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null && intent.getAction().equals("com.brabera.zaishengzhan.change_main"))
		{
			// If no listener is registered, the broadcast is dropped without any effect.
			if (listener != null)
			{
				listener.onChangeIndex(intent.getIntExtra("change_index", 0));
			}
		}

	}

	public interface ChangeIndexListener
	{
		public void onChangeIndex(int index);
	}
}
