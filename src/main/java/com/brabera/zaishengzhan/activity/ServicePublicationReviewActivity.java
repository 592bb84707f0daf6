/*
 * Drives a screen for publishing a review, adding a supplement to one, or viewing a finished one,
 * chosen by the int extra "review_degree" (0, 1 or 2). loadData reads the intent and requests
 * review info; reviewCallback stores it in reviewInfo, and populateView sets up the views for the
 * current mode and reviewType. Checking a grade fills gradeTagList with that grade's tags, and
 * picking tags fills selectTagList. On submit, validateAndSubmit checks the input. Then upload
 * decodes each path in addImgPath to bytes on a single background thread and queues the save
 * request back on the main thread.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.brabera.zaishengzhan.data.json.ServiceReviewInfo;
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
import com.brabera.zaishengzhan.utils.ThreadPools;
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

public class ServicePublicationReviewActivity extends BaseActivityNew implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TagFlowLayout.OnSelectListener {

	/**
	 * Both requests carry this tag so that onDestroy can cancel whatever is still pending.
	 */
	private final String reqTag = "ServicePublicationReviewActivity";

	private View rootView;// 根布局
	private QuickWaitingDialog loadingDialog;

	/**
	 * Paths shown by the image grid. The grid is refreshed by changing this list in place and then
	 * calling notifyDataSetChanged. The picker limit and onItemClick keep it at five or fewer
	 * entries.
	 */
	private ArrayList<String> addImgPath;// 选择照片的地址
	/**
	 * Texts of the tags the user has picked, rebuilt on every selection change in publish mode.
	 */
	private ArrayList<String> selectTagList;
	/**
	 * Tags offered for the checked grade. Publish mode hands this list to ReviewTagAdapter3, so it
	 * is refilled in place rather than replaced.
	 */
	private ArrayList<String> gradeTagList;

	/**
	 * Image bytes built by onRefresh, in the same order as addImgPath.
	 */
	private ArrayList<byte[]> imageData;

	private ReviewUploadAdapter imageGridAdapter;
	private ReviewTagAdapter3 tagAdapter;

	private ScrollView scrollView;
	private ImageView ivProductImage;
	private TextView tvReviewTip;
	private TextView tvTextNum, tvMaxImageTip;
	private TagFlowLayout tagFlowLayout;
	private RadioGroup rgReview;
	private RadioButton rbLikeGood, rbLikeNormal, rbLikeBad;
	private RelativeLayout rlReviewTextAndImage;

	private View line;
	private EditText etReviewText;
	private CustomGridView4ScrollView gvReviewImage;
	private Button btnConfirmRreview;

	/**
	 * 0 publishes, 1 supplements, 2 only views; -1 means the extra was missing.
	 */
	private int reviewDegree;
	/**
	 * 1 good, 2 normal, 3 bad; -1 means no grade chosen, which blocks submission.
	 */
	private int grade = -1;

	private String taskId, reviewKind, reviewText, supplementText, tagsJson, orderSn;
	private String reviewType;
	private String taskType;

	/**
	 * Set after a successful upload. loadData then skips rereading the intent, and reviewCallback
	 * calls populateView again.
	 */
	private boolean isRefresh;
	/**
	 * One-shot flag, so only the first grade choice reveals and scrolls.
	 */
	private boolean isScrollToBottom = true;
	private boolean tagEditable;
	private boolean imageEditable;

	/**
	 * When true, view mode leaves addImgPath as it is and switches the adapter to local files, and
	 * taps use previewImages.
	 */
	private boolean imagesReadOnly;

	/**
	 * 显示文字图片区域并滚动到底部
	 */
	private void scrollToBottom() {
		// Later grade changes neither re-reveal the area nor scroll again.
		if (isScrollToBottom) {
			isScrollToBottom = false;
			rlReviewTextAndImage.setVisibility(View.VISIBLE);
			UiUtils.runOrPost(new Runnable() {
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, true);
		}
	}

	/**
	 * Runs after initViews because it needs gvReviewImage.
	 */
	private void initAdapters() {
		addImgPath = new ArrayList<String>();
		selectTagList = new ArrayList<String>();
		gradeTagList = new ArrayList<String>();
		imageGridAdapter = new ReviewUploadAdapter(this, addImgPath);
		gvReviewImage.setAdapter(imageGridAdapter);
	}

	private void initViews() {
		// 塞入头部内容
		scrollView = (ScrollView) rootView.findViewById(R.id.llReviewContainer);
		// The header is added into the scroll view before the lookups below, so its children can
		// be found through rootView.
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_publication_review, null);
		scrollView.addView(headView);

		btnConfirmRreview = (Button) rootView.findViewById(R.id.btnConfirmRreview);
		ivProductImage = (ImageView) rootView.findViewById(R.id.ivProductImage);
		tvReviewTip = (TextView) rootView.findViewById(R.id.tvReviewTip);
		tagFlowLayout = (TagFlowLayout) rootView.findViewById(R.id.tflTag);
		rgReview = (RadioGroup) rootView.findViewById(R.id.rgReview);
		rbLikeGood = (RadioButton) rootView.findViewById(R.id.rbLikeGood);
		rbLikeNormal = (RadioButton) rootView.findViewById(R.id.rbLikeNormal);
		rbLikeBad = (RadioButton) rootView.findViewById(R.id.rbLikeBad);
		rlReviewTextAndImage = (RelativeLayout) rootView.findViewById(R.id.rlReviewTextAndImage);
		etReviewText = (EditText) rootView.findViewById(R.id.etReviewText);
		tvMaxImageTip = (TextView) rootView.findViewById(R.id.tvMaxImageTip);
		line = rootView.findViewById(R.id.line);
		tvTextNum = (TextView) rootView.findViewById(R.id.tvNumber);
		gvReviewImage = (CustomGridView4ScrollView) rootView.findViewById(R.id.gvReviewImage);
		// 设置监听器
		etReviewText.addTextChangedListener(textWatcher);
		// 设置图片控件宽度
		ViewGroup.LayoutParams params = gvReviewImage.getLayoutParams();
		// Grid width is 69% of the screen; on a 1080px screen that is 745px (745.2 truncated), and
		// the tip margin below is 270px.
		params.width = (int) (DeviceUtils.getScreenWidth() * 0.69f);
		gvReviewImage.setLayoutParams(params);
		// 设置“最多可添加5张”
		RelativeLayout.LayoutParams tip = (RelativeLayout.LayoutParams) tvMaxImageTip.getLayoutParams();
		tip.leftMargin = (int) (DeviceUtils.getScreenWidth() * 0.25f);
		tvMaxImageTip.setLayoutParams(tip);
		// 设置监听器
		gvReviewImage.setOnItemClickListener(this);
		rgReview.setOnCheckedChangeListener(this);
		btnConfirmRreview.setOnClickListener(this);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Once typing starts, the text is aligned left.
			etReviewText.setGravity(Gravity.LEFT);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int num = s.length();
			// 输入的文字
			reviewText = s.toString();
			// Shows remaining characters: 15 typed gives "45/60".
			int residueNum = 60 - num;
			String residueText = residueNum + "/60";
			tvTextNum.setText(residueText);
		}
	};

	@Override
	protected View createContentView() {
		// Order matters: views are found first, then adapters bind to them, then populateView
		// configures both.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_publication_review_super, null);
		initViews();
		initAdapters();
		populateView();
		return rootView;
	}

	@Override
	protected void loadData() {
		// On a refresh the intent extras and the title bar from the first load are kept.
		if (!isRefresh) {
			reviewDegree = getIntent().getIntExtra("review_degree", -1);
			taskId = getIntent().getStringExtra("task_id");
			orderSn = getIntent().getStringExtra("orderSn");
			reviewType = getIntent().getStringExtra("reviewType");
			taskType = getIntent().getStringExtra("taskType");

			// A degree and at least one of taskId or orderSn are required; otherwise the screen
			// closes.
			if (-1 == reviewDegree || (TextUtils.isEmpty(taskId) && TextUtils.isEmpty(orderSn))) {
				finish();
				return;
			}
			initTitleBar();
		}

		// reviewType "2" sends kind "1" and "3" sends "2"; any other type leaves reviewKind as it
		// was.
		if ("2".equals(reviewType)) {
			reviewKind = "1";
		} else if ("3".equals(reviewType)) {
			reviewKind = "2";
		}

		// 设置标题
		if (reviewDegree == 0) {
			titleBar.setCenterTitle(getString(R.string.publication_review));
		} else if (reviewDegree == 1) {
			titleBar.setCenterTitle(getString(R.string.review_supplement));
		} else if (reviewDegree == 2) {
			titleBar.setCenterTitle(getString(R.string.view_services));
		}

		// The response arrives in reviewCallback.
		requestQueue.add(ApiRequestFactory.newHeroReviewTagsRequest(reviewCallback, ZaishenghuoApplication.instance.getToken(),
				taskId, orderSn, reviewKind, reviewType, reviewDegree, reqTag));
	}

	ApiResponseHandler<ServiceReviewInfo> reviewCallback = new ApiResponseHandler<ServiceReviewInfo>(this) {

		@Override
		public void onSuccess(ServiceReviewInfo response) {
			// A null response shows the empty state instead of the content.
			if (response != null) {
				ServicePublicationReviewActivity.this.reviewInfo = response;
				if (isRefresh) {
					isRefresh = false;
					populateView();
				}
				loadingPager.setState(LoadingPager.LoadingState.SUCCEED);
			} else {
				loadingPager.setState(LoadingPager.LoadingState.EMPTY, 0);
			}
		}
	};
	private ServiceReviewInfo reviewInfo;

	/**
	 * 把选中的标签序列化成JSON
	 */
	private String serializeList(ArrayList<String> data) {
		return JsonParser.getGson().toJson(data);
	}

	private void populateView() {
		// 设置头图
		if ("2".equals(reviewType)) {
			// Type "2" shows the hero's photo and name in the header.
			ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(reviewInfo.heroPhoto, true),
					ivProductImage, ImageOptions.getInstance().xiaozaiReviewBgOptions);
			tvReviewTip.setText("给再生侠 “" + reviewInfo.heroName + "” 点个赞吧！");
		} else if ("3".equals(reviewType)) {
			// Since && binds tighter than ||, this is true for taskType "0" or "1".
			if (!TextUtils.isEmpty(taskType) && "0".equals(taskType) || "1".equals(taskType)) {
				ivProductImage.setImageResource(R.drawable.img_service_bg_review);
			} else if (!TextUtils.isEmpty(taskType) && "2".equals(taskType)) {
				ivProductImage.setImageResource(R.drawable.img_service_waste_bg_review);
			} else if (!TextUtils.isEmpty(taskType) && "5".equals(taskType)) {
				ivProductImage.setImageResource(R.drawable.img_service_old_appliance);
			} else {// 其他类型
				ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(reviewInfo.heroPhoto, true),
						ivProductImage, ImageOptions.getInstance().detailSampleOptions);
			}
			tvReviewTip.setText(getString(R.string.review_service_like));
		}
		if (reviewDegree == 0) {// 发表评论
			tagEditable = true;
			imageEditable = true;
			// The adapter is bound to gradeTagList, which stays empty until a grade is checked.
			tagAdapter = new ReviewTagAdapter3(gradeTagList, this, tagEditable);
			btnConfirmRreview.setVisibility(View.VISIBLE);
			tvMaxImageTip.setVisibility(View.VISIBLE);
			// Greyed until a tag is chosen; this only changes colours, so a click still reaches
			// validateAndSubmit.
			setSubmitEnabled(false);
		} else if (reviewDegree == 1) {// 追加评论
			tagEditable = false;
			imageEditable = true;
			tvMaxImageTip.setVisibility(View.VISIBLE);
			btnConfirmRreview.setVisibility(View.VISIBLE);
			rlReviewTextAndImage.setVisibility(View.VISIBLE);
			// Supplement and view modes take the stored grade, and applyGrade locks the radios to
			// it.
			grade = reviewInfo.grade;
			tagAdapter = new ReviewTagAdapter3(reviewInfo.tagTexts, this, tagEditable);
			applyGrade(grade);
		} else if (reviewDegree == 2) {// 查看评论
			tagEditable = false;
			imageEditable = false;
			btnConfirmRreview.setVisibility(View.GONE);
			rlReviewTextAndImage.setVisibility(View.VISIBLE);
			grade = reviewInfo.grade;
			tagAdapter = new ReviewTagAdapter3(reviewInfo.tagTexts, this, tagEditable);
			applyGrade(grade);
			// 设置数据
			showReviewDetail();
		}
		// The add tile is shown only when images are editable.
		imageGridAdapter.setShowAddItem(imageEditable);
		if (imageGridAdapter != null) {
			imageGridAdapter.notifyDataSetChanged();
		}

		tagFlowLayout.setAdapter(tagAdapter);
		tagFlowLayout.setOnSelectListener(this);
	}

	/**
	 * Shows only the button for grade i, checked and disabled. Values other than 1–3 leave the
	 * buttons unchanged, and onCheckedChanged ignores these checks because it only acts when
	 * reviewDegree is 0.
	 */
	private void applyGrade(int i) {
		switch (i) {
		case 1:// 好评
			rbLikeGood.setVisibility(View.VISIBLE);
			rbLikeGood.setEnabled(false);
			rbLikeGood.setChecked(true);
			rbLikeNormal.setEnabled(false);
			rbLikeNormal.setVisibility(View.GONE);
			rbLikeBad.setEnabled(false);
			rbLikeBad.setVisibility(View.GONE);
			break;
		case 2:// 中评
			rbLikeNormal.setVisibility(View.VISIBLE);
			rbLikeNormal.setEnabled(false);
			rbLikeNormal.setChecked(true);
			rbLikeGood.setEnabled(false);
			rbLikeGood.setVisibility(View.GONE);
			rbLikeBad.setEnabled(false);
			rbLikeBad.setVisibility(View.GONE);
			break;
		case 3:// 差评
			rbLikeGood.setVisibility(View.GONE);
			rbLikeGood.setEnabled(false);
			rbLikeNormal.setEnabled(false);
			rbLikeNormal.setVisibility(View.GONE);
			rbLikeBad.setEnabled(false);
			rbLikeBad.setChecked(true);
			rbLikeBad.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void showReviewDetail() {
		// An empty text hides the field and divider, but the image branch below shows the divider
		// again if images exist.
		if (TextUtils.isEmpty(reviewInfo.content_byte)) {
			etReviewText.setEnabled(false);
			etReviewText.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
			etReviewText.setVisibility(View.VISIBLE);
			etReviewText.setEnabled(false);
			etReviewText.setText(reviewInfo.content_byte);
		}
		// Only when the review has images are they shown, and the grid is hidden otherwise.
		if (reviewInfo.images != null && reviewInfo.images.size() > 0) {
			gvReviewImage.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);

			// In read-only mode the adapter uses local files; otherwise the grid shows the server
			// image list.
			if (imagesReadOnly) {
				imageGridAdapter.setUseLocalFiles(true);
			} else {
				addImgPath.clear();
				addImgPath.addAll(reviewInfo.images);
			}

		} else {
			gvReviewImage.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// The character counter is hidden in view mode.
		tvTextNum.setVisibility(View.GONE);
	}

	@Override
	// 标签被选中之后按钮可用
	public void onTagsSelected(Set<Integer> selectedSet) {
		// Only publish mode maps selected positions to tags.
		if (reviewDegree == 0) {
			selectTagList.clear();
			for (Integer position : selectedSet) {
				// Positions past the current list are skipped, for example a selection left from a
				// longer grade list.
				if (position >= gradeTagList.size()) {
					continue;
				}
				String tag = gradeTagList.get(position);
				selectTagList.add(tag);
			}
			if (selectTagList.size() > 0) {
				setSubmitEnabled(true);
			} else {
				setSubmitEnabled(false);
			}

		}

	}

	/**
	 * Only styling changes here; the button stays clickable either way.
	 */
	public void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			btnConfirmRreview.setTextColor(colorOf(R.drawable.button_review_commit));
			btnConfirmRreview.setBackgroundResource(R.drawable.btn_green_new_selector);
		} else {
			btnConfirmRreview.setTextColor(Color.WHITE);
			btnConfirmRreview.setBackgroundColor(getResources().getColor(R.color.text_grey2));
		}
	}

	/**
	 * 弹出对话框 选择上传图片的方式
	 */
	private void showPhotoDialog() {
		ChangePicDialog photoDialog = ChangePicDialog.create(this);
		photoDialog.setAlbumListener(new ChangePicDialog.AlbumListener() {

			@Override
			public void onPickFromAlbum() {
				// Lets the picker choose only the remaining slots: with 2 images it allows 3.
				ImagePicker.openImagePickerWithMax(ServicePublicationReviewActivity.this, 5 - addImgPath.size());
			}
		});
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker result: new paths are appended to those already chosen, and the "max images" tip
		// shows only while the list is empty.
		if (requestCode == 1000) {// 选择照片回调
			if (resultCode == RESULT_OK) {
				ArrayList<String> imagePathList = data.getStringArrayListExtra("select_result");
				DebugLog.logDebug("----list---", imagePathList.toString());
				if (addImgPath != null) {
					addImgPath.addAll(imagePathList);
					imageGridAdapter.notifyDataSetChanged();
				}
				if (addImgPath == null || addImgPath.size() == 0) {
					tvMaxImageTip.setVisibility(View.VISIBLE);
				} else {
					tvMaxImageTip.setVisibility(View.GONE);
				}
			}
		} else if (requestCode == 2001) {// 预览回显
			DebugLog.logDebug("----数据回传了-----", requestCode + "" + "resultCode" + resultCode);
			if (resultCode == RESULT_OK) {
				ArrayList<String> images = data.getStringArrayListExtra("image_list");
				addImgPath.clear();
				addImgPath.addAll(images);
				imageGridAdapter.notifyDataSetChanged();
			}
			if (addImgPath == null || addImgPath.size() == 0) {
				tvMaxImageTip.setVisibility(View.VISIBLE);
			} else {
				tvMaxImageTip.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 显示文字图片区域并滚动到底部
		if (reviewDegree == 0) {
			scrollToBottom();
		}

		if (reviewDegree == 0) {
			gradeTagList.clear();
			selectTagList.clear();
			switch (checkedId) {
			case R.id.rbLikeGood:
				grade = 1;
				if (reviewInfo.grade1 != null && reviewInfo.grade1.size() > 0) {
					gradeTagList.addAll(reviewInfo.grade1);
				}
				break;
			case R.id.rbLikeNormal:
				grade = 2;
				if (reviewInfo.grade2 != null && reviewInfo.grade2.size() > 0) {
					gradeTagList.addAll(reviewInfo.grade2);
				}
				break;
			case R.id.rbLikeBad:
				grade = 3;
				if (reviewInfo.grade3 != null && reviewInfo.grade3.size() > 0) {
					gradeTagList.addAll(reviewInfo.grade3);
				}
				break;
			default:
				break;
			}
			// The old selection is dropped, so submit is greyed again until a new tag is picked.
			setSubmitEnabled(false);
			if (tagAdapter != null)
				tagAdapter.notifyDataChanged();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnConfirmRreview:// 提交评论
			validateAndSubmit();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests tagged reqTag are dropped when the screen closes.
		requestQueue.cancelAll(reqTag);
	}

	ApiResponseHandler<String> uploadCallback = new ApiResponseHandler<String>(this) {

		@Override
		public void onFailure(int arg0, String arg1, String arg2, Throwable arg3) {
			// Clearing the flag lets the user submit again.
			uploading = false;
			ToastUtils.showToast(ServicePublicationReviewActivity.this, "上传失败");
			loadingDialog.dismissDialog();
		}

		@Override
		public void onSuccess(String response) {
			uploading = false;
			ToastUtils.showToast(ServicePublicationReviewActivity.this, "上传成功");
			loadingDialog.dismissDialog();
			// Publishing with no text and no images moves to 1 so a supplement is still possible;
			// otherwise it moves to 2. A supplement always moves to 2.
			if (reviewDegree == 0) {
				if (TextUtils.isEmpty(reviewText) && addImgPath.size() <= 0) {
					reviewDegree = 1;
				} else {
					reviewDegree = 2;
				}
			} else if (reviewDegree == 1) {
				reviewDegree = 2;
			}
			// Result code 2000 tells the caller that the review was saved.
			setResult(2000);
			isRefresh = true;

			finish();
		}
	};
	private boolean uploading = false;

	private void validateAndSubmit() {
		// A grade is checked first, then tags for publishing, or text or images for a supplement.
		if (grade == -1) {
			ToastUtils.showToast(ServicePublicationReviewActivity.this, "请选择评价类型");
			return;
		}
		if (reviewDegree == 0) {
			if (selectTagList == null || selectTagList.size() == 0) {
				ToastUtils.showToast(ServicePublicationReviewActivity.this, "请选择评价标签");
				return;
			}
		} else if (reviewDegree == 1) {
			// A supplement needs non-blank text or at least one image.
			if (addImgPath.size() == 0 && (reviewText == null || TextUtils.isEmpty(reviewText.trim()))) {
				ToastUtils.showToast(ServicePublicationReviewActivity.this, "请选添加文字或图片");
				return;
			}
		}
		upload();
	}

	private void upload() {
		loadingDialog = new QuickWaitingDialog(ServicePublicationReviewActivity.this);
		loadingDialog.show(this);
		loadingDialog.dialog.setCancelable(true);

		// A supplement sends a fixed string in place of serialized tags; publishing sends the
		// selected tags as JSON.
		if (reviewDegree == 1) {// 添加评论，追加
			supplementText = "";
			tagsJson = "后台不覆盖占位符";
		} else { // 评论，发表
			// 取出标签
			tagsJson = serializeList(selectTagList);
		}

		// The flag stays set until a callback clears it, so a second submission is not sent while
		// one is in flight.
		if (!uploading) {
			uploading = true;
			ThreadPools.getSingleThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Images are decoded off the main thread, and the request is queued back on
					// the main thread only after imageData is complete.
					onRefresh();
					UiUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							requestQueue.add(ApiRequestFactory.newSaveHeroReviewRequest(uploadCallback,
									ZaishenghuoApplication.instance.getToken(), taskId, grade + "", orderSn, tagsJson,
									reviewType, reviewText, "images", imageData, reqTag));
						}
					});
				}
			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (imageEditable) {
			// With five images there is no add tile, so any tap previews. Otherwise the position
			// equal to the list size is the add tile: with 3 images, position 3 opens the photo
			// dialog.
			if (addImgPath != null && addImgPath.size() >= 5) {// 当上传图片有5张时
				AppNavigator.previewImagesForResult(this, addImgPath, position, false);
			} else {
				if (addImgPath != null && addImgPath.size() == position) {
					// 点击添加图片按钮
					showPhotoDialog();
				} else {// 用户可以选择addImgPath.size()张以内的图片，点击其中一张跳到预览页面
					AppNavigator.previewImagesForResult(this, addImgPath, position, false);
				}
			}
		} else {
			// Read-only grids open a plain preview and ignore taps when there are no images.
			if (imagesReadOnly) {
				AppNavigator.previewImages(this, addImgPath, position);
			} else if (addImgPath != null && addImgPath.size() > 0) {
				AppNavigator.previewImagesAtPosition(this, addImgPath, position);
			}
		}
	}

	public void onRefresh() {
		// Rebuilt from scratch on each submit so bytes from an earlier attempt are not sent. Each
		// path is decoded to a sampled Bitmap and then converted to bytes.
		if (imageData == null) {
			imageData = new ArrayList<byte[]>();
		}
		imageData.clear();
		for (String imagePath : addImgPath) {
			Bitmap bitmap = ImageUtils.decodeSampledBitmap(imagePath);
			byte[] imageByte = FileUtils.toByteArray(bitmap);
			imageData.add(imageByte);
		}
	}

}
