/*
 * Writes, adds to or shows a product review, depending on the review_degree extra. Degree 0 lets
 * the user pick a good, normal or bad type, choose tags and add text and up to 5 images. Degree 1
 * fixes the type from the server and asks for more text or images. Degree 2 shows the stored
 * review. loadData reads the extras and fetches ReviewInfo, bindData sets up the views for the
 * degree, and the radio, tag, grid and text listeners fill selectedTags, selectedImages and
 * reviewText. Submitting encodes the images on a worker thread, queues the upload on the main
 * thread, and on success finishes with result 2000.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.ReviewTagAdapter3;
import com.brabera.zaishengzhan.adapter.ReviewUploadAdapter;
import com.brabera.zaishengzhan.data.json.ReviewInfo;
import com.brabera.zaishengzhan.data.json.Tag;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.request.ApiResponseHandler;
import com.brabera.zaishengzhan.utils.AppNavigator;
import com.brabera.zaishengzhan.utils.FileUtils;
import com.brabera.zaishengzhan.utils.DebugLog;
import com.brabera.zaishengzhan.utils.ImagePicker;
import com.brabera.zaishengzhan.utils.ImageUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.utils.UiUtils;
import com.brabera.zaishengzhan.views.CustomGridView4ScrollView;
import com.brabera.zaishengzhan.views.LoadingPager;
import com.brabera.zaishengzhan.views.dialog.ChangePicDialog;
import com.brabera.zaishengzhan.views.dialog.QuickWaitingDialog;
import com.brabera.zaishengzhan.views.flowlayout.TagFlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发表评论
 */
public class PublicationReviewActivity extends BaseActivityNew implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		TagFlowLayout.OnSelectListener {

	/**
	 * Set to false on the first type choice, so the text and image area is revealed and scrolled
	 * to only once.
	 */
	private boolean firstTime = true;
	private ScrollView scrollContainer;
	private ImageView productImageView;
	private TagFlowLayout tagFlowLayout;
	private RadioGroup reviewTypeGroup;
	private RadioButton goodRadio, normalRadio, badRadio;
	private RelativeLayout textAndImageLayout;
	private EditText reviewEditText;
	private TextView wordCountView;
	private View lineView;
	private TextView imageTipView, tipTextView;
	private CustomGridView4ScrollView imageGridView;
	private Button submitButton;
	/**
	 * Local paths or server image URLs; imageAdapter renders this same list, and the picker and
	 * grid-tap logic keep it to at most 5 entries.
	 */
	private ArrayList<String> selectedImages;
	/**
	 * Tag names picked in degree 0, rebuilt on every tag selection and sent as a JSON array.
	 */
	private ArrayList<String> selectedTags;
	/**
	 * Tags offered for the current type in degree 0, refilled in place on each radio change so
	 * tagAdapter, built on this list, sees the new contents.
	 */
	private ArrayList<Tag> tagList;
	private ReviewUploadAdapter imageAdapter;
	private ReviewTagAdapter3 tagAdapter;
	/**
	 * Set after a successful upload so the next fetch rebinds the views and loadData skips reading
	 * the extras.
	 */
	private boolean needsReload;
	private boolean readOnly;
	private boolean multiSelect;
	private boolean imageEditable;
	private ReviewInfo reviewInfo;
	/**
	 * 0 good, 1 normal, 2 bad, matching the radio buttons; -1 means no type has been chosen, which
	 * validateAndSubmit refuses.
	 */
	private int reviewType = -1;

	/**
	 * 0 new review, 1 supplement, 2 view only; it decides the title, the fetch, the bound views
	 * and what the upload sends.
	 */
	private int reviewDegree;
	private long orderId;

	/**
	 * Stops a second upload from starting while one is in flight; both upload callbacks clear it.
	 */
	private boolean uploading = false;
	private QuickWaitingDialog uploadDialog;
	private View rootView;

