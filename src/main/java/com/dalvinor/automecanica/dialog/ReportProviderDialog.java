/*
 * Lets the user write a report about one service provider, showing the provider's name and photo,
 * and sends the text with the provider id through the service client's sendReport. While the
 * request runs, a SweetAlert progress dialog is shown. Success shows a short toast and closes this
 * dialog. Failure closes the progress dialog and opens an error alert whose text depends on the
 * exception type. showProgressDialog creates the progress dialog that hideProgressDialog later
 * dismisses, so hide relies on a prior show.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.ReportRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class ReportProviderDialog extends Dialog{

    /**
     * Given at construction; its name, picture and id are read when the view is built and when the
     * report is sent.
     */
    private ServiceProvider serviceProvider;

    private Context mContext;
    private ImageView mPhoto;
    private EditText mReportMessage;
    private TextView mReportDescription;
    private SweetAlertDialog mSweetAlertDialog;

    public ReportProviderDialog(@NonNull Context context, ServiceProvider serviceProvider ) {
        super(context);
        this.mContext = context;
        this.serviceProvider = serviceProvider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, which runs inside initView. The
        // transparent background lets the layout supply the dialog's look.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        initView();
    }

    private void initView(){
        setContentView(R.layout.dialog_report_provider);

        mPhoto               = findViewById(R.id.mPhoto);
        mReportMessage       = findViewById(R.id.mReportMessage);
        mReportDescription   = findViewById(R.id.mReportDescription);

        // The provider name is placed on a second line under the fixed prompt text.
        mReportDescription.setText("Envíanos tu reporte sobre\n"+serviceProvider.getName());
        // A null or empty picture URL uses the placeholder image directly. Otherwise Glide loads
        // the URL without animation and shows the placeholder while loading.
        if(serviceProvider.getPicture() != null && !serviceProvider.getPicture().isEmpty()) {
            Glide.with(mContext)
                    .load(serviceProvider.getPicture())
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_provider)
                    .into(mPhoto);
        }else{
            mPhoto.setImageResource(R.drawable.placeholder_provider);
        }
        findViewById(R.id.mCancel).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.mSubmit).setOnClickListener(v->{
            onSubmit();
        });

    }

    public void onSubmit(){
        // Only a fully empty message is rejected, and silently. The text is not trimmed, so
        // whitespace-only input is sent.
        if(mReportMessage.getText().toString().isEmpty()){
            return;
        }
        showProgressDialog();

        // The request is built from the provider id and the raw message text, run on a new thread
        // and observed on the main thread for the UI callbacks.
        EquineServices.getServiceClient().sendReport(new ReportRequest(serviceProvider.getId(),mReportMessage.getText().toString()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            onSuccess(response);
                        },
                        throwable -> {
                            onError(throwable);
                        }
                );
    }

    /**
     * The response body is not read; any success counts as sent.
     */
    private void onSuccess(JSONObject result){
        hideProgressDialog();
        Toast.makeText(mContext,"Enviado", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private void onError(Throwable throwable){
        hideProgressDialog();

        // An HttpException shows the server error message parsed by EquineServices.attendError. An
        // IOException shows the no-connection string. Anything else shows the generic error. A
        // null throwable only hides the progress dialog.
        if (throwable != null) {
            if (throwable instanceof HttpException) {
                showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    public void showProgressDialog() {
        // A new progress dialog is created on each call and replaces the one held in the field.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    public void hideProgressDialog() {
        // Dismisses the most recent dialog created by showProgressDialog.
        mSweetAlertDialog.dismiss();
    }

    public void showErrorAlert(String text) {
        // A separate error alert is created on each call. It stays on screen even after this
        // dialog has closed.
        SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(mContext.getString(R.string.alert_title_error));
        pDialog.setContentText(text);
        pDialog.show();
    }
}
