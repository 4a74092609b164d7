/*
 * Shows a list of schemes fetched from a server for a chosen year, month and state. onCreateView
 * inflates the layout and calls init. init wires the header drawer toggle and fills the state
 * choice from the user's saved states. It also fills month and year spinners with today's values
 * selected, then requests schemes once if a connection is available. The spinner listeners only
 * store choices in fields, which getSchemes reads when the search icon is tapped; results go to
 * the list field and are shown through the inner SchemeAdapter, which loads each scheme image with
 * Picasso.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.ModelState;
import com.ralvero.galaxyagro.model.Schemes;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentScheme extends Fragment {

    ImageView ivFragmentHeader,imgSearch;
    TextView tvHeaderText,textStateName;

    View rootView;
    SchemeAdapter schemeAdapter;
    RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter built in init. getSchemes clears this object before
     * swapping in the server's list, which is how an empty or failed search empties rows already
     * shown.
     */
    ArrayList<Schemes> schemeArrayList=new ArrayList<Schemes>();

    ClassConnectionDetector cd;

    Spinner spYear, spMonth,spStateList;
    /**
     * monthPosition is zero-based like Calendar.MONTH and is sent plus one. defaultSelectedYearPos
     * is the index of the current year in yearsArraylist.
     */
    int defaultSelectedYearPos, monthPosition;

    /**
     * Holds the year as the spinner's text and is sent unchanged as the year parameter.
     */
    String strSelectedYear;
    ArrayAdapter<String> yearsArrayAdapter;
    ArrayList<String> yearsArraylist = new ArrayList<String>();


    ArrayAdapter<String> monthsArrayAdapter;
    ArrayList<String> monthsArray = new ArrayList<String>();

    ArrayAdapter<ModelState> statesArrayAdapter;
    /**
     * Filled only when the user's assigned states are found in shared preferences.
     */
    private List<ModelState> stateList;
    ArrayList<String> stateArraylist = new ArrayList<String>();


    /**
     * Sent as the state parameter. It keeps this single-space value when no assigned state is
     * stored.
     */
    String strStateID=" ";

    public FragmentScheme() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_schemes, container, false);

        // Created before init because init ends by checking connectivity for the first load.
        cd = new ClassConnectionDetector(getActivity());
        init();
        return rootView;
    }

    private void init() {

        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Schemes");
        // Toggles the left drawer that ActHome exposes as a static field, so this header works
        // only while that field holds the activity's drawer.
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Built on the same list object as the field but not attached yet. The recycler view gets
        // a layout manager and adapter only after the first non-empty response.
        schemeAdapter = new SchemeAdapter(schemeArrayList, getActivity());
        recyclerView = rootView.findViewById(R.id.recyclerView);

        spYear = rootView.findViewById(R.id.spYear);
        spMonth = rootView.findViewById(R.id.spMonth);
        imgSearch = rootView.findViewById(R.id.imgSearch);


        textStateName = rootView.findViewById(R.id.textStateName);
        spStateList = rootView.findViewById(R.id.spStateList);

        // The saved states are a JSON array string. It is parsed with JSONArray first, then mapped
        // to ModelState objects by Gson using the list type from the TypeToken.
        SharedPreferences prefs = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        String assignedState = prefs.getString("userAssignedState", null);
        if (assignedState != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ModelState>>() {
            }.getType();

            try {
                JSONArray array = new JSONArray(assignedState);


                stateList = gson.fromJson(array.toString(), type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With exactly one state there is nothing to choose, so its name is shown as text, the
            // spinner is hidden and its id is used directly.
            if (stateList.size() == 1) {
                textStateName.setVisibility(View.VISIBLE);
                spStateList.setVisibility(View.GONE);
                textStateName.setText(stateList.get(0).getFld_name());
                strStateID = stateList.get(0).getFld_state_id();
            } else if (stateList.size() > 1) {
                // Defaults to the first state so the first request has a state before the spinner
                // reports a selection. With no state at all the state views keep their layout
                // defaults and strStateID stays " ".
                strStateID = stateList.get(0).getFld_state_id();
                textStateName.setVisibility(View.GONE);
                spStateList.setVisibility(View.VISIBLE);
                // The ArrayAdapter shows each ModelState through its toString.
                statesArrayAdapter = new ArrayAdapter<ModelState>(getActivity(), R.layout.support_simple_spinner_dropdown_item, stateList);
                statesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spStateList.setAdapter(statesArrayAdapter);
            }


            // Only updates the stored state id. A new selection does not reload schemes until
            // search is tapped.
            spStateList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    final ModelState modelState = (ModelState) spStateList.getSelectedItem();
                    if (modelState != null) {
                        strStateID = modelState.getFld_state_id();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }


        // Both spinners get their selections here, before their listeners are attached below.
        // Their values are also written to fields directly, so the request at the end of init
        // already has a year and month.
        monthCalculations();
        yearCalculations();

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the spinner's text, not its position.
                strSelectedYear = spYear.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow monthsArray order, January first, so the index matches
                // Calendar.MONTH.
                monthPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Searching does nothing while offline.
                if (cd.isConnectingToInternet())
                    getSchemes();
            }
        });
        // The first load uses the default month, the current year and the first or only assigned
        // state.
        if (cd.isConnectingToInternet())
            getSchemes();
    }

    private void monthCalculations() {

        //Code to get current Month
        final int[] months = {
                Calendar.JANUARY, Calendar.FEBRUARY,
                Calendar.MARCH, Calendar.APRIL, Calendar.MAY,
                Calendar.JUNE, Calendar.JULY, Calendar.AUGUST,
                Calendar.SEPTEMBER, Calendar.OCTOBER, Calendar.NOVEMBER,
                Calendar.DECEMBER};

        final Calendar rightNow = Calendar.getInstance();
        // Zero-based: in March this is 2, which selects the third spinner entry.
        monthPosition = rightNow.get(Calendar.MONTH);
        for (int i = 0; i < 12; i++) {
            final Calendar calendarobj = Calendar.getInstance();
            // "MMMM" formats the full month name.
            final SimpleDateFormat monthDate = new SimpleDateFormat("MMMM");
            // Only the month changes, on its first day so that a short month does not roll over
            // into the next. The year stays today's, and the formatted name depends on the default
            // locale.
            calendarobj.set(Calendar.DAY_OF_MONTH, 1);
            calendarobj.set(Calendar.MONTH, months[i]);
            final String result = monthDate.format(calendarobj.getTime());
            monthsArray.add(result);
        }

        monthsArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, monthsArray);
        monthsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spMonth.setAdapter(monthsArrayAdapter);
        spMonth.setSelection(monthPosition);
    }

    private void yearCalculations() {

        //Code to get current year
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // For current year N the list runs from 2021 to N+1. That gives N-2019 entries, with the
        // current year at index N-2021.
        for (int year = 2021; year <= currentYear + 1; year++) {
            yearsArraylist.add(Integer.toString(year));
        }

        //Code to set Selection of current Year
        for (int i = 0; i < yearsArraylist.size(); i++) {
            // Years are unique, so at most one index matches.
            if (yearsArraylist.get(i).equals(String.valueOf(currentYear))) {
                defaultSelectedYearPos = i;
            }
        }

        //binding spinner with array
        yearsArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, yearsArraylist);
        yearsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spYear.setAdapter(yearsArrayAdapter);

        //seting spinner with current year selection
        spYear.setSelection(defaultSelectedYearPos);
        // Read back from the spinner so the year is set before its listener ever runs.
        strSelectedYear = spYear.getSelectedItem().toString();
    }


    public void getSchemes() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        // The dialog cannot be dismissed by the user. Every path below (response, failure,
        // exception) dismisses it; a reply that comes after the fragment has left its activity is
        // dropped.
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {

            Map<String, String> map = new HashMap<>();
            map.put("year", strSelectedYear);
            // Converts back to calendar numbering: position 2 (March) is sent as "3".
            map.put("month", String.valueOf((monthPosition + 1)));
            map.put("state", strStateID);




            // enqueue runs the request in the background. Retrofit on Android delivers the
            // callbacks on the main thread.
            Call<BaseRetroResponse<ArrayList<Schemes>>> call = MyRetrofit.getRetrofitAPI().getSchemes(map);

            call.enqueue(new Callback<BaseRetroResponse<ArrayList<Schemes>>>() {

                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Schemes>>> call1, Response<BaseRetroResponse<ArrayList<Schemes>>> response) {
                    // A reply after the fragment has left its activity is ignored, because
                    // getActivity and the views would no longer be usable. The dialog is then left
                    // undismissed.
                    if (!isAdded()) return;

                    progressDialog.dismiss();
                    try{
                    // Empties the list object the current adapter holds before the field may be
                    // pointed at the server's list.
                    schemeArrayList.clear();

                    if (response.body() != null && response.body().getStatus()) {
                            // The field now refers to the server's list. A null result makes
                            // size() throw, which the catch below turns into an error dialog.
                            schemeArrayList = response.body().getResult();

                            if (schemeArrayList.size() > 0) {

                                // Each non-empty result gets a fresh adapter and layout manager
                                // bound to the new list.
                                schemeAdapter = new SchemeAdapter(schemeArrayList, getActivity());
                                LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(gridLayoutManager);
                                recyclerView.setAdapter(schemeAdapter);
                                schemeAdapter.notifyDataSetChanged();
                            }
                            else {
                                // The current adapter still holds the list cleared above, so this
                                // empties the rows on screen before the warning.
                                schemeAdapter.notifyDataSetChanged();
                                ClassGlobal.showWarningDialog(getActivity(), "No scheme found.!", null);
                            }
                    }
                    else {
                        schemeAdapter.notifyDataSetChanged();
                        ClassGlobal.showWarningDialog(getActivity(), "No scheme found.!", null);
                    }
                }
                    catch (Exception e){
                        // Any exception while handling the response ends with the generic error
                        // dialog.
                        progressDialog.dismiss();
                        ClassGlobal.showErrorDialog(getActivity(),getString(R.string.error_message),null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Schemes>>> call1, Throwable t) {
                    if (!isAdded()) return;
                    // Network or conversion failure. No retry is made; the user can tap search
                    // again.
                    progressDialog.dismiss();
                    ClassGlobal.showErrorDialog(getActivity(),getString(R.string.error_message),null);
                }
            });

        } catch (Exception e) {
            // Covers exceptions raised while building or enqueuing the request, before any
            // callback runs.
            progressDialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(),getString(R.string.error_message),null);
        }
    }


    /**
     * Binds one row per scheme, showing its remark and an image loaded from the server.
     */
    public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.SchemeClass> {
        ArrayList<Schemes> schemeArrayList;
        Context context;

        public SchemeAdapter(ArrayList<Schemes> schemeArrayList, Context context) {
            this.schemeArrayList = schemeArrayList;
            this.context = context;
        }

        @Override
        public SchemeAdapter.SchemeClass onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_schemes, viewGroup, false);
            return new SchemeClass(view);
        }

        @Override
        public void onBindViewHolder(final SchemeClass holder, int position) {

            // The adapter reads the list it was given, not the fragment's field, so it keeps
            // showing that list after the field is reassigned.
            Schemes scheme = schemeArrayList.get(position);

            String imageURL = scheme.getFld_image();
            holder.tvRemark.setText(scheme.getFld_remark());

            // A blank image name skips loading and shows the placeholder.
            if (imageURL.trim().length()>0) {
                // The image path is the global image base URL, then "Scheme/", then the scheme's
                // file name.
                String url = ClassGlobal.IMAGE_URL + "Scheme/" + imageURL;

                try {
                    // Both branches set visibility on the image and the progress bar because
                    // holders are recycled. Otherwise a row could keep a previous row's spinner or
                    // hidden image.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.imgScheme.setVisibility(View.VISIBLE);
                    // Picasso uses the fragment's activity rather than the adapter's context
                    // field. The progress bar stays visible until one of the callbacks runs.
                    Picasso.with(getActivity()).load(url).into(holder.imgScheme, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressBar.setVisibility(View.GONE);
                            // A failed load shows the placeholder instead of leaving the view
                            // empty.
                            holder.imgScheme.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                holder.imgScheme.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.imgScheme.setImageResource(R.mipmap.noimage);
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero when the adapter was given no list.
            return schemeArrayList != null ? schemeArrayList.size() : 0;
        }

        /**
         * Looks up the row's image, remark and progress views once when the holder is created, so
         * binding does not search the layout again.
         */
        public class SchemeClass extends RecyclerView.ViewHolder {
            ImageView imgScheme;
            TextView tvRemark;
            ProgressBar progressBar;

            public SchemeClass(View itemView) {
                super(itemView);
                imgScheme = itemView.findViewById(R.id.imgSchemes);
                tvRemark = itemView.findViewById(R.id.tvRemark);
                progressBar = itemView.findViewById(R.id.progressView);
            }
        }

    }

}
