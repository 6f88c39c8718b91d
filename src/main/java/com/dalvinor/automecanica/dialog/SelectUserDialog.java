/*
 * Shows a caller-supplied description with two choices, user or provider. Each tap passes this
 * dialog and the matching EquineServices.UserType constant to the callback. The dialog never
 * dismisses itself from these taps, so closing it is left to the callback. Dismissing with back or
 * outside taps keeps the platform defaults, since cancelability is not changed here.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.remote.EquineServices;

public class SelectUserDialog extends Dialog {

    private Context mContext;
    private CallbackDialog mCallbackDialog;
    private String sDescription;

    public interface CallbackDialog{
        /**
         * The dialog instance is passed so the receiver can dismiss it after handling the choice.
         */
        void onUserTypeSelected(Dialog dialog, int typeSelected);
    }

    public SelectUserDialog(@NonNull Context context, String description, CallbackDialog callbackDialog) {
        super(context);
        this.mContext = context;
        this.mCallbackDialog = callbackDialog;
        this.sDescription = description;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before initView sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initView();
    }

    private void initView(){
        setContentView(R.layout.dialog_select_user);
        TextView mDescription = findViewById(R.id.mDescription);
        mDescription.setText(sDescription);

        findViewById(R.id.mOptionUser).setOnClickListener(v->{
            // Tapping an option repeatedly calls the callback once per tap, because the dialog
            // stays open.
            mCallbackDialog.onUserTypeSelected(this,EquineServices.UserType.USER);
        });
        
        findViewById(R.id.mOptionProvider).setOnClickListener(v->{
            mCallbackDialog.onUserTypeSelected(this,EquineServices.UserType.PROVIDER);
        });
    }
}
