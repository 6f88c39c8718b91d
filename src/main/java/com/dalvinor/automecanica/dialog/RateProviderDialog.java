/*
 * Asks a client to rate a service provider with a star bar and sends the rating to the server. The
 * provider is given in the constructor and fills the prompt and photo when the dialog is created.
 * Submitting shows a progress dialog, sends the request off the main thread, and on the main
 * thread either closes the dialog or shows an error alert. Cancel closes it without sending
 * anything.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.RateRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class RateProviderDialog extends Dialog {

    private Context mContext;

    private TextView mRateDescription;
    private ImageView mPhoto;
    private AppCompatRatingBar mRate;

    /**
     * Required from the constructor onward. initView reads its name and picture without a null
     * check.
     */
    private ServiceProvider serviceProvider;

    private SweetAlertDialog mSweetAlertDialog;

    public RateProviderDialog(@NonNull Context context, ServiceProvider serviceProvider) {
        super(context);
        mContext = context;
        this.serviceProvider = serviceProvider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_rate_provider);

        mPhoto = findViewById(R.id.mPhoto);
        mRateDescription = findViewById(R.id.mRateDescription);
        mRate = findViewById(R.id.mRate);

        // The provider name is placed on its own line after the question text.
        mRateDescription.setText("¿Cómo valorarías el servicio de\n" + serviceProvider.getName() + "?");

        // The placeholder shows while the picture loads, and also when there is no picture URL at
        // all.
        if (serviceProvider.getPicture() != null && !serviceProvider.getPicture().isEmpty())
            Glide.with(mContext)
                    .load(serviceProvider.getPicture())
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_provider)
                    .into(mPhoto);
        else
            mPhoto.setImageResource(R.drawable.placeholder_provider);

        findViewById(R.id.mCancel).setOnClickListener(v -> dismiss());

        findViewById(R.id.mSubmit).setOnClickListener(v -> onSubmit());

    }

    /**
     * The float rating is sent as text. For example, 4.5 stars becomes "4.5" and 4 stars becomes
     * "4.0". The progress dialog goes up before the request so it covers the whole call.
     */
    public void onSubmit() {
        RateRequest rateRequest = new RateRequest(serviceProvider.getId(), mRate.getRating() + "");
        showProgressDialog();
        EquineServices.getServiceClient()
                .sendRate(rateRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError);

    }

    /**
     * The rating dialog closes only on success, after the progress dialog is hidden.
     */
    private void onSuccess(JSONObject response) {
        hideProgressDialog();
        Toast.makeText(mContext, "Enviado", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * HTTP errors show the message that attendError extracts from the response. I/O failures show
     * the internet error string. Any other error shows the generic text. The rating dialog stays
     * open so the user can submit again.
     */
    private void onError(Throwable t) {
        hideProgressDialog();
        if (t != null) {
            String error = mContext.getString(R.string.error_generic);
            if (t instanceof HttpException) {
                showErrorAlert(EquineServices.attendError((HttpException) t).getError());
            } else if (t instanceof IOException) {
                error = mContext.getString(R.string.error_internet);
                showErrorAlert(error);
            } else {
                showErrorAlert(error);
            }
        }
    }

    /**
     * Each call replaces the field, so hideProgressDialog closes only the most recent progress
     * dialog.
     */
    public void showProgressDialog() {
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    public void hideProgressDialog() {
        // Dismisses the progress dialog. Each submit creates a new progress dialog.
        mSweetAlertDialog.dismiss();
    }

    /**
     * Each alert is a new, separate dialog shown over this one, and it is not kept in a field.
     */
    public void showErrorAlert(String error) {
        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(mContext.getString(R.string.alert_title_error));
        dialog.setContentText(error);
        dialog.show();
    }
}