	ApiResponseHandler<ReviewInfo> reviewInfoCallback = new ApiResponseHandler<ReviewInfo>(
			this) {
		@Override
		public void onSuccess(ReviewInfo result) {
			// A null body leaves the pager in its empty state. Otherwise the views are rebound
			// only on a reload, because createContentView does the first bind.
			if (result != null) {
				reviewInfo = result;
				if (needsReload) {
					needsReload = false;
					bindData();
				}
				loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
			} else {
				loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
			}
		}
	};
	private String serviceReview;

	private String tagsToJson(ArrayList<String> list) {
		// Serializes with the shared Gson, e.g. ["fast","cheap"] for two tags, or [] for none.
		return JsonParser.getGson().toJson(list);
	}

	/**
	 * Locks the type radios to a server-given type: only the matching button stays visible, and it
	 * is checked and disabled, e.g. 2 leaves only the bad button. Its setChecked also fires
	 * onCheckedChanged, which does nothing outside degree 0; any other value changes nothing.
	 */
	private void selectReviewType(int reviewType) {
		switch (reviewType) {
		case 0:
			goodRadio.setVisibility(View.VISIBLE);
			goodRadio.setEnabled(false);
			goodRadio.setChecked(true);
			normalRadio.setEnabled(false);
			normalRadio.setVisibility(View.GONE);
			badRadio.setEnabled(false);
			badRadio.setVisibility(View.GONE);
			break;
		case 1:
			normalRadio.setVisibility(View.VISIBLE);
			normalRadio.setEnabled(false);
			normalRadio.setChecked(true);
			goodRadio.setEnabled(false);
			goodRadio.setVisibility(View.GONE);
			badRadio.setEnabled(false);
			badRadio.setVisibility(View.GONE);
			break;
		case 2:
			goodRadio.setVisibility(View.GONE);
			goodRadio.setEnabled(false);
			normalRadio.setEnabled(false);
			normalRadio.setVisibility(View.GONE);
			badRadio.setEnabled(false);
			badRadio.setChecked(true);
			badRadio.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initViews() {
		scrollContainer = (ScrollView) rootView
				.findViewById(R.id.llReviewContainer);
		// The form layout is inflated into the scroll view of the outer layout, so every later
		// lookup through rootView finds views from both layouts.
		scrollContainer.addView(LayoutInflater.from(this).inflate(
				R.layout.activity_publication_review, null));
		submitButton = (Button) rootView.findViewById(R.id.btnConfirmRreview);
		productImageView = (ImageView) rootView.findViewById(R.id.ivProductImage);
		tagFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.tflTag);
		reviewTypeGroup = (RadioGroup) rootView.findViewById(R.id.rgReview);
		goodRadio = (RadioButton) rootView.findViewById(R.id.rbLikeGood);
		normalRadio = (RadioButton) rootView.findViewById(R.id.rbLikeNormal);
		badRadio = (RadioButton) rootView.findViewById(R.id.rbLikeBad);
		textAndImageLayout = (RelativeLayout) rootView.findViewById(R.id.rlReviewTextAndImage);
		reviewEditText = (EditText) rootView.findViewById(R.id.etReviewText);
		imageTipView = (TextView) rootView.findViewById(R.id.tvMaxImageTip);
		tipTextView = (TextView) rootView.findViewById(R.id.tvReviewTip);
		lineView = rootView.findViewById(R.id.line);
		wordCountView = (TextView) rootView.findViewById(R.id.tvNumber);
		imageGridView = (CustomGridView4ScrollView) rootView.findViewById(R.id.gvReviewImage);
		
		reviewEditText.addTextChangedListener(reviewTextWatcher);
		ViewGroup.LayoutParams layoutParams = imageGridView.getLayoutParams();
		// The grid takes 69% of the screen width and the tip's left margin 25%, e.g. 745 and 270
		// px on a 1080 px screen.
		layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.69f);
		imageGridView.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) imageTipView.getLayoutParams();
		layoutParams2.leftMargin = (int) (DeviceUtils.getScreenWidth()*0.25f);
		imageTipView.setLayoutParams(layoutParams2);
		
