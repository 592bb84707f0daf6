/*
 * Shows four prices for one phone, given as a PhoneCategory in the "phone" extra, at the volume
 * and version currently chosen. The volume and version options are split from '#'-separated
 * strings on that phone. The views start on the first option of each, and each pick from a dialog
 * rewrites the view and requests the prices again. The price request reads volume and version
 * straight from the text views, so those views are the only record of the selection. The sell
 * button hands the code, image url, name, volume and version to CallRecoveryPhoneActivity, and a
 * RESULT_OK coming back closes this screen too.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.Listener;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.data.json.PhoneCategorys.PhoneCategory;
import com.brabera.zaishengzhan.data.json.PhonePrice;
import com.brabera.zaishengzhan.request.RecycleRequests;

/**
 * Select phone volume and version, show the prices, then click the sell button
 */
public class CallPhonePriceActivity extends BaseActivity {

    /**
     * Filled with price1 to price4 of the price reply, in that order.
     */
    TextView priceOneView, priceTwoView, priceThreeView, priceFourView;
    private TextView phoneNameView;
    TextView volumeView, versionView;
    PhoneCategory phoneCategory;
    ImageView phoneIcon;
    /**
     * Options split from the phone's '#'-separated fields; for example "16G#32G" gives ["16G",
     * "32G"]. The dialogs list these arrays and index them with the tapped position.
     */
    String[] volumes, versions;
    PhonePrice phonePrice;
    private Listener<String> responseListener = new Listener<String>() {

        @Override
        public void onResponse(String response) {
            progressDialog.dismissDialog();
            if (response.startsWith("{")) {
                phonePrice = PhonePrice.parseJson(response);
                // On a failed or non-JSON reply the previous prices stay on screen.
                if (phonePrice.success) {
                    priceOneView.setText(phonePrice.mPrice.price1);
                    priceTwoView.setText(phonePrice.mPrice.price2);
                    priceThreeView.setText(phonePrice.mPrice.price3);
                    priceFourView.setText(phonePrice.mPrice.price4);
                }
            }
        }
    };

    private void initViews() {
        initTitleBar();
        titleBar.setCenterTitle(getString(R.string.call_service_phone));
        // The extra must be present, because every later step reads fields of phoneCategory.
        phoneCategory = (PhoneCategory) getIntent().getSerializableExtra(
                "phone");
        priceOneView = (TextView) findViewById(R.id.tvPriceOne);
        priceTwoView = (TextView) findViewById(R.id.tvPriceTwo);
        priceThreeView = (TextView) findViewById(R.id.tvPriceThree);
        priceFourView = (TextView) findViewById(R.id.tvPriceFour);
        phoneNameView = (TextView) findViewById(R.id.tvPhoneName);
        volumeView = (TextView) findViewById(R.id.tvVolume);
        versionView = (TextView) findViewById(R.id.tvVersion);
        // A field without '#' splits into one element, so index 0 below exists whenever the field
        // is non-null.
        volumes = phoneCategory.volume.split("#");
        versions = phoneCategory.version.split("#");
        phoneNameView.setText(phoneCategory.name);
        volumeView.setText(volumes[0]);
        versionView.setText(versions[0]);
        phoneIcon = (ImageView) findViewById(R.id.ivPhoneIcon);
        // The icon is a square one 3.5th of the screen width; on a 1080px-wide screen, 1080 / 3.5
        // = 308.57, which is cast to 308px.
        phoneIcon.setLayoutParams(new LinearLayout.LayoutParams((int) (DeviceUtils
                .getScreenWidth() / 3.5), (int) (DeviceUtils.getScreenWidth() / 3.5)));
    }

    @Override
    protected void loadData() {
        super.loadData();
        progressDialog.show(this);
        // Version and volume are read back from the text views, so the request always matches what
        // the dialogs last set.
        requestQueue.add(RecycleRequests.getPhonePrice(responseListener, getToken(), versionView
                .getText().toString(), volumeView.getText().toString(),
                phoneCategory.code, errorListener));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void onClickListener(View view) {
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.tvVolume:
            {  //choose phone volume
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.input_phone_volume));
                builder.setItems(volumes, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position in the same array shown by setItems,
                        // so it indexes the chosen label.
                        volumeView.setText(volumes[which]);
                        loadData();
                    }
                });
                builder.show();
            }
                break;
            case R.id.tvVersion: {  //choose phone version
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.input_phone_version));
                builder.setItems(versions, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        versionView.setText(versions[which]);
                        loadData();
                    }
                });
                builder.show();
            }
                break;
            // No "price" extra is set here, so CallRecoveryPhoneActivity sends an empty price for
            // this booking.
            case R.id.btnSellPhone: {
                Intent intent = new Intent(this,
                        CallRecoveryPhoneActivity.class);
                intent.putExtra("code", phoneCategory.code);
                intent.putExtra("url", phoneCategory.url);
                intent.putExtra("title", phoneCategory.name);
                intent.putExtra("volume", volumeView.getText().toString());
                intent.putExtra("version", versionView.getText()
                        .toString());
                // Request code 0; a RESULT_OK coming back triggers onActivityResult, which closes
                // this screen.
                startActivityForResult(intent, 0);
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_phone_price, true);
        initViews();
        loadData();
    }
}
