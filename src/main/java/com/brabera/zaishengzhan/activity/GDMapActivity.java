/*
 * Shows a 2D map zoomed to level 18 with the device location layer switched on, a fixed
 * four-corner shaded polygon, and a label giving the latitude and longitude of the camera target.
 * In onCreate, initMapView must run before the other setup steps because each of them uses the
 * aMap or coordinateText that it fills in. The remaining lifecycle overrides forward each event to
 * the MapView, which relies on them to create, pause, resume, save and release its map.
 */
package com.brabera.zaishengzhan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
import com.brabera.zaishengzhan.R;

public class GDMapActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap;
    private TextView coordinateText;

    private void initMapView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.gdMap);
        // The MapView gets its own onCreate, with the activity's saved state, before getMap is
        // used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        coordinateText = (TextView) findViewById(R.id.tvText);
    }

    private void updateCoordinateText() {
        // Only onCreate calls this, so the label shows the camera target as it was right after the
        // zoom to 18 and does not follow later camera moves.
        CameraPosition cameraPositon = aMap.getCameraPosition();
        double lat = cameraPositon.target.latitude;
        double lon = cameraPositon.target.longitude;
        coordinateText.setText("纬度 = " + lat + ";\n经度 = " + lon);
    }

    private void setupMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000); // 定位间隔，单位为毫秒
        aMap.setMyLocationStyle(myLocationStyle);

        // The location style has to be set before setMyLocationEnabled turns the layer on below,
        // so the first fix already uses the 2000 ms interval.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);// 显示默认定位按钮

        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
    }

    private void drawPolygon() {
        LatLng mFzuLatLng = new LatLng(39.940324, 116.357429);
        LatLng mSanjie = new LatLng(39.939321, 116.35744);
        LatLng mJiuJie = new LatLng(39.939346, 116.35862);
        LatLng mSiJie = new LatLng(39.940345, 116.358556);

        PolygonOptions mPolygonOptions = new PolygonOptions();
        // The points are joined in the order given and the last one closes back to the first, so
        // reordering them changes the outline.
        mPolygonOptions.add(mFzuLatLng, mSanjie, mJiuJie, mSiJie);

        // An alpha of 50 out of 255 makes the 15-pixel outline a faint near-black, and the fill
        // colour comes from the bg_orange resource.
        mPolygonOptions.strokeWidth(15).strokeColor(Color.argb(50, 1, 1, 1))
                .fillColor(getResources().getColor(R.color.bg_orange));
        aMap.addPolygon(mPolygonOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gd_map);
        initMapView(savedInstanceState);

        setupMyLocation();
        drawPolygon();
        updateCoordinateText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
