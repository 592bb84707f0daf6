/*
 * Scans barcodes and routes the decoded text. onCreate initialises CameraManager and the
 * viewfinder. onResume opens the camera once a preview surface exists, either at once or through
 * surfaceCreated. onPause stops the decode handler and closes the camera driver. A decoded result
 * goes to handleDecodeResult, which beeps and vibrates, then handleScanText sends coupon links to
 * the server, opens links on the app's own base URLs in WebViewActivity, asks before opening other
 * http or https links in a viewer, and offers to copy any other text.
 */
package com.brabera.zaishengzhan.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.request.ApiRequestFactory;
import com.brabera.zaishengzhan.data.ResponseWrapper;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.dialog.CommonDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zijunlin.Zxing.camera.CameraManager;
import com.zijunlin.Zxing.decoding.CaptureActivityHandler;
import com.zijunlin.Zxing.decoding.InactivityTimer;
import com.zijunlin.Zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Records whether the preview surface exists. The camera is opened only once it does.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * False when opening the camera threw a RuntimeException. In that case the permission hint
     * view is shown and no decode handler is created.
     */
    private boolean cameraReady = true;

    private void openCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            cameraReady = true;
        } catch (IOException e) {
            // An IOException returns at once, leaving the hint view and the handler unchanged.
            return;
        } catch (RuntimeException e) {
            cameraReady = false;
        }
        if (isCameraReady()) {
            findViewById(R.id.tvHasPermission).setVisibility(View.GONE);
            // An existing handler is reused. onPause sets it to null, so each resume creates a
            // fresh one.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
            }
        } else
            findViewById(R.id.tvHasPermission).setVisibility(View.VISIBLE);
    }

    private void initTitleBar2() {
        initTitleBar();
        titleBar.setCenterTextColor(colorOf(R.color.white));
        titleBar.hideLine();
    }

    private boolean isCameraReady() {
        return cameraReady;
    }

    private void initBeepSound() {
        // The player is built only once and only while beeping is on. A failed load leaves
        // beepPlayer null, and playBeepAndVibrate then skips the sound.
        if (playBeep && beepPlayer == null) {
            // The volume keys then control the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // The beep plays at a fixed low volume of 0.10 on both channels.
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200l);
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the whole beep again.
            mediaPlayer.seekTo(0);
        }
    };

    public void handleDecodeResult(Result obj, Bitmap barcode) {
        // Each decoded result resets the inactivity timer.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        handleScanText(obj.getText());
    }

    public void handleScanText(final String text) {
        // Coupon links are detected by substring. The scan_type, code and user parameters are
        // taken from the text and sent along with the literal "content".
        if (text.contains("scan_type=scanCoupon")) {
            progressDialog.show(this);
            requestQueue.add(ApiRequestFactory.newScanRequest(scanListener, getToken(), FormatUtils.extractUrlParam("scan_type", text),
                    FormatUtils.extractUrlParam("code", text), FormatUtils.extractUrlParam("user", text), "content", errorListener));
        } else if (URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text)) {
            // Links that start with either configured base URL open in the app. Auth parameters
            // are appended, and the link is passed as the "code" extra.
            if (text.startsWith(ApiConfig.baseUrl) || text.startsWith(ApiConfig.shopRootUrl)) {
                Intent intent = new Intent(CaptureActivity.this, WebViewActivity.class);
                intent.putExtra("code", ApiConfig.appendAuthParams(text));
                startActivity(intent);
            } else {
                final CommonDialog dialog = CommonDialog.create(CaptureActivity.this);
                dialog.setTitleText(getString(R.string.open_the_url));
                dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
                // Both buttons send restart_preview to the handler so decoding resumes after the
                // dialog closes.
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        captureHandler.sendEmptyMessage(R.id.restart_preview);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(text);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        dialog.dismiss();
                        captureHandler.sendEmptyMessage(R.id.restart_preview);
                    }
                });
                dialog.show();
            }
        } else {
            final CommonDialog dialog = CommonDialog.create(CaptureActivity.this);
            dialog.setTitleText(getString(R.string.copy_text));
            dialog.setButtonRes(R.string.dlg_cancel, R.string.dlg_confirm);
            dialog.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    captureHandler.sendEmptyMessage(R.id.restart_preview);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the scanned text on the clipboard as plain text. The confirm button
                    // then resumes scanning like the cancel button.
                    clipboard.setText(text);
                    ToastUtils.showToast(CaptureActivity.this, getString(R.string.has_copy));
                    captureHandler.sendEmptyMessage(R.id.restart_preview);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private Response.Listener<String> scanListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            progressDialog.dismissDialog();

            if (!FormatUtils.isBlank(s)) {
                ResponseWrapper wrapper = JsonParser.parseAs(s, ResponseWrapper.class);
                // A blank body, a failed parse or a missing payload shows nothing beyond
                // dismissing the progress dialog.
                if (wrapper != null && wrapper.payload != null) {
                    final CommonDialog dialog = CommonDialog.create(CaptureActivity.this);
                    dialog.setDescriptionOnly(wrapper.payload.message);
                    // Any type other than 4 shows one acknowledge button that resumes scanning.
                    // Type 4 offers to open the coupon list and close the scanner.
                    if (wrapper.payload.type != 4) {
                        dialog.setButtonRes(R.string.have_know, 0);
                        dialog.showOkOnly();
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                captureHandler.sendEmptyMessage(R.id.restart_preview);
                            }
                        });
                    } else {
                        dialog.setButtonRes(R.string.dlg_cancel, R.string.see_immediately);
                        dialog.setButtonListeners(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                captureHandler.sendEmptyMessage(R.id.restart_preview);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(CaptureActivity.this, CouponsListActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    dialog.show();
                }
            }
        }
    };

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initTitleBar2();
        // Any exception while setting up the camera manager, viewfinder or timer shows the
        // permission hint instead.
        try {
            // 初始化 CameraManager
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            CameraManager.init(getApplication(), outMetrics);
            viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
            hasSurface = false;
            inactivityTimer = new InactivityTimer(this);
        } catch (Exception e) {
            findViewById(R.id.tvHasPermission).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera driver is closed.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // If the surface is still there, the camera opens now. Otherwise this activity
            // registers as the holder callback and waits for surfaceCreated.
            if (hasSurface) {
                openCamera(surfaceHolder);
            } else {
                surfaceHolder.addCallback(this);
            }
            // Neither field is ever given another value, so the handler built in openCamera always
            // receives null for both.
            decodeFormats = null;
            characterSet = null;

            playBeep = true;
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The beep is played only in normal ringer mode. Silent and vibrate modes turn it off,
            // while vibration stays on.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeepSound();
            vibrate = true;
        } catch (Exception e) {
            findViewById(R.id.tvHasPermission).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback again instead of opening
        // the camera directly.
        hasSurface = false;
    }
}
