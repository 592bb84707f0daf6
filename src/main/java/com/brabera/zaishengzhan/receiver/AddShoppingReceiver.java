/*
 * Forwards an add-to-cart broadcast to the single listener set by its owner, passing along the int
 * from the intent's add_to_car extra. Intents with any other action, and intents that arrive while
 * no listener is set, are ignored.
 */
package com.brabera.zaishengzhan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 加入购物车监听（AppNavigator.broadcastAddToCar 发出）
 */
public class AddShoppingReceiver extends BroadcastReceiver {
    private OnAddShoppingListener listener;

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnAddShoppingListener(OnAddShoppingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the add_receiver action is acted on; a missing add_to_car extra gives 0.
        if (intent != null && "com.brabera.zaishengzhan.add_receiver".equals(intent.getAction()) && listener != null) {
            listener.onAddShopping(intent.getIntExtra("add_to_car", 0));
        }
    }

    public interface OnAddShoppingListener {
        void onAddShopping(int resultCode);
    }
}
