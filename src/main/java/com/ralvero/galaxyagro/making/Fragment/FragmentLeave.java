/*
 * Presents a leave-application form, checks its input and posts it to the leave API. init wires
 * the views: both date fields start at today's date in dd-MM-yyyy, and the leave-type spinner
 * starts at position 1 and disabled. Taps on the date fields open selectDate, which bounds each
 * picker and, after a date is set, unlocks the spinner only for a single-day range that does not
 * end today. The submit handler copies the field texts into strFromDate, strToDate and strReason
 * before it calls insertLeaveDetails, which reads those fields, so that order is required. A
 * successful response shows a success dialog that pops this fragment off the back stack.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.DateTimeUtils;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLeave extends Fragment {


    EditText et_remark,etFromDate,etToDate,etReason;
    /**
     * Set from the two fields each time a picker date is chosen while both fields hold text.
     */
    Date toDate = null;
    Date fromDate = null;
    View rootview;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    Button btnSubmit;
    /**
     * The string fields are filled by the submit handler from the trimmed field texts and read
     * afterwards by insertLeaveDetails. userId comes from shared preferences in init.
     */
    String strFromDate,strToDate,strReason,userId;
    Spinner spLeaveType;
    ArrayAdapter<String> arrayAdapterLeaveType;
    private String status;
    /**
     * Holds the text of the spinner's current item; the request sends this text as leavetype, not
     * the position.
     */
    String strLeaveType ="";
    private String user_id;
    private ClassConnectionDetector cd;
    private ProgressDialog dialog;
    String remark;
    TableRow trLeaveType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.xml_leave, container, false);
        cd = new ClassConnectionDetector(getActivity());

        // A policy built with permitAll lifts every StrictMode thread check, and setThreadPolicy
        // applies it to the whole current thread, not only to this fragment.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // init looks views up in rootview, so it must run after the inflate above.
        init();
        return rootview;
    }

    private void init() {

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);

        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Add Leave");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header image toggles the navigation drawer held in a static field of
                // ActHome.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        spLeaveType = rootview.findViewById(R.id.spLeaveType);
        etFromDate = rootview.findViewById(R.id.etFromDate);
        etToDate = rootview.findViewById(R.id.etToDate);
        etReason = rootview.findViewById(R.id.etReason);
        btnSubmit = rootview.findViewById(R.id.btnSubmit);
        trLeaveType = rootview.findViewById(R.id.trLeaveType);


        // Falls back to an empty string when no user id is stored, and that value is still what
        // the request sends.
        userId  = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        // TYPE_NULL keeps the soft keyboard from editing the text, so the dates change only
        // through the pickers.
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        // Today's date in dd-MM-yyyy, the same pattern every parse in this class uses, so the
        // prefilled values parse back.
        String currentDate =  DateTimeUtils.getCurrentDate("dd-MM-yyyy");

        arrayAdapterLeaveType = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterLeaveType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterLeaveType.addAll(getResources().getStringArray(R.array.leave_types));
        spLeaveType.setAdapter(arrayAdapterLeaveType);

        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        etFromDate.setText(currentDate);
        etToDate.setText(currentDate);

        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // The from picker receives the current time as its bound.
                selectDate(etFromDate,c.getTimeInMillis(),"from");
            }
        });

        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The to picker is bounded by the from date, so it cannot open without one.
                if (!etFromDate.getText().toString().trim().isEmpty()) {


                    try {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                        Date date = format.parse(etFromDate.getText().toString());
                        selectDate(etToDate,date.getTime(),"to");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        spLeaveType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for user picks and for the programmatic setSelection calls, so strLeaveType
                // follows every change of position.
                strLeaveType = spLeaveType.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Preselects position 1, because position 0 is rejected at submit.
        if (arrayAdapterLeaveType.getCount() > 0) spLeaveType.setSelection(1);

        // The spinner starts locked because both dates begin as today, a range that selectDate
        // would also leave locked.
        setLeaveTypeEnable(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassGlobal.hideKeyboard(getActivity());
                strFromDate = etFromDate.getText().toString().trim();
                strToDate = etToDate.getText().toString().trim();
                strReason = etReason.getText().toString().trim();

                Date dateTo = null;
                Date dateFrom = null;

                // The empty-text checks below come before the comparison, so an empty field is
                // reported with a message rather than reaching compareTo.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    dateTo = simpleDateFormat.parse(strToDate);
                    dateFrom = simpleDateFormat.parse(strFromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (strFromDate.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter From Date.!", Toast.LENGTH_SHORT).show();
                } else if (strToDate.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter To Date.!", Toast.LENGTH_SHORT).show();
                } else if ( dateFrom.compareTo(dateTo) > 0) {
                    Toast.makeText(getActivity(), "From Date must be Less than To Date.!", Toast.LENGTH_SHORT).show();
                } else if (spLeaveType.getSelectedItemPosition() < 1) {
                    Toast.makeText(getActivity(), "Please Select Leave Type..!", Toast.LENGTH_SHORT).show();
                } else if (strReason.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Leave Reason..!", Toast.LENGTH_SHORT).show();
                    etReason.requestFocus();
                } else {
                    // Without a connection the click ends here with no message.
                    if (cd.isConnectingToInternet())
                        insertLeaveDetails();
                }
            }
        });
    }

    /*
    *
    * Insert Leave Info
    * */
    public void insertLeaveDetails() {
        ProgressDialog progressDialog = ClassGlobal.showProgressDialog(getActivity(), "Wait while loading..!");
        try {
            // Calculate leave days.
            int leaveDays = DateTimeUtils.getCountOfDays("dd-MM-yyyy", strFromDate, strToDate);

            // A one-day leave is sent as 0 days unless the leave type at position 1 is selected
            boolean isHalfDayLeave = spLeaveType.getSelectedItemPosition() == 1;

            // Only a count of exactly 1 is affected; a count of 3, for example, is sent as 3
            // whatever the type.
            if(leaveDays == 1 && !isHalfDayLeave) { leaveDays = 0; }

            // The map passed to addLeaveDetails holds only strings, so the day count is converted
            // with String.valueOf.
            HashMap<String, String> newLeaveHash = new HashMap<>();
            newLeaveHash.put("userId", userId);
            newLeaveHash.put("fromdate", strFromDate);
            newLeaveHash.put("todate", strToDate);
            newLeaveHash.put("leavetype", strLeaveType);
            newLeaveHash.put("reason", strReason);
            newLeaveHash.put("leaveDays", String.valueOf(leaveDays));

            // API CALL
            MyRetrofit.getRetrofitAPI()
                    .addLeaveDetails(newLeaveHash)
                    .enqueue(new Callback<BaseRetroResponse>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                            try {
                                // Dismissed before any branch, so the progress dialog closes on
                                // success and on a server-side failure alike.
                                progressDialog.dismiss();
                                // Success needs both a parsed body and a true status; a non-2xx
                                // reply gives a null body from Retrofit and falls to the else
                                // branch.
                                if(response.body() != null && response.body().getStatus()) {

                                    // Dialog of success result notify user
                                    ClassGlobal.showSuccessDialog(getActivity(), getString(R.string.msg_record_submitted), v -> {
                                        // Runs from the success dialog's callback, so the form
                                        // stays visible until the user responds, then popping the
                                        // back stack returns to the previous screen.
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    });
                                } else {
                                    // Failure Cases
                                    String message = "Something Went Wrong..!";
                                    // The server message replaces the default text only when it is
                                    // non-null and non-empty.
                                    if(response.body() != null && (response.body().getMessage() != null && !response.body().getMessage().isEmpty()))
                                        message = response.body().getMessage();

                                    ClassGlobal.showErrorDialog(getActivity(), message, null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while reading the response shows the generic error
                                // message.
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            // Network or conversion failures land here, with no response to read.
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                        }
                    });
        } catch (Exception exe) {
            // Failure Cases
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
        }
    }

    // Shows the date picker for the given field
    public void selectDate(final EditText etDate,final long timeMilis,String selectedFor) {

        // The picker opens on the date already in the field being edited, or on the current date
        // when that text does not parse, since getDateFromString then returns null.
        Calendar calendar = Calendar.getInstance();
        Date dateFromString = getDateFromString((selectedFor.equals("to") ? etToDate : etFromDate).getText().toString().trim());
        if (dateFromString != null)
            calendar.setTime(dateFromString);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                datePicker.setMinDate(timeMilis);
                // The chosen date is written back in dd-MM-yyyy, the pattern the rest of the class
                // parses.
                etDate.setText(sdf.format(calendar.getTime()));
                try
                {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

                    // The spinner state is recalculated only when both fields hold text.
                    if (!etToDate.getText().toString().equals("") && !etFromDate.getText().toString().equals("")) {
                        toDate = format.parse(etToDate.getText().toString());
                        fromDate = format.parse(etFromDate.getText().toString());

                        // Both dates parse to midnight, so the difference is whole days, give or
                        // take a clock change's hour, which rounding absorbs. The same day gives 0
                        // and the next day gives 1.
                        long difference = toDate.getTime() - fromDate.getTime();
                        int days = (int) Math.round(difference / (double) (1000 * 60 * 60 * 24));
                        // Leave type is selectable only for a single-day leave whose to date is not today
                        boolean enableLeaveType = days < 1 && !DateTimeUtils.getCurrentDate("dd-MM-yyyy").equals(etToDate.getText().toString());

                        // For example, from and to dates both on a future day D give days 0, so
                        // the spinner unlocks; a to date of D+1 gives days 1, and a to date of
                        // today locks it even at days 0.
                        if(enableLeaveType) setLeaveTypeEnable(true);
                        else {
                            // Resetting to position 1 before locking leaves a locked spinner on
                            // that type.
                            spLeaveType.setSelection(1);
                            setLeaveTypeEnable(false);
                        }
                    }

                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The to picker allows the from date through four days after it, five days in all; a from
        // date of day D allows D to D+4.
        if (selectedFor.equals("to")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
                Date date = format.parse(etFromDate.getText().toString());
                Calendar scheduledDatePlus5 = Calendar.getInstance();
                scheduledDatePlus5.setTimeInMillis(date.getTime());
                scheduledDatePlus5.add(Calendar.DATE, 4);

                // For the to picker, timeMilis is the from date at midnight, parsed by the caller.
                datePickerDialog.getDatePicker().setMinDate(timeMilis);
                datePickerDialog.getDatePicker().setMaxDate(scheduledDatePlus5.getTimeInMillis());
                datePickerDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else {
            try {
                Calendar now = Calendar.getInstance();
                // The from picker cannot go before today.
                datePickerDialog.getDatePicker().setMinDate(now.getTimeInMillis());
                datePickerDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     *
     * Convert string into date format (dd-MM-yyyy)
     * */
    private Date getDateFromString(String strDate) {
        // Returns null instead of throwing when the text does not match dd-MM-yyyy, and selectDate
        // checks for that.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date convDate = null;

        try {
            convDate = format.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convDate;
    }

    private void setLeaveTypeEnable(boolean enable) {
        // The row background also changes: an edit-text border when the spinner is selectable, a
        // plain background when it is locked.
        spLeaveType.setEnabled(enable);
        trLeaveType.setBackgroundResource(enable ? R.drawable.border_edittext : R.drawable.background_color);
    }
}
