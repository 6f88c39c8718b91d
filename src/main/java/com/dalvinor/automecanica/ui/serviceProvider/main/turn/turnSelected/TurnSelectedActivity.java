/*
 * Shows one appointment screen in one of two modes, chosen by intent extras. In creation mode it
 * fills date and time from picker dialogs, and text watchers enable the confirm button only when
 * every required field is non-empty. The confirm click checks the fields again and passes a new
 * Turn to the presenter. In display mode it shows the parcelled Turn read-only and wires the
 * buttons to accept, reject, cancel or reschedule, either by opening dialogs or by calling the
 * presenter; the edited flag with newDate and newHour turns the accept/reject pair into
 * confirm/undo for a reschedule. The presenter is created at the start of onCreate and released in
 * onDestroy, and redirectToScheduler closes the screen with RESULT_OK.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.dialog.CancelTurnDialog;
import com.dalvinor.automecanica.dialog.EditTurnDialog;
import com.dalvinor.automecanica.dialog.RejectTurnDialog;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.utils.Util;

import java.util.Calendar;
import java.util.Locale;

public class TurnSelectedActivity extends BaseActivity implements TurnSelectedContract.View{
    /**
     * Intent extra keys. TURN carries a parcelable Turn. NEW_TURN, ACCEPT_REJECT_TURN and
     * CONFIRM_TURN only matter as non-null strings, while SHOW_OTHER_STATUS_USER is read as a
     * boolean that defaults to false.
     */
    public static final String TURN = "TURN";
    public static final String ACCEPT_REJECT_TURN = "ACCEPT_REJECT_TURN";
    public static final String CONFIRM_TURN = "CONFIRM_TURN";
    public static final String SHOW_OTHER_STATUS_USER = "SHOW_OTHER_STATUS_USER";
    public static final String NEW_TURN = "NEW_TURN";

    private Toolbar mToolbarTurnSelecterd;
    private TurnSelectedPresenter mPresenter;

    TextView  mTextViewDate, mTextViewTime;
    private EditText mEditTextMail;
    /**
     * Date string sent to the presenter in creation mode. Only showDateOnTextView sets it, in
     * year-month-day form with a one-based month and no zero padding.
     */
    private String mDate;
    private TextView mTextViewTitle;

    private EditText mEditTextClient;
    private Button mButtonEditTurn;
    private EditText mEditTextVehicle;
    Button mButtonRejectTurn , mButtonAcceptTurn;
    private Button mButtonCancelTurn , mButtonConfirmTurn;
    private LinearLayout mLinearLayoutPhone, mLinearLayoutMail;
    private EditText mEditTextDescription, mEditTextNumberPhone;
    private LinearLayout mLinearLayoutTurnSelected;
    private LinearLayout llReason;
    private TextView tvReason;
    private EditText etReason;
    /**
     * Reschedule state for the accept/reject mode. edited switches what both buttons do, and
     * newDate and newHour hold the values picked in EditTurnDialog until they are confirmed or
     * reverted.
     */
    Boolean edited = false;
    String newDate = "";
    String newHour = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_selected);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The presenter is created before any view lookup, so it is in place before any listener
        // that calls it can be wired.
        startPresenter();
        mToolbarTurnSelecterd = findViewById(R.id.toolBarSelectedTurn);
        setSupportActionBar(mToolbarTurnSelecterd);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextViewDate = findViewById(R.id.textViewDate);
        mTextViewTime = findViewById(R.id.textViewTime);
        mEditTextMail = findViewById(R.id.editTextMail);
        mTextViewTitle = findViewById(R.id.textViewTitle);
        mEditTextClient = findViewById(R.id.editTextNameClient);
        mButtonEditTurn = findViewById(R.id.buttonEditTurn);
        mEditTextVehicle = findViewById(R.id.editTextModel);
        mButtonRejectTurn = findViewById(R.id.buttonRejectTurn);
        mButtonAcceptTurn = findViewById(R.id.buttonAcceptTurn);
        mButtonCancelTurn = findViewById(R.id.buttonCancelTurn);
        mButtonConfirmTurn = findViewById(R.id.buttonConfirmTurn);
        mLinearLayoutPhone = findViewById(R.id.containerPhone);
        mLinearLayoutMail = findViewById(R.id.containerEmail);
        mEditTextDescription = findViewById(R.id.editTextDescription);
        mEditTextNumberPhone = findViewById(R.id.editTextNumberPhone);
        mLinearLayoutTurnSelected = findViewById(R.id.linearLayoutTurnSelected);
        llReason = findViewById(R.id.llReason);
        tvReason = findViewById(R.id.tvReason);
        etReason = findViewById(R.id.etReason);

        // The mode is picked in this order: NEW_TURN opens a blank creation form; otherwise the
        // Turn from TURN is shown, and ACCEPT_REJECT_TURN, CONFIRM_TURN and SHOW_OTHER_STATUS_USER
        // are checked in turn, with a final fallback branch.
        if (getIntent().getStringExtra(NEW_TURN) != null) {
            mTextViewTitle.setText("Nuevo Turno");

            mLinearLayoutTurnSelected.setVisibility(View.INVISIBLE);
            mButtonConfirmTurn.setVisibility(View.VISIBLE);
            
            // The watchers are attached before the fields are cleared below, so each setText("")
            // fires verifyFields, and the confirm button starts gray and disabled.
            addTextListener();
            
            mTextViewDate.setText("");
            mTextViewTime.setText("");
            mEditTextClient.setText("");
            mEditTextVehicle.setText("");
            mEditTextDescription.setText("");
            
            mTextViewDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth)
                            -> showDateOnTextView(view.getYear(),view.getMonth(),view.getDayOfMonth());
                    Calendar today = Calendar.getInstance();
                    int year = today.get(Calendar.YEAR);
                    int monthOfYear = today.get(Calendar.MONTH);
                    int dayOfMonth = today.get(Calendar.DATE);
                    DatePickerDialog dialog = new DatePickerDialog(TurnSelectedActivity.this,
                            listener,year,monthOfYear,dayOfMonth);
                    dialog.setTitle("");
                    // Taking one second off the current time keeps today selectable while blocking
                    // earlier days.
                    dialog.getDatePicker().setMinDate((System.currentTimeMillis()-1000));
                    dialog.show();
                }
            });

            // The picker opens at the current time in 24-hour mode.
            mTextViewTime.setOnClickListener(v -> {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(TurnSelectedActivity.this,
                        (timePicker, selectedHour, selectedMinute) -> {
            // Both parts are zero-padded with a fixed locale, so 9 hours and 5 minutes becomes
            // "09:05".
            mTextViewTime.setText(String.format(Locale.ENGLISH,"%02d",selectedHour) + ":" +
            String.format(Locale.ENGLISH,"%02d",selectedMinute));
        }, hour, minute, true);
        mTimePicker.show();
            });

            // The action row stays hidden for the whole creation form; only the confirm button is
            // used.
            mLinearLayoutTurnSelected.setVisibility(View.GONE);

            mButtonConfirmTurn.setOnClickListener(v -> {
                Turn turn = new Turn();

                // The shown date text is checked, but mDate is what gets sent; both are only set
                // together in showDateOnTextView.
                if (mTextViewDate.getText().toString().isEmpty()){
                    showErrorAlert("Seleccione una fecha");
                    return;
                }
                turn.setDate(mDate);

                if (mTextViewTime.getText().toString().isEmpty()){
                    showErrorAlert("Seleccione una hora");
                    return;
                }
                turn.setHour(mTextViewTime.getText().toString());

                if (mEditTextClient.getText().toString().isEmpty()){
                    showErrorAlert("Ingrese un cliente");
                    return;
                }
                turn.setUserName(mEditTextClient.getText().toString());

                if (mEditTextNumberPhone.getText().toString().isEmpty()){
                    showErrorAlert("Ingrese un número de teléfono");
                    return;
                }

                if (mEditTextVehicle.getText().toString().isEmpty()){
                    showErrorAlert("Ingrese un vehículo");
                    return;
                }

                turn.setUserVehicle(mEditTextVehicle.getText().toString());

                if (mEditTextDescription.getText().toString().isEmpty()){
                    showErrorAlert("Ingrese una descripción");
                    return;
                }

                turn.setNote( mEditTextDescription.getText().toString());

                turn.setUserPhone(mEditTextNumberPhone.getText().toString());
                // Email is not required here or in verifyFields, so it is sent even when empty.
                turn.setUserEmail(mEditTextMail.getText().toString());
                mPresenter.addTurn(turn);
            });
        } else {
            mTextViewTitle.setText(getString(R.string.resumen_request));

            mLinearLayoutTurnSelected.setVisibility(View.VISIBLE);
            mButtonConfirmTurn.setVisibility(View.INVISIBLE);

            //--Data---------------------
            final Turn turn = getIntent().getParcelableExtra(TURN);
            if (turn != null){
                mTextViewDate.setText(Util.formatDate(turn.getDate()));
                // Missing values show "-" in place of a blank field.
                mTextViewTime.setText((turn.getHour() == null ? "-" : turn.getHour()));
                mEditTextClient.setText((turn.getUser() == null ? "-" : turn.getUser()));
                mEditTextVehicle.setText((turn.getVehicle() == null ? "-" : turn.getVehicle()));
                // Like the fields above, the note is null-checked. A null or empty note becomes a
                // single space.
                mEditTextDescription.setText((turn.getNote() != null && turn.getNote().length() > 0 ? turn.getNote(): " "));
                // The phone row, like the email row below, is hidden when the value is null or
                // empty, so no blank contact line appears.
                if (turn.getUserPhone() != null){
                    if (!turn.getUserPhone().isEmpty()){
                        mEditTextNumberPhone.setText(turn.getUserPhone());
                    }else {
                        mLinearLayoutPhone.setVisibility(View.GONE);
                    }
                }else {
                    mLinearLayoutPhone.setVisibility(View.GONE);
                }
                if (turn.getUserEmail() != null){
                    if (!turn.getUserEmail().isEmpty()){
                        mEditTextMail.setText(turn.getUserEmail());
                    }else {
                        mLinearLayoutMail.setVisibility(View.GONE);
                    }
                }else{
                    mLinearLayoutMail.setVisibility(View.GONE);
                }
                //--Accept or reject turn---------------------
                if (getIntent().getStringExtra(ACCEPT_REJECT_TURN) != null){
                    mButtonEditTurn.setOnClickListener( view -> {
                        EditTurnDialog dialog = new EditTurnDialog();
                        // The dialog gets the pending values, so reopening it shows the reschedule
                        // chosen before.
                        dialog.setmNewDate(newDate);
                        dialog.setmNewHour(newHour);
                        dialog.setOnClick(new EditTurnDialog.OnClick() {
                            @Override
                            public void onClickEdit(String date, String hour) {
                                edited = true;
                                newDate = date;
                                newHour = hour;
                                // Each label changes only when the dialog returns a non-empty
                                // value, so picking only a new hour keeps the shown date.
                                if (!newDate.isEmpty()){
                                    // The returned date is parsed as year-month-day: "2024-03-07"
                                    // splits into ["2024","03","07"], and month 3 becomes
                                    // month-name index 2, giving "07 de <name> del 2024".
                                    String[] dateParse = newDate.split("-");
                                    mTextViewDate.setText(dateParse[2] + " de " + Util.getMonthName(Integer.parseInt(dateParse[1]) - 1) + " del " + dateParse[0]);
                                }
                                if (!newHour.isEmpty()){
                                    mTextViewTime.setText(newHour);
                                }
                                // While an edit is pending, reject means undo and accept means
                                // confirm the new time.
                                mButtonRejectTurn.setText("Cancelar");
                                mButtonAcceptTurn.setText("Confirmar nueva fecha");
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "Edit Turn Dialog");
                    });

                    mButtonRejectTurn.setOnClickListener(view -> {
                        // Without a pending edit this opens the rejection dialog. With one, it
                        // puts back the intent's date and hour, clears newDate and newHour, and
                        // restores the button labels, so the next accept calls acceptTurn again.
                        if (!edited){
                            RejectTurnDialog dialog = new RejectTurnDialog();
                            dialog.setTurnId(turn.getId());
                            dialog.show(getSupportFragmentManager(), null);
                        }else {
                            edited = false;
                            mButtonRejectTurn.setText(getString(R.string.button_reject_turn));
                            mButtonAcceptTurn.setText(getString(R.string.button_accept_turn));
                            newDate = "";
                            newHour = "";
                            mTextViewDate.setText(Util.formatDate(turn.getDate()));
                            mTextViewTime.setText(turn.getHour());
                        }
                    });

                    mButtonAcceptTurn.setOnClickListener( view -> {
                        if (edited){
                            // Hour goes before date, matching the contract's editTimeTurn
                            // parameter order.
                            mPresenter.editTimeTurn(turn.getId(), newHour, newDate );
                        }else {
                            mPresenter.acceptTurn(turn.getId());
                        }
                    });
                    //--Confirm for serviceProvider---------------------
                }else if (getIntent().getStringExtra(CONFIRM_TURN) != null){
                    mLinearLayoutTurnSelected.setVisibility(View.VISIBLE);

                    mButtonEditTurn.setVisibility(View.GONE);
                    // getDrawable(int) exists from API 21, so older devices keep the button's
                    // default background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mButtonRejectTurn.setBackground(getDrawable(R.drawable.bg_stroke_red_rounded_corners));
                    }
                    mButtonRejectTurn.setText("Cancelar Turno");

                    // In this mode the reject button opens the cancel dialog, not the reject
                    // dialog.
                    mButtonRejectTurn.setOnClickListener(v -> {
                        CancelTurnDialog dialog = new CancelTurnDialog();
                        dialog.setTurnId(turn.getId());
                        dialog.show(getSupportFragmentManager(), null);
                    });

                    mButtonAcceptTurn.setText("Confirmar Turno");

                    mButtonAcceptTurn.setOnClickListener( view ->
                            mPresenter.acceptTurn(turn.getId()));
                } else if (getIntent().getBooleanExtra(SHOW_OTHER_STATUS_USER, false)){
                    mButtonConfirmTurn.setVisibility(View.GONE);
                    mLinearLayoutTurnSelected.setVisibility(View.GONE);
                    mButtonCancelTurn.setVisibility(View.GONE);

                    // The status is compared as an exact string; only "pending" shows the cancel
                    // button, which stays hidden for every other status.
                    if (turn.getStatus().equals("pending")){
                        mButtonCancelTurn.setVisibility(View.VISIBLE);
                        mButtonCancelTurn.setText("Cancelar Turno");
                        mButtonCancelTurn.setOnClickListener( v -> {
                            CancelTurnDialog dialog = new CancelTurnDialog();
                            dialog.setTurnId(turn.getId());
                            dialog.show(getSupportFragmentManager(), null);
                        });
                    }
                }
                else {
                    mButtonConfirmTurn.setVisibility(View.GONE);
                    mLinearLayoutTurnSelected.setVisibility(View.GONE);
                    mButtonCancelTurn.setVisibility(View.VISIBLE);
                    // In the fallback mode the visible cancel button opens the rejection dialog
                    // for this turn's id.
                    mButtonCancelTurn.setOnClickListener( view -> {
                        RejectTurnDialog dialog = new RejectTurnDialog();
                        dialog.setTurnId(turn.getId());
                        dialog.show(getSupportFragmentManager(), null);
                    });
                }
                // This check runs after every mode branch, so for a cancelled or rejected turn it
                // shows the reason block and hides the cancel button even if a branch above made
                // it visible.
                if (turn.getStatus().equals("cancelled") || turn.getStatus().equals("rejected")  ){
                    llReason.setVisibility(View.VISIBLE);
                    if (turn.getStatus().equals("cancelled")){
                        tvReason.setText(getString(R.string.turn_reason_cancel));
                    }else if(turn.getStatus().equals("rejected")){
                        tvReason.setText(getString(R.string.turn_reason_reject));
                    }
                    etReason.setText(turn.getCancelReason());
                    mButtonCancelTurn.setVisibility(View.GONE);
                }
            }
            // These fields are locked in display mode even when no Turn was passed; phone and
            // email stay editable.
            mEditTextClient.setEnabled(false);
            mEditTextVehicle.setEnabled(false);
            mEditTextDescription.setEnabled(false);
            etReason.setEnabled(false);
        }
    }


    private void addTextListener() {
        mTextViewDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyFields();
            }
        });
        
        mTextViewTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyFields();
            }
        });

        mEditTextClient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyFields();
            }
        });

        
        mEditTextNumberPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyFields(); 
            }
        });

        mEditTextVehicle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyFields();
            }
        });

        mEditTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyFields(); 
            }
        });
        
    }

    /**
     * The button is reset to gray and disabled first, and only turns red and enabled after all six
     * checks pass. Any single empty field, such as the phone, keeps it disabled.
     */
    private void verifyFields() {
        mButtonConfirmTurn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rectangle_rounded_gray));
        mButtonConfirmTurn.setEnabled(false);
        
        if (mTextViewDate.getText().toString().isEmpty()){
            return;
        }

        if (mTextViewTime.getText().toString().isEmpty()){
            return;
        }

        if (mEditTextClient.getText().toString().isEmpty()){
            return;
        }
        if (mEditTextNumberPhone.getText().toString().isEmpty()){
            return;
        }
        if (mEditTextVehicle.getText().toString().isEmpty()){
            return;
        }
        if (mEditTextDescription.getText().toString().isEmpty()){
            return;
        }

        mButtonConfirmTurn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_rectangle_rounded_red));
        mButtonConfirmTurn.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back. True is returned for every item, so no item is
        // passed on for further handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Month arrives zero-based: year 2024, month 0, day 5 stores "2024-1-5" for the server, and
     * the label uses month name index 0.
     */
    final void showDateOnTextView(int year, int month, int day){
        mDate = year +"-"+ (month + 1) +"-"+ day;
        mTextViewDate.setText(day + " de " +Util.getMonthName(month)+ " del " + year);
    } 



    @Override
    public void startPresenter() {
        // The presenter gets the activity both at construction and through startView.
        mPresenter = new TurnSelectedPresenter(this);
        mPresenter.startView(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showLoading(Boolean show) {

    }

    @Override
    public void redirectToScheduler() {
        // RESULT_OK tells the launching screen that the turn action went through before this
        // screen closes.
        setResult(RESULT_OK);
        finish();
    }
}
