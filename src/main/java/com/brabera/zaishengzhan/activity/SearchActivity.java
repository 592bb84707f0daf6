/*
 * Search input screen with hot words and a saved search history. Stored history is a comma-joined
 * string in AppPreferences under "history" plus lifeId; loadHistory reads it into the static
 * searchHistory list, which the history adapter displays and saveHistory writes back. Typing
 * filters that list by prefix, and performSearch moves the chosen keyword to the front, saves it,
 * and opens the results screen. Hot words and a default hint come from a request sent in loadData,
 * which onCreate calls after initViews. When the results screen returns RESULT_OK, this screen
 * closes with the same result.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.SearchHistoryAdapter;
import com.brabera.zaishengzhan.data.json.HotWordJson;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnFocusChangeListener {
	private LinearLayout hotWordsLayout;
	private LinearLayout historyLayout;
	private GridView hotWordsGrid;
	private EditText searchEditText;
	private ArrayAdapter<String> hotWordAdapter;
	/**
	 * Static, so every instance shares the same list; each reload clears and refills it in place,
	 * because the history adapter was built on this exact list.
	 */
	private static ArrayList<String> searchHistory = new ArrayList<String>();
	private ArrayList<String> hotWords;
	private SearchHistoryAdapter historyAdapter;
	private ListView historyListView;
	private String lifeId;
	private Button cancelButton;
	private LinearLayout historyFooter;
	
	/**
	 * The server's default word becomes the hint only when the hint is still empty, so a
	 * search_hint passed in the intent, set earlier in initViews, takes precedence. When
	 * is_show_hot is false the hot words block is hidden.
	 */
	private Response.Listener<String> hotWordsResponseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			HotWordJson json = JsonParser.parseAs(response, HotWordJson.class);
			if (json != null && json.success) {
				if (json.obj.is_show_hot) {
					hotWordsLayout.setVisibility(View.VISIBLE);
					if (!FormatUtils.isBlank(json.obj.default_word) && TextUtils.isEmpty(searchEditText.getHint().toString())) {
						searchEditText.setHint(json.obj.default_word);
					}
					hotWords.clear();
					hotWords.addAll(json.obj.hot_search_words);
					hotWordAdapter.notifyDataSetChanged();
				} else {
					hotWordsLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener hotWordClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			searchEditText.setText(hotWords.get(position));
			performSearch();
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		// Reloads the full history and keeps the entries that start with the current text; for
		// example, with history "apple,banana,apricot", typing "ap" keeps "apple" and "apricot".
		// The filtered entries replace the shared list so the adapter shows only them, and blank
		// text reloads the full history.
		@Override
		public void afterTextChanged(Editable s) {
			loadHistory();
			ArrayList<String> array = new ArrayList<String>();
			for (String str : searchHistory) {
				if (str.startsWith(searchEditText.getText().toString()))
					array.add(str);
			}
			if (historyAdapter == null) {
				historyAdapter = new SearchHistoryAdapter(SearchActivity.this, array);
				historyListView.setAdapter(historyAdapter);
			} else {
				searchHistory.clear();
				searchHistory.addAll(array);
				historyAdapter.notifyDataSetChanged();
			}

			if (array.size() == 0) {
				historyLayout.setVisibility(View.GONE);
			} else {
				historyLayout.setVisibility(View.VISIBLE);
			}
			if (FormatUtils.isBlank(searchEditText.getText().toString())) {
				loadHistory();
			}
		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 取消
			case R.id.btnCancel:
				finish();
				break;

			// 清空历史记录
			case R.id.btnClean:
				clearHistory();
				break;
			}
		}
	};

	private void initViews() {
		String searchHint = getIntent().getStringExtra("search_hint");
		lifeId = getIntent().getStringExtra("lifeId");
		searchEditText = (EditText) findViewById(R.id.etSearch);
		searchEditText.addTextChangedListener(searchTextWatcher );
		searchEditText.setOnFocusChangeListener(this);
		searchEditText.setOnEditorActionListener(new EditorActionListener());
		cancelButton = (Button) findViewById(R.id.btnCancel);
		historyListView = (ListView) findViewById(R.id.lvHistory);
		cancelButton.setOnClickListener(buttonClickListener);


		hotWordsLayout = (LinearLayout) findViewById(R.id.llHotWords);
		historyLayout = (LinearLayout) findViewById(R.id.llHistory);
		hotWordsGrid = (GridView) findViewById(R.id.gvHotWords);
		// The footer holds the clear button, so the clear action scrolls with the history list.
		historyFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.footbtn_listview, null);
		Button cleanBtn = (Button) historyFooter.findViewById(R.id.btnClean);
		cleanBtn.setOnClickListener(buttonClickListener);
		historyListView.addFooterView(historyFooter);
		historyAdapter = new SearchHistoryAdapter(this, searchHistory);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes the shared list, which holds whatever was last loaded or
				// filtered.
				searchEditText.setText(searchHistory.get(position));
				performSearch();
			}
		});
		if(!TextUtils.isEmpty(searchHint)){
			searchEditText.setHint(searchHint);
		}
		hotWords = new ArrayList<String>();
		hotWordAdapter = new ArrayAdapter<String>(this, R.layout.item_hot_word, R.id.tvHotWord, hotWords);
		hotWordsGrid.setAdapter(hotWordAdapter);
		hotWordsGrid.setOnItemClickListener(hotWordClickListener );

	}

	/**
	 * An empty stored string clears the list. When more than 14 entries are stored, only the first
	 * 14 are kept; for example, 20 saved keywords show the 14 most recent, since new ones are
	 * saved at the front.
	 */
	private void loadHistory() {
		// A null lifeId is concatenated as "null", so history without a lifeId goes to its own
		// key.
		String history = AppPreferences.getInstance(this).getString("history" + lifeId);
		String[] array = history.split(",");
		searchHistory.clear();
		if (array == null || "".equals(history.trim())) {
			if (historyAdapter != null) {
				historyAdapter.notifyDataSetChanged();
			}
		} else {
			for (int i = 0; i < array.length; i++) {
				searchHistory.add(array[i]);
			}
			historyAdapter.notifyDataSetChanged();
			if (array.length > 14) {
				searchHistory.clear();
				String[] recentHistory = new String[14];
				System.arraycopy(array, 0, recentHistory, 0, recentHistory.length);
				for (int i = 0; i < recentHistory.length; i++) {
					searchHistory.add(recentHistory[i]);
				}
				historyAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Falls back to the hint when the text is blank, and does nothing when both are blank.
	 */
	private void performSearch() {
		String key_word = searchEditText.getText().toString();
		final String defaultStr = searchEditText.getHint().toString();
		if (FormatUtils.isBlank(key_word.trim())) {
			if (FormatUtils.isBlank(defaultStr.trim())) {
				// 默认关键字为空，什么也不做
				return;
			} else {
				// 关键字为空，使用默认关键字查询
				key_word = defaultStr;
			}
		}
		// Reloads the stored history without the 14-entry trim, so the move-to-front and cap below
		// work on the full saved list.
		String history = AppPreferences.getInstance(this).getString("history" + lifeId);
		String[] array = history.split(",");
		searchHistory.clear();
		if (array == null || "".equals(history.trim())) {
			if (historyAdapter != null) {
				historyAdapter.notifyDataSetChanged();
			}
		}

		for (int i = 0; i < array.length; i++) {
			searchHistory.add(array[i]);
		}

		Intent intent = new Intent(this, SearchResultsNewActivity.class); //跳转搜索
		intent.putExtra("lifeId", lifeId);
		boolean exists = false;
		for (String savedKeyword : searchHistory) {
			if (key_word.equals(savedKeyword)) {	//如果key_word包含在之前搜索过的history中则把key_word改为history中的值
				key_word = savedKeyword;
				exists = true;
				break;
			}
		}
		// A repeated keyword is moved to the front rather than added again, so the list holds each
		// keyword once.
		if(exists){	//如果存在
			searchHistory.remove(key_word);	//将原来的移除
			searchHistory.add(0, key_word);	//放到列表的第一个
			saveHistory();
			intent.putExtra("key_word", key_word);
			startActivityForResult(intent, 0);
			return;
		}
		// The cap applies only to new keywords: with 14 stored, the last one is dropped before the
		// new one goes in front, leaving 14.
		if (searchHistory.size() >= 14) {
			searchHistory.remove(searchHistory.size() - 1);
		}
		searchHistory.add(0, key_word);	//放到列表的第一个
		saveHistory();
		intent.putExtra("key_word", key_word);
		startActivityForResult(intent, 0);
	}
	
	private class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL covers the Enter key and IME_ACTION_SEARCH the keyboard's search key.
			// Returning true consumes every editor action, including ones that do not search.
			if (actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_SEARCH) {
				performSearch();
			}
			return true;
		}
	}

	/**
	 * Joins entries as "a,b," and cuts the trailing comma; an empty list stores null instead of an
	 * empty string.
	 */
	private void saveHistory() {
		StringBuilder history = new StringBuilder();
		for (String str : searchHistory) {
			history.append(str + ",");
		}
		if (history == null || "".equals(history.toString())) {
			AppPreferences.getInstance(this).putString("history" + lifeId, null);
		} else {
			AppPreferences.getInstance(this).putString("history" + lifeId,
					history.toString().substring(0, history.toString().length() - 1));
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Both branches send the same request; the lifeId is passed only when it is non-empty, and
		// errors are ignored, so the hot words block keeps its layout state.
		if (!TextUtils.isEmpty(lifeId)) {
			requestQueue.add(ApiRequestFactory.newHotWordsRequest(
					hotWordsResponseListener, getToken(), lifeId,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					}));
		} else {
			requestQueue.add(ApiRequestFactory.newHotWordsRequest(
					hotWordsResponseListener, getToken(), null,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							
						}
					}));
		}
	};

	public void clearHistory() {
		searchHistory.clear();
		historyAdapter.notifyDataSetChanged();
		saveHistory();
		historyLayout.setVisibility(View.GONE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){	//搜索结果页返回RESULT_OK时一并关闭搜索界面
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before loadData, because the hot words listener writes into hotWords
		// and hotWordAdapter.
		setContentLayout(R.layout.activity_search, false);
		initViews();
		loadData();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The adapter check guards the focus callback, and the list must hold entries so an
			// empty history block is never shown.
			if (historyLayout.getVisibility() == View.GONE
					&& historyListView.getAdapter() != null
					&& searchHistory.size() > 0) {
				historyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The history block starts hidden on every resume and appears again only when the search
		// box gains focus or text is typed.
		historyLayout.setVisibility(View.GONE);
		loadHistory();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the views closes the soft keyboard while a view has focus, and the touch
		// is consumed when the keyboard was hidden.
		if (getCurrentFocus() != null) {
			return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
