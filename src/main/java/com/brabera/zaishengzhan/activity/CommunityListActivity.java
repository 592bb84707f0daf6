/*
 * Shows the communities of one district, given by the "code" and "name" extras, sorted by
 * x_communityName, and returns the one the user taps. loadData requests the list by district code.
 * responseListener then replaces the shared communities list, sorts it with CommunityComparator
 * and refreshes the adapter. The side bar moves the list to the first entry for a touched letter,
 * and an item tap sends that item's fields back with RESULT_OK.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.adapter.AddressIndexAdapter;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.data.json.AddressItemJson;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommunityListActivity extends BaseActivity {

    private ListView communityListView;
    private TextView dialogText;
    private TextView addressText;

    private SideBar sideBar;
    private AddressIndexAdapter communityAdapter;
    private ArrayList<AddressItem> communities;
    private AddressItemJson addressResponse;
    private CommunityComparator comparator;

    /**
     * District whose communities are requested, taken from the "code" extra.
     */
    private String districtCode;

    private void initViews() {
        districtCode = getIntent().getStringExtra("code");
        String districName = getIntent().getStringExtra("name");
        communityListView = (ListView) findViewById(R.id.lvCommunitys);
        dialogText = (TextView) findViewById(R.id.tvDialog);
        addressText = (TextView) findViewById(R.id.tvAddress);
        addressText.setText(districName);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(dialogText);
        communities = new ArrayList<>();
        communityAdapter = new AddressIndexAdapter(this, communities);
        communityListView.setAdapter(communityAdapter);
        comparator = new CommunityComparator();

        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

            @Override
            public void onLetterChanged(String letter) {
                // letter must be non-empty, since only its first character is read. A result of -1
                // means the adapter has no entry for it, and the list stays where it is.
                int position = communityAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    communityListView.setSelection(position);
                }
            }
        });

        communityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes communities directly, which holds only while the list has
                // no header views.
                String name = communities.get(i).name;
                String code = communities.get(i).code;
                String districtName = communities.get(i).districtName;
                // These locals shadow the districtCode field, so the result carries the item's own
                // district, not the one passed in.
                String districtCode = communities.get(i).districtCode;
                Intent intent = new Intent();
                intent.putExtra("districtName",districtName);
                intent.putExtra("districtCode",districtCode);
                intent.putExtra("name", name);
                intent.putExtra("code", code);
                intent.putExtra("isStop",communities.get(i).isStop);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        progressDialog.show(this);
        requestQueue.add(ApiRequests.getCommunityList(responseListener, ZaishenghuoApplication.instance.getToken(),
                districtCode, errorListener));
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String jsonStr) {
            progressDialog.dismiss();
            // A blank reply shows the network error toast; a null parse result shows nothing.
            if (FormatUtils.isBlank(jsonStr)) {
                ToastUtils.showToastById(CommunityListActivity.this, R.string.net_error);
            } else {
                addressResponse = JsonParser.parseAddressItems(jsonStr);
                if (addressResponse != null) {
                    if (addressResponse.success) {
                        communities.clear();
                        communities.addAll(addressResponse.mDistrict);
                        // Sorted in place before notifying, so the adapter sees the ordered list.
                        Collections.sort(communities, comparator);
                        communityAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(CommunityListActivity.this, addressResponse.msg);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_community_list, true);
        initViews();
        loadData();
    }

    /**
     * Raw Comparator; compare casts both arguments, so the sorted list must hold only AddressItem.
     */
    public class CommunityComparator implements Comparator {

        @Override
        public int compare(Object o, Object o1) {
            return compareCommunities((AddressItem) o, (AddressItem) o1);
        }

        public int compareCommunities(AddressItem thisZones, AddressItem anotherZones) {
            // "@" entries sort before all others and "#" entries after all others. Equal keys
            // compare as 0, so the order stays consistent for these keys. The comparison needs
            // x_communityName to be non-null on both items.
            if (thisZones.x_communityName.equals(anotherZones.x_communityName)) {
                return 0;
            } else if (thisZones.x_communityName.equals("@") || anotherZones.x_communityName.equals("#")) {
                return -1;
            } else if (thisZones.x_communityName.equals("#") || anotherZones.x_communityName.equals("@")) {
                return 1;
            } else {
                // Other keys use String.compareTo, which orders by UTF-16 code unit, so upper-case
                // letters sort before lower-case ones.
                return thisZones.x_communityName.compareTo(anotherZones.x_communityName);
            }
        }
    }
}
