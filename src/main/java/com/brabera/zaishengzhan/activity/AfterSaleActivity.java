/*
 * Collects a return or exchange request for the single product named by the "code" extra. loadData
 * fetches preparation data, which fills the product header and caps the selectable quantity. The
 * user chooses a type, a quantity, a problem description and up to three photos from the album or
 * camera; onActivityResult feeds the picked paths into imagePaths, a list shared with the grid
 * adapter. On submit, compressImages runs on a single-thread executor to fill imageBytes. Empty
 * message 0 then hands control back to the main-thread handler, which posts the form. Success sets
 * RESULT_OK and finishes.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ImageGridAdapter;
import com.brabera.zaishengzhan.request.AfterSaleRequests;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.data.json.AfterSalePrepare;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.ImagePicker;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ThreadPools;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.brabera.zaishengzhan.views.dialog.ChangePicDialog;
import com.brabera.zaishengzhan.views.dialog.ReferencePicDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AfterSaleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, DragRefreshScrollView.RefreshListener {

	private static final String TAG = "AfterSaleActivity";
	private static final int MAX_IMAGE_COUNT = 3;
	/**
	 * The selected count, kept between 1 and maxQuantity by the minus and plus buttons.
	 */
	private int quantity = 1;
	/**
	 * The default of 10 applies only until prepare data replaces it with the product's ordered
	 * quantity.
	 */
	private int maxQuantity = 10;
	private RadioButton returnRadio;
	private RadioButton changeRadioButton;
	/**
	 * Never changed in this class. It decides whether onItemClick offers add and edit-preview or
	 * only a plain preview.
	 */
	private boolean editable = true;
	/**
	 * The adapter holds this same list, so edits here show in the grid after notifyDataSetChanged.
	 */
	private ArrayList<String> imagePaths;
	private GridView imageGrid;
	private ImageGridAdapter imageAdapter;
	/**
	 * Filled on the executor thread with one entry per path, in imagePaths order, then read by the
	 * upload on the main thread.
	 */
	private ArrayList<byte[]> imageBytes;
	private ImageView productIcon;
	private TextView productTitleView;
	private TextView priceView;
	private TextView productCountView;
	private TextView countView;
	private TextView maxCountView;
	private EditText problemInput;
	private AfterSalePrepare prepareData;
	private String productCode;

	/**
	 * Lists that FormatUtils.isListEmpty reports as empty are ignored. Otherwise the paths are
	 * appended as given, and the picker's request limits how many arrive.
	 */
	private void addImages(ArrayList<String> paths) {
		if (!FormatUtils.isListEmpty(paths)) {
			imagePaths.addAll(paths);
			imageAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
		refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(R.layout.activity_after_sale,
				null));
		refreshScrollView.finishRefresh();
		refreshScrollView.setonRefreshListener(this);
		initTitleAndLoading();
		titleBar.setCenterTitle(getString(R.string.apply_for_after_sales_service));
		productIcon = (ImageView) findViewById(R.id.ivProductIcon);
		productTitleView = (TextView) findViewById(R.id.tvProductTitle);
		priceView = (TextView) findViewById(R.id.tvOrderPrice);
		productCountView = (TextView) findViewById(R.id.tvProductsCount);
		returnRadio = (RadioButton) findViewById(R.id.rbtnReturn);
		changeRadioButton = (RadioButton) findViewById(R.id.rbtnChange);
		countView = (TextView) findViewById(R.id.tvCount);
		maxCountView = (TextView) findViewById(R.id.tvMaxCount);
		countView.setText(String.valueOf(quantity));
		problemInput = (EditText) findViewById(R.id.etProblemDescriptionInput);
		problemInput.addTextChangedListener(textWatcher);
		imageGrid = (GridView) findViewById(R.id.gvReviewImage);
		imagePaths = new ArrayList<String>();
		imageAdapter = new ImageGridAdapter(this, imagePaths);
		imageAdapter.setEditable(editable);
		imageAdapter.setMaxCount(MAX_IMAGE_COUNT);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(this);
	}

	private void showProductInfo() {
		Glide.with(this).load(prepareData.obj.image).into(productIcon);
		productTitleView.setText(prepareData.obj.name);
		priceView.setText(prepareData.obj.price);
		productCountView.setText("x" + String.valueOf(prepareData.obj.quantity));
		// From here on increaseQuantity stops at the ordered quantity; for example, an order of 2
		// lets the count go only from 1 to 2.
		maxQuantity = prepareData.obj.quantity;
	}

	private void submitAfterSale() {
		progressDialog.show(this);
		// images are converted off the main thread, the upload is started from the handler
		ThreadPools.getSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				compressImages();
				// Message 0 is sent only after compressImages returns, so the handler always sees
				// the finished byte list.
				handler.sendEmptyMessage(0);
			}
		});
	}

	private void decreaseQuantity() {
		// Pressing minus at 1 keeps the count at 1 and simply redraws the label.
		if (quantity <= 1) {
			quantity = 1;
		} else {
			quantity--;
		}
		countView.setText(String.valueOf(quantity));
	}

	private void increaseQuantity() {
		// With maxQuantity 2 and quantity 2, pressing plus does nothing, not even a label refresh.
		if (quantity < maxQuantity) {
			quantity++;
			countView.setText(String.valueOf(quantity));
		}
	}

	private void showImagePicker() {
		final ChangePicDialog dialog = ChangePicDialog.create(this);
		dialog.setAlbumListener(new ChangePicDialog.AlbumListener() {

			@Override
			public void onPickFromAlbum() {
				// The picker is asked only for the remaining slots; with one photo already chosen
				// it allows 3 - 1 = 2 more.
				ImagePicker.openImagePickerWithMax(AfterSaleActivity.this, MAX_IMAGE_COUNT
						- imagePaths.size());
			}

		});
		dialog.show();
	}

	@Override
	protected void loadData() {
		// The dialog shown here is dismissed in prepareListener once a reply arrives.
		progressDialog.show(this);
		requestQueue.add(AfterSaleRequests.getAfterSalePrepare(prepareListener,
				ZaishenghuoApplication.instance.getToken(), productCode, errorListener));
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	private Response.Listener<String> prepareListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			progressDialog.dismiss();
			// The refresh indicator is stopped on every reply, so a pull-to-refresh never stays
			// spinning after a response.
			refreshScrollView.finishRefresh();
			// Blank and unparseable replies are treated alike: a network-error toast plus the fail
			// view.
			if (FormatUtils.isBlank(response)) {
				ToastUtils.showToastById(AfterSaleActivity.this, R.string.net_error);
				loadingFailView.show();
			} else {
				prepareData = JsonParser.parseAs(response,
						AfterSalePrepare.class);
				if (prepareData == null) {
					ToastUtils.showToastById(AfterSaleActivity.this, R.string.net_error);
					loadingFailView.show();
				} else if (prepareData.success) {
					showProductInfo();
				} else if (prepareData.errorCode == 401) {
					finish();
					ToastUtils.showToast(AfterSaleActivity.this,
							prepareData.msg);
				} else {
					ToastUtils.showToast(AfterSaleActivity.this,
							prepareData.msg);
				}
			}
		}

	};

	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// Shows the current length followed by the max_edit_100 string; for example, 12 typed
			// characters give "12" plus that suffix.
			int charSequence = s.length();
			maxCountView.setText(charSequence
					+ getString(R.string.max_edit_100));
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

	public void compressImages() {
		if (imageBytes == null) {
			imageBytes = new ArrayList<byte[]>();
		}
		// The list is cleared first, so a second submit sends only the images currently in
		// imagePaths.
		imageBytes.clear();
		for (String path : imagePaths) {
			// Each image is decoded as a sampled bitmap before being turned into bytes, so the
			// upload carries the reduced bitmap's bytes.
			byte[] bytes = FileUtils.toByteArray(ImageUtils.decodeSampledBitmap(path));
			imageBytes.add(bytes);
		}
	}

	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.btnMinus:
			decreaseQuantity();
			break;
		case R.id.btnPlus:
			increaseQuantity();
			break;
		case R.id.btnReferencePic:
			new ReferencePicDialog(this).show();
			break;
		case R.id.btnSubmit:
			// Checks run in a fixed order: description, then after-sale type, then at least one
			// photo. The first failure shows its toast and stops the submit.
			if (TextUtils.isEmpty(problemInput.getText().toString())) {
				ToastUtils.showToastById(this,
						R.string.problem_description_please);
			} else if (!changeRadioButton.isChecked()
					&& !returnRadio.isChecked()) {
				ToastUtils.showToastById(this,
						R.string.please_select_after_sale_type);
			} else if (FormatUtils.isListEmpty(imagePaths)) {
				ToastUtils.showToastById(this,
						R.string.problem_description_pic_please);
			} else {
				submitAfterSale();
			}
			break;
		}
	}

	ApiResponseHandler<String> uploadCallback = new ApiResponseHandler<String>(this) {

		@Override
		public void onSuccess(String t) {
			progressDialog.dismiss();
			ToastUtils.showToastById(AfterSaleActivity.this, R.string.upload_success);
			// RESULT_OK tells the launching screen that the request was accepted.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(int errorCode, String errorType, String msg,
				Throwable error) {
			progressDialog.dismiss();
			// The upload_error text is prefixed to the server's message.
			ToastUtils.showToast(AfterSaleActivity.this,
					getString(R.string.upload_error) + msg);
		}

	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views and the request queue.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// A checked return button sends type 0, otherwise 1. Submit validation has already
				// ensured that one of the two is checked.
				requestQueue.add(AfterSaleRequests.postAfterSale(
						uploadCallback, ZaishenghuoApplication.instance
								.getToken(), returnRadio.isChecked() ? 0 : 1,
						productCode, quantity, problemInput.getText()
								.toString(), imageBytes, TAG));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_white_back);
		initViews();
		// The "code" extra is read after initViews. When it is empty the screen closes before any
		// request is made.
		productCode = getIntent().getStringExtra("code");
		if (TextUtils.isEmpty(productCode)) {
			finish();
			return;
		} else {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (editable) {
			// With three images, every cell opens the preview. Below that, the cell at index
			// imagePaths.size() is the add cell; for example, with two images, position 2 opens
			// the picker.
			if (imagePaths != null && imagePaths.size() >= MAX_IMAGE_COUNT) {
				AppNavigator.previewImagesForResult(this, imagePaths, position, false);
			} else if (imagePaths != null && imagePaths.size() == position) {
				showImagePicker();
			} else {
				AppNavigator.previewImagesForResult(this, imagePaths, position, false);
			}
		} else {
			// In read-only mode, a tap previews only when there is at least one image.
			if (imagePaths != null && imagePaths.size() > 0) {
				AppNavigator.previewImages(this, imagePaths,
						position);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 appends album picks read from "select_result". 2001 replaces the list with the one
		// returned in "image_list". 200 appends the camera result from ImagePicker whatever the
		// resultCode.
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> bitmaps = data
						.getStringArrayListExtra("select_result");
				addImages(bitmaps);
			}
		} else if (requestCode == 2001) {
			if (resultCode == RESULT_OK) {
				ArrayList<String> images = data
						.getStringArrayListExtra("image_list");
				imagePaths.clear();
				addImages(images);
			}
		} else if (requestCode == 200) {
			addImages(ImagePicker.handleShootResult());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
