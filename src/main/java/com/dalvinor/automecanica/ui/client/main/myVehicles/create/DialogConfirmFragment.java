/*
 * A confirmation dialog with a message, an optional icon and cancel and confirm buttons, each
 * reporting to a DialogConfirmInterface. One of the init overloads must be called before the
 * dialog is created, because onCreateDialog reads the callback, title and button text set there;
 * recreated by the system without them, the dialog closes.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.create;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;

public class DialogConfirmFragment extends DialogFragment {

    private DialogConfirmInterface dialogConfirm;
    private String title;
    /**
     * When set, the spannable title takes precedence over the plain one in onCreateDialog.
     */
    private Spannable titleSpannable;
    private String textButton;
    TextView mCancel, mConfirm, mTitle;
    private ImageView iconDialog;
    private Integer drawableId;

    public void setDrawableId(Integer drawableId) {
        this.drawableId = drawableId;
    }

    /**
     * The empty default keeps textButton.isEmpty from failing when the spannable init, which never
     * sets button text, is used.
     */
    public DialogConfirmFragment() {
        this.textButton = "";
        this.titleSpannable = null;
    }

    public void init(DialogConfirmInterface dialogConfirm, String title, String textButton) {
        this.dialogConfirm = dialogConfirm;
        this.title = title;
        this.textButton = textButton;
    }

    /**
     * Sets no button text, so the layout's own confirm label stays.
     */
    public void init(DialogConfirmInterface dialogConfirm, Spannable title) {
        this.dialogConfirm = dialogConfirm;
        this.titleSpannable = title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialogConfirm == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.fragment_confirm_dialog, null, false);
        builder.setView(viewDialog);
        mCancel = (TextView) viewDialog.findViewById(R.id.buttonCancel);
        mConfirm = (TextView) viewDialog.findViewById(R.id.buttonRedeem);
        mTitle = (TextView) viewDialog.findViewById(R.id.textViewMessage);
        // The icon is loaded only if setDrawableId was called before creation; the same resource
        // also serves as its placeholder.
        mTitle.setText(titleSpannable != null ? titleSpannable : title);
        if (drawableId != null) {
            iconDialog = (ImageView) viewDialog.findViewById(R.id.imageViewIconDialog);
            Glide.with(getActivity())
                    .load(drawableId)
                    .placeholder(drawableId)
                    .into(iconDialog);
        }
        // An empty text keeps the layout's default confirm label.
        if (!textButton.isEmpty()) {
            mConfirm.setText(textButton);
        }
        mCancel.setOnClickListener(view -> dialogConfirm.onCancelDialog());
        mConfirm.setOnClickListener(view -> dialogConfirm.onAcceptDialog());
        return builder.create();
    }

    /**
     * Makes the window background transparent so only the inflated layout's own background shows.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fixes the width to the dialog_width dimension while keeping the window's current height;
        // this runs in onResume because the dialog window exists by then.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Works only after onCreateDialog has run, since mConfirm is null before that.
     */
    public void setTextButtonAccept(String text) {
        mConfirm.setText(text);
    }

    /**
     * The buttons are plain views with custom listeners, so neither dismisses the dialog by
     * itself; the implementer decides what happens.
     */
    public interface DialogConfirmInterface {
        void onAcceptDialog();
        void onCancelDialog();
    }

}
