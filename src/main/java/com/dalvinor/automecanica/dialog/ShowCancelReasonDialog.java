/*
 * Shows a cancel reason in a centered, full-width dialog with a close button. The reason comes
 * from setReason before the fragment is shown. It is also written to the instance state under
 * KEY_REASON, and onViewCreated reads it back when the field is null after recreation, so the text
 * survives configuration changes.
 */
package com.dalvinor.automecanica.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalvinor.automecanica.R;

public class ShowCancelReasonDialog extends DialogFragment {

    private TextView mTextViewReason;
    private Button mClose;

    private String mReason;

    /**
     * Bundle key used both to save and to restore the reason.
     */
    private static final String KEY_REASON = "reason";

    public ShowCancelReasonDialog() {
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_show_cancel_reason, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // These window settings run in onStart, once the dialog window exists: a transparent
        // background, full width with content height, and centered gravity.
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewReason = view.findViewById(R.id.mReason);
        mClose          = view.findViewById(R.id.mClose);

        // The bundle is read only when the field is empty. After recreation the setter's value is
        // lost, so the saved string is used instead. A reason that is null in both places leaves
        // the text view empty.
        if (mReason == null && savedInstanceState != null) {
            mReason = savedInstanceState.getString(KEY_REASON);
        }
        mTextViewReason.setText(mReason);

        mClose.setOnClickListener(v->{
            dismiss();
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The reason is saved even when null, in which case nothing is restored.
        outState.putString(KEY_REASON, mReason);
    }
}
