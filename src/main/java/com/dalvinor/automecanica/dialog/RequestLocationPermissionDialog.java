/*
 * Full-screen prompt about location permission that cannot be dismissed by back or by tapping
 * outside; only its two buttons close it. The request button invokes the caller's
 * allowLocationPermission callback and then dismisses. The ask-later button only dismisses. The
 * dialog does not request the permission itself; the callback does that.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.dalvinor.automecanica.R;

public class RequestLocationPermissionDialog extends Dialog{
    public interface CallbackDialog{
        void allowLocationPermission();
    }

    private CallbackDialog mCallbackDialog;
    private Context mContext;

    private AppCompatButton btnRequest, btnAskLater;

    public RequestLocationPermissionDialog(@NonNull Context context, CallbackDialog mCallbackDialog) {
        super(context);
        this.mCallbackDialog = mCallbackDialog;
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before initView calls setContentView, which Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView();
    }

    public void initView(){
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_request_location_permission);

        btnRequest  =  findViewById(R.id.btnRequest);
        btnAskLater = findViewById(R.id.btnAskLater);

        btnRequest.setOnClickListener(v->{
            // The callback runs before dismiss, so the caller acts while the dialog is still
            // showing.
            this.mCallbackDialog.allowLocationPermission();
            dismiss();
        });

        btnAskLater.setOnClickListener(v->{
            dismiss();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The window is sized here, after it exists, so the dialog fills the screen. The
        // transparent background leaves the visuals to the layout.
        if(getWindow() != null){
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

    }
}
