/*
 * Shows the app's version name on the about screen and routes three buttons. The website and terms
 * buttons open WebViewActivity with a green flag and a target address, and the contact button
 * opens ContactUsActivity.
 */
package com.brabera.zaishengzhan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;

public class AboutActivity extends BaseActivity {
    private TextView versionView;

    /**
     * The clicked view's id picks the destination, and any other id does nothing.
     */
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.btnOfficialWebsite:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("isGreen", true);
                intent.putExtra("code", "http://www.homepage.example/");
                startActivity(intent);
                return;
            case R.id.btnTermService:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("isGreen", true);
                intent2.putExtra("title", getString(R.string.about_term_service_text));
                // The terms page path is resolved with isZcwm false, so it is prefixed with
                // ApiConfig.baseUrl and follows whichever server mode is currently selected.
                intent2.putExtra("code", ApiConfig.resolveImageUrl("admin/wechat/register/agreement.jsp", false));
                startActivity(intent2);
                return;
            case R.id.btnContactUs:
                startActivity(new Intent(this, ContactUsActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_about, false);
        this.versionView = (TextView) findViewById(R.id.tvVersionCode);
        // A failed version lookup is only logged, which leaves the label unset instead of closing
        // the screen.
        try {
            this.versionView.setText(DeviceUtils.getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