		imageGridView.setOnItemClickListener(this);
		reviewTypeGroup.setOnCheckedChangeListener(this);
		submitButton.setOnClickListener(this);
	}

	private void initAdapters() {
		selectedImages = new ArrayList<String>();
		selectedTags = new ArrayList<String>();
		tagList = new ArrayList<Tag>();
		// The adapter is built on selectedImages itself, so later additions and clears only need
		// notifyDataSetChanged.
		imageAdapter = new ReviewUploadAdapter(this, selectedImages);
		imageGridView.setAdapter(imageAdapter);
	}

	private void bindData() {
		ImageLoader
				.getInstance()
				.displayImage(
						ApiConfig.resolveImageUrl(reviewInfo.image, true),
						productImageView, ImageOptions.getInstance().detailSampleOptions);

		// A non-empty serviceReview extra replaces the tip with the service wording.
		if (!TextUtils.isEmpty(serviceReview)) {
			tipTextView.setText(getString(R.string.review_service_like));
		}

		// Degree 0 starts with multi-select tags over the still-empty tagList and a grey submit
		// look until a tag is picked.
		if (reviewDegree == 0) {
			multiSelect = true;
			imageEditable = true;
			tagAdapter = new ReviewTagAdapter3(tagList, this, multiSelect);
			submitButton.setVisibility(View.VISIBLE);

			imageTipView.setVisibility(View.VISIBLE);

			setSubmitEnabled(false);
		} else if (reviewDegree == 1) {
			multiSelect = false;
			imageEditable = true;
			imageTipView.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			textAndImageLayout.setVisibility(View.VISIBLE);
			reviewType = reviewInfo.review_type;
			tagAdapter = new ReviewTagAdapter3(reviewInfo.tags, this, multiSelect);
			selectReviewType(reviewType);
		} else if (reviewDegree == 2) {
			multiSelect = false;
			imageEditable = false;
			submitButton.setVisibility(View.GONE);
			textAndImageLayout.setVisibility(View.VISIBLE);
			reviewType = reviewInfo.review_type;
			tagAdapter = new ReviewTagAdapter3(reviewInfo.tags, this, multiSelect);
			selectReviewType(reviewType);
			showExistingReview();
		}
		// The grid shows its add cell only while images are editable.
		imageAdapter.setShowAddItem(imageEditable);
		if (imageAdapter != null)
			imageAdapter.notifyDataSetChanged();

		tagFlowLayout.setAdapter(tagAdapter);
		tagFlowLayout.setOnSelectListener(this);
	}

	/**
	 * Fills the view-only form from reviewInfo.review. The comments appear in a disabled edit box,
	 * or the box is hidden when there are none, and the image grid shows only when images exist.
	 * The divider ends up following the image check because that check runs last. Outside
	 * readOnly, the server's image list replaces selectedImages; in readOnly the adapter is
	 * switched with setUseLocalFiles instead.
	 */
	private void showExistingReview() {
		if (reviewInfo.review != null
				&& !TextUtils.isEmpty(reviewInfo.review.comments)) {
			lineView.setVisibility(View.VISIBLE);
			reviewEditText.setVisibility(View.VISIBLE);
			reviewEditText.setEnabled(false);
			reviewEditText.setText(reviewInfo.review.comments);
		} else {
			reviewEditText.setEnabled(false);
			reviewEditText.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		if (reviewInfo.review != null && reviewInfo.review.images != null
				&& reviewInfo.review.images.size() > 0) {
			imageGridView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			if (readOnly)
				imageAdapter.setUseLocalFiles(true);
			else {
				selectedImages.clear();
				selectedImages.addAll(reviewInfo.review.images);
			}
		} else {
			imageGridView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
		wordCountView.setVisibility(View.GONE);
	}

	private void showImagePicker() {
		ChangePicDialog dialog = ChangePicDialog.create(this);
		dialog.setAlbumListener(new ChangePicDialog.AlbumListener() {
			@Override
			public void onPickFromAlbum() {
				// The picker limit is what remains of 5, e.g. 3 chosen images allow 2 more.
				ImagePicker.openImagePickerWithMax(
						PublicationReviewActivity.this, 5 - selectedImages.size());
			}
		});
		dialog.show();
	}

	/**
	 * On the first type choice, reveals the text and image area and scrolls the container to its
	 * bottom so the area comes into view.
	 */
	private void revealAndScrollDown() {
		if (firstTime) {
			firstTime = false;
			textAndImageLayout.setVisibility(View.VISIBLE);
			UiUtils.runOrPost(new Runnable() {
				@Override
				public void run() {
					scrollContainer.fullScroll(View.FOCUS_DOWN);
				}
			}, true);
		}
	}

	/**
	 * Checks run in order. A type must be chosen first. Degree 0 then needs at least one tag.
	 * Degree 1 needs an image or non-blank text, so only spaces with no image is refused. Degree 2
	 * hides the submit button.
	 */
	private void validateAndSubmit() {
		if (reviewType == -1) {
			ToastUtils.showToast(this, "请选择评价类型");
		} else if (reviewDegree == 0) {
			if (selectedTags == null || selectedTags.size() == 0)
				ToastUtils.showToast(this, "请选择评价标签");
			else
				submitReview();
		} else if (reviewDegree == 1
				&& (selectedImages.size() == 0 && (reviewText == null || TextUtils
						.isEmpty(reviewText.trim())))) {
			ToastUtils.showToast(this, "请选添加文字或图片");
		} else {
			submitReview();
		}
	}

	private String tagTypeParam;
	private String tagsParam;
	private String reviewText;

	private void submitReview() {
		// A supplement sends empty tag fields; otherwise it sends the server's tag_type and the
		// picked tag names as JSON.
		if (reviewDegree == 1) {
			tagTypeParam = "";
			tagsParam = "";
		} else {
			tagTypeParam = String.valueOf(reviewInfo.tag_type);
			tagsParam = tagsToJson(selectedTags);
		}

		// The waiting dialog can be cancelled by the user, and the upload keeps running after
		// that.
		uploadDialog = new QuickWaitingDialog(PublicationReviewActivity.this);
		uploadDialog.show(PublicationReviewActivity.this);
		uploadDialog.dialog.setCancelable(true);
        // 满足条件，准备上传
        if (!uploading) {
            uploading = true;
            // Image decoding runs off the main thread. The request is then queued on the main
            // thread, tagged with the class name so onDestroy can cancel it, and carries the
            // encoded bytes under the field name images.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            singleThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    onRefresh();
                    UiUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            requestQueue.add(ApiRequestFactory.newProductReviewSubmitRequest(
                                    uploadCallback,
                                    ZaishenghuoApplication.instance
                                            .getToken(), reviewInfo.item_id
                                            + "", reviewType + "", tagTypeParam,
                                    tagsParam, reviewText,
                                    "images", imageBytes,
                                    PublicationReviewActivity.class.getSimpleName()));
                        }
                    });

                }
            });
        }

	}

	/**
	 * Both outcomes clear uploading and dismiss the dialog, so another attempt can start.
	 */
	ApiResponseHandler<String> uploadCallback = new ApiResponseHandler<String>(
			this) {

		@Override
		public void onFailure(int requestCode, String errorType,
				String errorDesc, Throwable bodyResponse) {
			uploading = false;
			ToastUtils.showToast(PublicationReviewActivity.this, "上传失败 " + errorDesc);
			uploadDialog.dismissDialog();
		}

		@Override
		public void onSuccess(String result) {
			uploading = false;
			ToastUtils.showToast(PublicationReviewActivity.this, "上传成功");
			uploadDialog.dismissDialog();
			// Moves the degree forward. A first review with no text and no images becomes 1,
			// leaving room for a supplement; any other first review, and any supplement, becomes
			// 2.
			if (reviewDegree == 0) {
				if (TextUtils.isEmpty(reviewText)
						&& selectedImages.size() <= 0) {
					reviewDegree = 1;
				} else {
					reviewDegree = 2;
				}
			} else if (reviewDegree == 1) {
				reviewDegree = 2;
			}
			// Reports result code 2000 to the caller and finishes the screen.
			setResult(2000);
			needsReload = true;
			finish();
		}
	};

	@Override
	protected void loadData() {
		// Extras are read and the title bar is set up only on the first load; a missing degree or
		// order id ends the screen.
		if (!needsReload) {
			reviewDegree = getIntent().getIntExtra("review_degree", -1);
			orderId = getIntent().getLongExtra("orderId", -1);
			serviceReview = getIntent().getStringExtra("serviceReview");
			if (-1 == reviewDegree || orderId == -1) {
				finish();
				return;
			}
			initTitleBar();
		}

		if (reviewDegree == 0) {
			titleBar.setCenterTitle(getString(R.string.publication_review));
		} else if (reviewDegree == 1) {
			titleBar.setCenterTitle(getString(R.string.review_supplement));
		} else if (reviewDegree == 2) {
			titleBar.setCenterTitle(getString(R.string.view_services));
		}

		// The fetch is keyed by order id and degree, and its result arrives in reviewInfoCallback.
		requestQueue.add(ApiRequestFactory.newReviewByTypeRequest(
				reviewInfoCallback,
				ZaishenghuoApplication.instance.getToken(), orderId + "",
				reviewDegree, PublicationReviewActivity.class.getSimpleName()));
	}

	/**
	 * Only degree 0 reacts. Positions are turned into tag names from tagList, skipping any past
	 * its end, and the submit look follows whether any tag is picked.
	 */
	@Override
	public void onTagsSelected(Set<Integer> selectedTagPositions) {
		if (reviewDegree == 0) {
			selectedTags.clear();
			for (Integer pos : selectedTagPositions) {
				if (pos < tagList.size()) {
					Tag tag = tagList.get(pos);
					selectedTags.add(tag.tag_name);
				}
			}
			if (selectedTags.size() > 0) {
				setSubmitEnabled(true);
			} else {
				setSubmitEnabled(false);
			}
		}
	}

	/**
	 * Changes only the text color and background, not the enabled state, so the button still gets
	 * clicks and validateAndSubmit makes the real check.
	 */
	public void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			submitButton.setTextColor(colorOf(R.drawable.button_review_commit));
			submitButton
					.setBackgroundResource(R.drawable.btn_green_new_selector);
		} else {
			submitButton.setTextColor(Color.WHITE);
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.text_grey2));
		}
	}

	@Override
	protected View createContentView() {
		rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_publication_review_super, null);
		initViews();
		initAdapters();
		bindData();
		return rootView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1000 appends the newly picked paths from select_result; code 2001 replaces the list
		// with image_list. In both cases the tip shows only while no image is left.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> list = data.getStringArrayListExtra("select_result");
				DebugLog.logDebug("----list---", list.toString());
				if (selectedImages != null) {
					selectedImages.addAll(list);
					imageAdapter.notifyDataSetChanged();
				}
				if (selectedImages != null && selectedImages.size() != 0) {
					imageTipView.setVisibility(View.GONE);
				} else {
					imageTipView.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == 2001) {
			DebugLog.logDebug("----数据回传了-----", requestCode + "resultCode"
					+ resultCode);
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> newList = data
						.getStringArrayListExtra("image_list");
				selectedImages.clear();
				selectedImages.addAll(newList);
				imageAdapter.notifyDataSetChanged();
			}
			if (selectedImages != null && selectedImages.size() != 0) {
				imageTipView.setVisibility(View.GONE);
			} else {
				imageTipView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// In degree 0, the first type choice reveals the text and image area.
		if (reviewDegree == 0) {
			revealAndScrollDown();
		}

		// Switching type clears the picked tags, refills tagList from the matching group and greys
		// submit, since no tag is picked any more.
		if (reviewDegree == 0) {
			tagList.clear();
			selectedTags.clear();
			switch (checkedId) {
			case R.id.rbLikeGood:
				reviewType = 0;
				if (reviewInfo.positiveTags.reviewTags != null
						&& reviewInfo.positiveTags.reviewTags.size() > 0) {
					tagList.addAll(reviewInfo.positiveTags.reviewTags);
				}
				break;

			case R.id.rbLikeNormal:
				reviewType = 1;
				if (reviewInfo.moderateTags.reviewTags != null
						&& reviewInfo.moderateTags.reviewTags.size() > 0) {
					tagList.addAll(reviewInfo.moderateTags.reviewTags);
				}
				break;

			case R.id.rbLikeBad:
				reviewType = 2;
				if (reviewInfo.negativeTags.reviewTags != null
						&& reviewInfo.negativeTags.reviewTags.size() > 0) {
					tagList.addAll(reviewInfo.negativeTags.reviewTags);
				}
				break;
			}
			setSubmitEnabled(false);
			if (tagAdapter != null)
				tagAdapter.notifyDataChanged();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnConfirmRreview:
			validateAndSubmit();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels every request tagged with this class name, the review fetch and the upload,
		// before teardown.
		requestQueue.cancelAll(PublicationReviewActivity.class.getSimpleName());
		super.onDestroy();
	}

	/**
	 * When editable and at 5 images, every tap previews. Below 5, a tap at the position equal to
	 * the image count is the add cell and opens the picker (with 2 images, position 2 adds); any
	 * other tap previews for a result. Grids that are not editable only preview.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		if (imageEditable) {
			if (selectedImages != null && selectedImages.size() >= 5) {
				AppNavigator.previewImagesForResult(this, selectedImages,
						position, false);
				// 为浏览图片 参数 -false
			} else {
				// 不满5张时点击+ 号就去选择图片
				if (selectedImages != null
						&& selectedImages.size() == position) { // 点击的是加号且没满5张才去选择
					showImagePicker();
				} else {
					// 可以编辑状态 点击已加载图片 进入大图浏览
					AppNavigator.previewImagesForResult(this, selectedImages,
							position, false);
				}
			}
		} else {
			// 不可编辑
			if (readOnly)
				AppNavigator.previewImages(this, selectedImages, position);
			else if (selectedImages != null && selectedImages.size() > 0)
				AppNavigator.previewImagesAtPosition(this, selectedImages,
						position);
		}
	}

	// 输入字数监听
	TextWatcher reviewTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing switches the box to left alignment.
			reviewEditText.setGravity(Gravity.LEFT);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps reviewText current for validation and upload, and shows how many of 60
			// characters are left, e.g. 15 typed gives 45/60.
			int length = s.length();
			reviewText = s.toString();
			wordCountView
					.setText((60 - length) + "/60");
		}
	};
	/**
	 * Encoded images for the upload, rebuilt from selectedImages before each submit.
	 */
	private ArrayList<byte[]> imageBytes;

	/**
	 * Runs on the upload worker thread. It clears imageBytes, then decodes each selected path to a
	 * sampled bitmap and converts it to bytes, keeping the order of selectedImages.
	 */
	public void onRefresh() {
		if (imageBytes == null) {
			imageBytes = new ArrayList<>();
		}
		imageBytes.clear();

		for (String path : selectedImages) {
			byte[] phone_pic = FileUtils.toByteArray(ImageUtils.decodeSampledBitmap(path));
			imageBytes.add(phone_pic);
		}
	}
}
