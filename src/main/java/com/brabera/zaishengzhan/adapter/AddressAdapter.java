/*
 * Binds address entries into reusable district rows for a list. A flag set through
 * setShowDistrictName picks one of two modes. By default the row shows a next arrow and the
 * entry's name, falling back to its district name. The other mode hides the arrow and shows the
 * community name.
 */
package com.brabera.zaishengzhan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brabera.zaishengzhan.adapter.item.DistrictItem;
import com.brabera.zaishengzhan.data.json.AddressItem;
import com.brabera.zaishengzhan.utils.FormatUtils;

import java.util.ArrayList;

public class AddressAdapter extends BaseListAdapter {

    /**
     * Defaults to true, so rows show the arrow and the district name until a caller turns it off.
     */
    private boolean showDistrictName = true;

    public AddressAdapter(Context context, ArrayList<?> dataList) {
        super(context, dataList);
    }

    public void setShowDistrictName(boolean showDistrictName) {
        this.showDistrictName = showDistrictName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so when no name field below is non-blank it keeps the
        // text it had before.
        DistrictItem districtItem = (convertView == null) ? new DistrictItem(context)
                : (DistrictItem) convertView;
        AddressItem districtInfo = (AddressItem) dataList.get(position);

        if (showDistrictName) {
            districtItem.nextArrow.setVisibility(View.VISIBLE);
            if (districtInfo != null && !FormatUtils.isBlank(districtInfo.name)) {
                districtItem.districtName.setText(districtInfo.name);
            } else if (districtInfo != null && !FormatUtils.isBlank(districtInfo.districtName)) {
                districtItem.districtName.setText(districtInfo.districtName);
            }
        } else {
            districtItem.nextArrow.setVisibility(View.GONE);
            if (districtInfo != null && !FormatUtils.isBlank(districtInfo.x_communityName)) {
                districtItem.districtName.setText(districtInfo.x_communityName);
            }
        }
        return districtItem;
    }
}
