package com.brabera.zaishengzhan.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brabera.zaishengzhan.R;

/**
 * Shows a sample photo for an after-sale request; a tap anywhere closes it.
 */
public class ReferencePicDialog extends Dialog {

    public ReferencePicDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_reference_pic);
        // A tap outside closes the dialog as well as a tap on the photo.
        setCanceledOnTouchOutside(true);
        // The layout must hold ivReferencePic, or findViewById returns null here.
        findViewById(R.id.ivReferencePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
