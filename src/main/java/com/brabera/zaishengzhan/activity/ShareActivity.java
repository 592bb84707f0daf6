/*
 * Screen whose click handler shares a titled link to the user's recycling data page.
 */
package com.brabera.zaishengzhan.activity;

import android.os.Bundle;
import android.view.View;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.utils.ShareHelper;

/**
 * 我的分享: shares the page of the user's recycling data.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_share, false);
    }

    public void onClickListener(View view) {
        // The link carries the current token as the access_token parameter; the last argument is
        // passed as an empty string.
        ShareHelper.getInstance(this).shareWithImageUrl(getString(R.string.recycle_title),
                getString(R.string.recycle_detail),
                ApiConfig.baseUrl + "/admin/wechat/share/userData.jsp?access_token=" + getToken(), "");
    }
}
