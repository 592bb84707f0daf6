/*
 * Shows a bottom-anchored, full-width sheet with three buttons: take a photo, pick from the album,
 * or cancel. Each button closes the sheet after acting. The album button calls an AlbumListener
 * when one is set, and otherwise opens the image picker with a limit of six images. Callers build
 * it through create, which stores the dialog and its context in static fields that the click
 * handler reads.
 */
package com.brabera.zaishengzhan.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.utils.ImagePicker;

public class ChangePicDialog extends Dialog{
	
	/**
	 * These are static, so every dialog shares them. Each create call overwrites both, and clicks
	 * open pickers with, and dismiss, the ones from the most recent create.
	 */
	private static ChangePicDialog instance;
	private static Context context;
	private AlbumListener albumListener;
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btnCameraPic:
				ImagePicker.openCamera(context);
				instance.dismiss();
				break;
			case R.id.btnFromAlbum:
				if(albumListener!=null){
					albumListener.onPickFromAlbum();
				}else{
					ImagePicker.openImagePickerWithMax(context, 6);
				}

				instance.dismiss();
				break;
			case R.id.btnCanel:
				instance.dismiss();
				break;
			}
		}
	};
	
	public ChangePicDialog(Context context, int style) {
		super(context, style);
		// The context must be an Activity, or this cast throws ClassCastException.
		setOwnerActivity((Activity)context);
		setContentView(R.layout.dialog_change_pic);		
		getWindow().getAttributes().width=DeviceUtils.getScreenWidth();
		getWindow().getAttributes().gravity=Gravity.BOTTOM;
				
		Button cameraBtn=(Button) findViewById(R.id.btnCameraPic);
		Button fromAlbumBtn=(Button) findViewById(R.id.btnFromAlbum);
		Button canelBtn=(Button) findViewById(R.id.btnCanel);	
				
		cameraBtn.setOnClickListener(clickListener);
		fromAlbumBtn.setOnClickListener(clickListener);
		canelBtn.setOnClickListener(clickListener);						
	}
	
	public static ChangePicDialog create(Context context){
		instance = new ChangePicDialog(context, R.style.SDKShareDialogFull);
		ChangePicDialog.context=context;
		return instance;
	}
	
	public void setAlbumListener(AlbumListener albumListener){
		this.albumListener=albumListener;
	}
	
	public interface AlbumListener{
		public void onPickFromAlbum();
	}
}
