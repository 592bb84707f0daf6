/*
 * Shows the user's VIP cards in two tabs, valid and invalid, which are picked with a radio group.
 * One request fetches both lists, and the parsed response is kept in cardLists. Switching tabs
 * refills the shared cards list from that cached response without a new request. The adapter is
 * built on that same list, so every change is a clear, then an addAll, then notifyDataSetChanged.
 * Tapping a card opens its detail screen with the card's id and name.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.adapter.VipCardAdapter;
import com.brabera.zaishengzhan.data.json.VIPCard;
import com.brabera.zaishengzhan.data.json.VipCardLists;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.EmptyView;
import com.brabera.zaishengzhan.views.SuperListView;

import java.util.ArrayList;

public class VipCardListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, SuperListView.OnLoadMoreListener, SuperListView.OnRefreshListener {

    private SuperListView couponList;
    private RadioButton canUseButton, cantUseButton;
    private RadioGroup radioGroup;
    /**
     * Last parsed response, holding both the valid and the invalid lists. onCheckedChanged reads
     * it so a tab switch needs no request. It stays null until a response parses.
     */
    private VipCardLists cardLists;
    /**
     * The same instance is handed to VipCardAdapter in initViews. It must be changed in place with
     * clear and addAll, never reassigned, or the adapter keeps showing the old list.
     */
    private ArrayList<VIPCard> cards;
    private VipCardAdapter adapter;
    /**
     * Page number sent with the request. Tab changes and pull-to-refresh reset it to 1.
     */
    private int page = 1;
    private boolean isRefresh = true;
    /**
     * Chooses which list the next response copies into cards. loadData derives it from the state
     * of cantUseButton.
     */
    private boolean showValid = true;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // list positions are offset by the header row
            Intent intent = new Intent(VipCardListActivity.this, VipCardInfoActivity.class);
            // Example: the first card row has position 1, so it reads cards.get(0).
            intent.putExtra("id", cards.get(i - 1).vipCardItemId);
            intent.putExtra("name", cards.get(i - 1).vipCardName);
            startActivity(intent);
        }
    };

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The dialog and both list indicators are stopped before any checks, so they end
            // whatever the outcome.
            progressDialog.dismissDialog();
            couponList.refreshComplete();
            couponList.loadMoreComplete();

            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(VipCardListActivity.this, R.string.error_operating);
            } else {
                // A null parse result is handled like a blank response: it shows the generic error
                // toast.
                cardLists = JsonParser.parseAs(response, VipCardLists.class);
                if (cardLists != null) {
                    if (cardLists.success) {
                        // The list is cleared only on success, so a failure toast leaves the
                        // previous cards on screen.
                        cards.clear();
                        if (showValid) {
                            // If obj or the list is null, cards stays empty and the empty view is
                            // left as it was.
                            if (cardLists.obj != null && cardLists.obj.validCards != null) {
                                if (!cardLists.obj.validCards.isEmpty()) {
                                    emptyView.setVisibility(View.GONE);
                                    cards.addAll(cardLists.obj.validCards);
                                } else {
                                    // The button listener reads cardLists when it is clicked, so
                                    // it uses whichever response is current at that moment.
                                    emptyView.showWithButton(R.drawable.img_vipcard_empty, new EmptyView
                                            .EmptyButtonListener() {
                                        @Override
                                        public void onButtonClick() {
                                            Intent intent = new Intent(VipCardListActivity.this, ProductDetailActivityNew.class);
                                            intent.putExtra("code", cardLists.obj.vip68CardSn);
                                            startActivity(intent);
                                        }
                                    }, 0);
                                }
                            }
                        } else {
                            if (cardLists.obj != null && cardLists.obj.inValidCards != null) {
                                if (!cardLists.obj.inValidCards.isEmpty()) {
                                    cards.addAll(cardLists.obj.inValidCards);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    // The invalid tab's empty state is type 9, shown without a
                                    // button.
                                    emptyView.showEmptyType(9);
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(VipCardListActivity.this, cardLists.msg);
                    }

                } else {
                    ToastUtils.showToastById(VipCardListActivity.this, R.string.error_operating);
                }

                // This runs for every non-blank response, including a failed parse or success
                // false, so the list redraws after any clear.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcard_list);
        // initViews must run first, because loadData reads cantUseButton and the response listener
        // uses adapter and cards.
        initViews();
        loadData();
    }

    private void initViews() {
        initTitleAndLoading();
        radioGroup = (RadioGroup) findViewById(R.id.rgRadioGroup);
        canUseButton = (RadioButton) findViewById(R.id.rbtnCanUse);
        canUseButton.setText(getString(R.string.can_use_vip));
        // This is checked before the listener is attached below, so it does not trigger
        // onCheckedChanged.
        canUseButton.setChecked(true);
        cantUseButton = (RadioButton) findViewById(R.id.rbtnCannttUse);
        cantUseButton.setText(getString(R.string.cant_use_vip));
        couponList = (SuperListView) findViewById(R.id.lvCoupons);
        couponList.setOnRefreshListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        couponList.setOnItemClickListener(itemClickListener);
        cards = new ArrayList<>();
        adapter = new VipCardAdapter(this, cards);
        couponList.setAdapter(adapter);
        couponList.disableLoadMore();
    }

    @Override
    protected void loadData() {
        super.loadData();
        isRefresh = true;
        // Derived from the inverse of cantUseButton, so the response fills whichever tab is
        // showing when it arrives.
        showValid = !cantUseButton.isChecked();
        progressDialog.show(this);
        // The request carries the token and the current page. Results go to responseListener,
        // failures to errorListener.
        requestQueue.add(ApiRequests.getVipCardItems(responseListener, getToken(), page, errorListener));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // A tab change only re-reads the cached cardLists and sends no request.
        page = 1;
        isRefresh = true;

        cards.clear();
        emptyView.setVisibility(View.GONE);


        switch (i) {
            case R.id.rbtnCanUse:
                showValid = true;
                // Before any response has arrived this stays empty, with the empty view hidden.
                if (cardLists != null && cardLists.obj != null && cardLists.obj.validCards != null) {
                    if (!cardLists.obj.validCards.isEmpty()) {
                        cards.addAll(cardLists.obj.validCards);
                    } else {
                        emptyView.showWithButton(R.drawable.img_vipcard_empty, new EmptyView
                                .EmptyButtonListener() {
                            @Override
                            public void onButtonClick() {
                                Intent intent = new Intent(VipCardListActivity.this, ProductDetailActivityNew.class);
                                intent.putExtra("code", cardLists.obj.vip68CardSn);
                                startActivity(intent);
                            }
                        }, R.string.buy_vip_card2);
                    }
                }
                break;
            case R.id.rbtnCannttUse:
                showValid = false;
                if (cardLists != null && cardLists.obj != null && cardLists.obj.inValidCards != null) {
                    if (!cardLists.obj.inValidCards.isEmpty()) {
                        cards.addAll(cardLists.obj.inValidCards);
                    } else {
                        emptyView.showEmptyType(9);
                    }
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        page++;
        loadData();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child screen is passed on to this activity's caller, and the list
        // closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
