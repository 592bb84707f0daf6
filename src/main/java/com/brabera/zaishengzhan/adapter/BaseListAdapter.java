package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.WaitingDialog;

import java.util.ArrayList;

/**
 * Base of the list adapters: one row per element of the list given to the constructor, plus the
 * request queue, waiting dialog, error listener and resource helpers the rows share.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/** Both names hold the list given to the constructor. */
	protected ArrayList dataList, list;
	/**
	 * Null until setRequestQueue is called; rows that send requests need it set first.
	 */
	protected RequestQueue requestQueue;
	/** All three names hold the same dialog; CartProductAdapter replaces loadingDialog with the activity's. */
	protected WaitingDialog loadingDialog, loadingHelper, loading;
	protected OnProductClickListener itemClickListener;

	/** Default for requests that fail: closes the waiting dialog and shows the generic error. */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only loadingDialog is dismissed. Once it is replaced, loadingHelper and loading
			// still hold the adapter's own dialog.
			loadingDialog.dismissDialog();
			ToastUtils.showToastById(context, R.string.error_operating);
		}
	};

	protected BaseListAdapter(Context context, ArrayList<?> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = this.list = list;
		loadingDialog = loadingHelper = loading = new WaitingDialog(context);
	}

	@Override
	public int getCount() {
		// A null list shows zero rows; getItem still needs a non-null list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows move.
		return position;
	}

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	public void setOnProductClickListener(OnProductClickListener listener) {
		this.itemClickListener = listener;
	}

	/** SuperListView reports its first visible row while scrolling; no adapter needs it. */
	public void setFirstVisibleItem(int firstVisibleItem) {
	}

	protected String getString(int resId) {
		return context.getString(resId);
	}

	protected String getString(int resId, Object... formatArgs) {
		return context.getString(resId, formatArgs);
	}

	protected int getColor(int resId) {
		return context.getResources().getColor(resId);
	}

	/**
	 * Product taps from a row or a promotion popup. The popups report a deselected product as a
	 * negative position, with -999 standing for position 0.
	 */
	public interface OnProductClickListener {
		void onProductClick(int position);

		/** The add-to-cart control; the image is where the add-to-cart animation starts. */
		void onProductImageClick(int position, ImageView imageView);
	}
}
