/*
 * Lets the user pick a dealer, a product category and a stock date, then fetches that dealer's
 * product stock and stores it in a local greenDAO table before opening FragmentStockSubmitStock.
 * onCreateView calls init. init wires the views, sets today's date, loads dealers and categories
 * when online, and opens a dealer search dialog kept in ActHome.popup_dialog. Tapping a dealer row
 * sets strDealerId, and choosing a spinner item sets strCategoryId. The Next button checks both,
 * then calls getProductStock, which clears rows of other categories, inserts or updates the
 * returned products, and pushes the submit fragment with the same three values as arguments.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.greendaodb.TblStockProducts;
import com.ralvero.galaxyagro.greendaodb.TblStockProductsDao;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Category;
import com.ralvero.galaxyagro.model.DealerName;
import com.ralvero.galaxyagro.model.Product;
import com.ralvero.galaxyagro.utils.App;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyAutoCompleteTextView;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.android.material.textfield.TextInputEditText;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStockAddStock extends Fragment {

    /**
     * Inflated layout; init looks up every screen view from it, so it must be set before init
     * runs.
     */
    View rootView;
    /**
     * Checked before each network request; when offline, the request is simply not made.
     */
    ClassConnectionDetector cd;
    ImageView ivFragmentHeader, ivClose;
    TextView tvHeaderText, tvDealerName;
    Spinner spCategory;
    TextInputEditText etStockDate;
    Button btnNext;
    MyAutoCompleteTextView atvDealerName;
    /**
     * Lives inside the dealer dialog, not rootView, so it is only set once showDealerSearchDialog
     * has run.
     */
    RecyclerView recyclerViewDealerSearch;
    /**
     * Replaced with a new instance whenever the shown dealer list changes (full list, filtered
     * list or empty result).
     */
    DealerSearchAdapter dealerSearchAdapter;
    TblStockProductsDao tblStockProductsDao;
    /**
     * An empty string means "not chosen yet"; the Next button refuses to continue while
     * strDealerId or strCategoryId is empty.
     */
    String strUserId = "", strDealerId = "", strCategoryId = "";
    /**
     * Replaced by the server list in getProductsForStock; spinner positions index straight into
     * it, so it must stay the list the spinner adapter was built from.
     */
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    private ArrayAdapter<Category> categoryAdapter;
    private Calendar myCalendar;
    /**
     * dealerArrayList holds the full server result; dealerFilteredArrayList is a reused buffer
     * that performDealerSearch clears and refills on every search.
     */
    ArrayList<DealerName> dealerFilteredArrayList = new ArrayList<>(), dealerArrayList = new ArrayList<>();
    private ArrayAdapter<DealerName> dealerAdapter;

    public FragmentStockAddStock() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.xml_add_stock, container, false);
        // init uses cd for its connectivity checks, so the detector is created before init is
        // called.
        cd = new ClassConnectionDetector(getActivity());

        init();

        return rootView;
    }

    private void init() {
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        // The header image toggles the activity's shared navigation drawer rather than navigating
        // back.
        tvHeaderText.setText("Dealer Stock");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        spCategory = rootView.findViewById(R.id.spCategory);
        etStockDate = rootView.findViewById(R.id.etStockDate);
        btnNext = rootView.findViewById(R.id.btnNext);
        tvDealerName = rootView.findViewById(R.id.tvDealerName);


        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be changed through
        // the picker opened on click.
        etStockDate.setInputType(InputType.TYPE_NULL);
        etStockDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(etStockDate);
            }
        });

        // Reads the logged-in user id from the "galaxy_agro" preferences; if none is stored it
        // stays empty and is still sent in the dealer request.
        strUserId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        tblStockProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblStockProductsDao();

        //set current date to etStockDate
        Calendar c = Calendar.getInstance();
        // Uses the dd-MM-yyyy pattern, the same one selectDate writes, so the stock date sent to
        // the server has one format whether or not the user changes it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        etStockDate.setText(sdf.format(c.getTime()));

        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryArrayList; a null element leaves strCategoryId
                // empty, which later triggers the "select category" toast.
                strCategoryId = (categoryArrayList.get(position) != null ? String.valueOf(categoryArrayList.get(position).getFld_category_id()) : "");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When offline, neither list is loaded: the spinner stays empty and strCategoryId stays
        // "", so Next only shows the category toast.
        if (cd.isConnectingToInternet()) {
            getDealerDetails();
            getProductsForStock();
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dealer is checked first, then the category; if both are set but there is no
                // connection, the click does nothing and shows no message.
                if (strDealerId.equals("")) {
                    Toast.makeText(getActivity(), "Please select dealer.!", Toast.LENGTH_SHORT).show();
                } else if (strCategoryId.equals("")) {
                    Toast.makeText(getActivity(), "Please select category.!", Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    getProductStock();
                }
            }
        });

        // The dialog opens as soon as the screen is built, so a dealer is chosen before anything
        // else.
        showDealerSearchDialog();
    }

    /**
     * Builds the non-cancelable dealer picker. It is stored in the static ActHome.popup_dialog so
     * the adapter's row click can dismiss it, and it wires a debounced search box over the dealer
     * list.
     */
    private void showDealerSearchDialog() {

        ActHome.popup_dialog = new Dialog(getActivity());
        ActHome.popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActHome.popup_dialog.setContentView(R.layout.dialog_search_dealer);
        // Outside taps and the back key are both disabled, so the dialog closes only through
        // ivClose or by choosing a dealer row.
        ActHome.popup_dialog.setCanceledOnTouchOutside(false);
        ActHome.popup_dialog.setCancelable(false);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // The transparent inset gives the dialog a 40 px margin from the window edges while its
        // width still matches the parent.
        InsetDrawable inset = new InsetDrawable(back, 40);
        ActHome.popup_dialog.getWindow().setBackgroundDrawable(inset);
        ActHome.popup_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        recyclerViewDealerSearch = ActHome.popup_dialog.findViewById(R.id.mRecyclerView);
        final EditText mSearchBox = ActHome.popup_dialog.findViewById(R.id.mSearchBox);
        ivClose = ActHome.popup_dialog.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without choosing a dealer also pops this fragment off the back stack,
                // leaving the stock screen entirely.
                ActHome.popup_dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        //perform search functionality
        mSearchBox.addTextChangedListener(new TextWatcher() {
            // Debounce: each edit cancels the pending task and schedules a new one 50 ms later, so
            // a burst of keystrokes within 50 ms runs only the last search.
            private final long DELAY = 50; // in ms
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                try {
                    // The text is read when the edit happens and captured by the task, so the
                    // search uses that snapshot rather than whatever is typed later.
                    final String strSearchText = mSearchBox.getText().toString().trim();
                    timer.cancel();
                    // A cancelled Timer cannot schedule again, so a fresh one is created after
                    // every cancel.
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // Timer tasks run on a background thread, and adapters and
                                        // toasts must be touched on the UI thread, hence the hop;
                                        // if the fragment is detached, getActivity returns null
                                        // and the resulting exception is caught here.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clearing the box restores the full dealer list
                                                // instead of running a search for the empty string.
                                                if (strSearchText.length() > 0) {
                                                    performDealerSearch(strSearchText.trim().toLowerCase(), dealerArrayList);
                                                } else {
                                                    dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);
                                                    recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                            },
                            DELAY
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (cd.isConnectingToInternet()) {
            getDealerDetails();
        }

        ActHome.popup_dialog.show();
    }

    /**
     * Case-insensitive substring match: the caller lowercases the query, and each of the five
     * dealer fields is trimmed and lowercased, with null fields becoming "". For example, "ram"
     * matches an outlet named "Ram Traders" because "ram traders" contains it, and the same query
     * also matches through the contact person, address, code or mobile.
     */
    private void performDealerSearch(String strSearchText, ArrayList<DealerName> dealerArrayList) {
        if (dealerArrayList != null) {
            // The buffer is cleared first so results from an earlier query do not pile up with the
            // new ones.
            dealerFilteredArrayList.clear();

            for (int i = 0; i < dealerArrayList.size(); i++) {
                String dealerName = (dealerArrayList.get(i).getFld_outlet_name() != null ? dealerArrayList.get(i).getFld_outlet_name().trim().toLowerCase() : "");
                String contactPerson = (dealerArrayList.get(i).getFld_outlet_person() != null ? dealerArrayList.get(i).getFld_outlet_person().trim().toLowerCase() : "");
                String area = (dealerArrayList.get(i).getFld_outlet_address() != null ? dealerArrayList.get(i).getFld_outlet_address().trim().toLowerCase() : "");
                String code = (dealerArrayList.get(i).getFld_code() != null ? dealerArrayList.get(i).getFld_code().trim().toLowerCase() : "");
                String mobile = (dealerArrayList.get(i).getFld_outletper_mobile() != null ? dealerArrayList.get(i).getFld_outletper_mobile().trim().toLowerCase() : "");

                if (dealerName.contains(strSearchText) || contactPerson.contains(strSearchText) || area.contains(strSearchText) || code.contains(strSearchText) || mobile.contains(strSearchText)) {
                    dealerFilteredArrayList.add(dealerArrayList.get(i));
                }
            }
        }
        // With zero matches, a toast is shown and the list is still replaced with the empty
        // result, so stale rows from the previous query disappear.
        if (dealerFilteredArrayList.size() == 0) {
            Toast.makeText(getActivity(), "No Dealer Found..!", Toast.LENGTH_SHORT).show();
            dealerSearchAdapter = new DealerSearchAdapter(dealerFilteredArrayList);
            recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
            dealerSearchAdapter.notifyDataSetChanged();
        } else {
            dealerSearchAdapter = new DealerSearchAdapter(dealerFilteredArrayList);
            recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);
            dealerSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a date picker that always starts on today's date, not on the date already in the
     * field. The chosen date is written back as dd-MM-yyyy; the picker's zero-based month matches
     * Calendar.MONTH directly.
     */
    public void selectDate(final EditText mEditText) {
        myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                mEditText.setText(sdf.format(myCalendar.getTime()));

            }

        };
        new DatePickerDialog(getActivity(), date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Requests the user's dealers, showing a non-cancelable progress dialog meanwhile. The same
     * user id is sent under both "userId" and "user_id", with userType "dealer".
     */
    public void getDealerDetails() {
        final ProgressDialog mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle(R.string.app_name);
        mDialog.setMessage("Wait while loading..!!");
        mDialog.setCancelable(false);
        mDialog.show();

        try {
            HashMap<String, String> mPostMap = new HashMap<>();
            mPostMap.put("userId", strUserId);
            mPostMap.put("user_id", strUserId);
            mPostMap.put("userType", "dealer");

            //hit retro api
            MyRetrofit.getRetrofitAPI().getTalukaWiseOutletForOrder(mPostMap).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(@NotNull Call<BaseRetroResponse<ArrayList<DealerName>>> call, @NotNull Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    // A reply that comes after the fragment has left its activity is dropped.
                    if (!isAdded()) return;
                    // hide progress dialog
                    mDialog.dismiss();

                    // Success needs both a body and a true status; anything else shows a warning
                    // whose button pops this fragment, since the screen is useless without
                    // dealers.
                    if (response.body() != null && response.body().getStatus()) {
                        parseResponseFormData(response.body());
                    } else {
                        ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation),
                                (v) -> getActivity().getSupportFragmentManager().popBackStack());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<BaseRetroResponse<ArrayList<DealerName>>> call, @NotNull Throwable t) {
                    if (!isAdded()) return;
                    // hide progress dialog
                    mDialog.dismiss();

                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            });
        } catch (Exception e) {
            // hide progress dialog
            mDialog.dismiss();
            e.printStackTrace();
            // This only catches exceptions thrown while building or enqueuing the call; network
            // errors arrive in onFailure instead.
            ClassGlobal.showErrorDialog(getActivity(), e.getMessage(), null);
        }
    }

    /**
     * Loads the category list for the spinner with an empty request body. Its callbacks test
     * getActivity for null before showing any dialog, because the fragment may already be gone
     * when the reply arrives.
     */
    private void getProductsForStock() {
        final ProgressDialog mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle(R.string.app_name);
        mDialog.setMessage("Wait while loading..!!");
        mDialog.setCancelable(false);
        mDialog.show();

        try {
            HashMap<String, String> mPostMap = new HashMap<>();

            //hit retro api
            MyRetrofit.getRetrofitAPI().getProductsForStock(mPostMap).enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>() {
                @Override
                public void onResponse(@NotNull Call<BaseRetroResponse<ArrayList<Category>>> call, @NotNull Response<BaseRetroResponse<ArrayList<Category>>> response) {
                    // hide progress dialog
                    mDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // Replacing the list before building the adapter keeps spinner
                            // positions and categoryArrayList indexes aligned for the selection
                            // listener.
                            categoryArrayList = response.body().getResult();

                            categoryAdapter = new ArrayAdapter<Category>(getActivity(), R.layout.spinner_dropdown, categoryArrayList);
                            categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spCategory.setAdapter(categoryAdapter);
                            categoryAdapter.notifyDataSetChanged();
                        } else {
                            if (getActivity() != null) {
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                        }
                    }
                }

                @Override
                public void onFailure(@NotNull Call<BaseRetroResponse<ArrayList<Category>>> call, @NotNull Throwable t) {
                    // hide progress dialog
                    mDialog.dismiss();
                    if (getActivity() != null) {
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                }
            });
        } catch (Exception e) {
            // hide progress dialog
            mDialog.dismiss();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }

    /**
     * Fills the dealer dialog from a successful reply. The body's message must be non-empty,
     * otherwise the list is left untouched.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> body) {
        if (body != null && !body.getMessage().isEmpty()) {
            try {
                // dealerArrayList is kept as the source that later searches filter and that an
                // emptied search box restores.
                dealerArrayList = body.getResult();

                dealerSearchAdapter = new DealerSearchAdapter(dealerArrayList);
                // The layout manager is attached here, the first time the RecyclerView gets data.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerViewDealerSearch.setLayoutManager(mLayoutManager);
                recyclerViewDealerSearch.setAdapter(dealerSearchAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends dealerId, categoryId and the date text, then on success refreshes the local stock
     * table and opens the submit screen. The progress dialog can be cancelled by the user, unlike
     * the loading dialogs above.
     */
    private void getProductStock() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading please wait.. !");
        pd.show();
        Map<String, String> mPostMap = new HashMap<>();
        mPostMap.put("dealerId", strDealerId);
        mPostMap.put("categoryId", strCategoryId);
        mPostMap.put("stockDate", etStockDate.getText().toString().trim());

        MyRetrofit.getRetrofitAPI().getProductStock(mPostMap).enqueue(new Callback<BaseRetroResponse<ArrayList<Product>>>() {
            @Override
            public void onResponse(@NotNull Call<BaseRetroResponse<ArrayList<Product>>> call, @NotNull Response<BaseRetroResponse<ArrayList<Product>>> response) {
                // A reply that comes after the fragment has left its activity is dropped.
                if (!isAdded()) return;
                pd.dismiss();
                //first hide keyboard
                ClassGlobal.hideKeyboard(getActivity());

                try {
                    //in case of success
                    if (response.body() != null && response.body().getStatus()) {

                        //now all ok delete previous category products entry before inserting new
                        deletePreviousCategoryProducts();

                        insertProductsToLocalTable(response.body().getResult());

                        //trigger submit stock fragment
                        Bundle mBundle = new Bundle();
                        mBundle.putString("dealerId", strDealerId);
                        mBundle.putString("categoryId", strCategoryId);
                        mBundle.putString("stockDate", etStockDate.getText().toString().trim());

                        FragmentStockSubmitStock mFragment = new FragmentStockSubmitStock();
                        mFragment.setArguments(mBundle);
                        FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // add rather than replace keeps this fragment underneath, and
                        // addToBackStack lets the back key return to it.
                        mTransaction.add(R.id.content_frame, mFragment);
                        mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        mTransaction.addToBackStack(null);
                        mTransaction.commit();
                    } else if (response.body() != null && !response.body().getStatus()) {
                        // A body with a false status shows the server's own message rather than
                        // the generic error.
                        ClassGlobal.showErrorDialog(getActivity(), response.body().getMessage(), null);
                    } else {
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }

                } catch (Exception e) {
                    // Any exception while saving or navigating falls back to the generic error
                    // dialog.
                    pd.dismiss();
                    e.printStackTrace();
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            }

            @Override
            public void onFailure(@NotNull Call<BaseRetroResponse<ArrayList<Product>>> call, @NotNull Throwable t) {
                if (!isAdded()) return;
                pd.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        });
    }

    /**
     * Deletes every local stock row whose category differs from strCategoryId; the delete runs
     * only if at least one such row exists.
     */
    private void deletePreviousCategoryProducts() {
        try {
            // A non-numeric category id throws NumberFormatException here, which is caught, and
            // nothing is deleted.
            long count = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.notEq(Integer.parseInt(strCategoryId))).count();
            if (count > 0) {
                //delete products of all other categories
                tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.notEq(strCategoryId)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts each server product into the local table, keyed by product-details id: it inserts
     * when no row matches and updates the first match otherwise. Both opening and closing stock
     * are set from the server's closing stock, so the stored pair starts out equal.
     */
    private void insertProductsToLocalTable(ArrayList<Product> productArrayList) {
        try {
            // An exception partway through stops the loop; rows already written stay, and later
            // products are skipped.
            for (int i = 0; i < productArrayList.size(); i++) {
                Product product = productArrayList.get(i);
                List<TblStockProducts> tblProductDetailsList = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.ProductDetailsId.eq(product.getFld_product_details_id())).list();
                if (tblProductDetailsList.size() == 0) { //if product not exists, then add product to local db
                    TblStockProducts mInsertProduct = new TblStockProducts();
                    mInsertProduct.setProductId(product.getFld_product_id());
                    mInsertProduct.setProductDetailsId(product.getFld_product_details_id());
                    mInsertProduct.setCategoryId(Integer.parseInt(strCategoryId));
                    // The display name joins name, packing and unit with spaces, for example "Name
                    // 500 ml" from "Name", "500" and "ml".
                    mInsertProduct.setProductName(product.getFld_product_name() + " " + product.getFld_packing() + " " + product.getFld_unit());
                    mInsertProduct.setOpeningStock(product.getFld_closing_stock());
                    mInsertProduct.setClosingStock(product.getFld_closing_stock());
                    mInsertProduct.setClosingStockUnits(product.getFld_closing_stock_units());
                    mInsertProduct.setClosingStockCases(product.getFld_closing_stock_cases());
                    mInsertProduct.setUnitsPerCase(product.getFld_units_per_case());

                    tblStockProductsDao.insert(mInsertProduct);
                } else {
                    //already exists so update it
                    TblStockProducts mUpdateProduct = tblProductDetailsList.get(0);
                    mUpdateProduct.setOpeningStock(product.getFld_closing_stock());
                    mUpdateProduct.setClosingStock(product.getFld_closing_stock());
                    mUpdateProduct.setClosingStockUnits(product.getFld_closing_stock_units());
                    mUpdateProduct.setClosingStockCases(product.getFld_closing_stock_cases());
                    mUpdateProduct.setUnitsPerCase(product.getFld_units_per_case());
                    // The category is rewritten on update, so a product row previously stored
                    // under another category moves to the one just chosen.
                    mUpdateProduct.setCategoryId(Integer.parseInt(strCategoryId));
                    tblStockProductsDao.update(mUpdateProduct);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows whichever list it was given (full, filtered or empty) and keeps a reference to that
     * list rather than a copy.
     */
    private class DealerSearchAdapter extends RecyclerView.Adapter<DealerRecyclerViewHolder> {
        ArrayList<DealerName> dealerNameArrayList;

        public DealerSearchAdapter(ArrayList<DealerName> dealerNameArrayList) {
            this.dealerNameArrayList = dealerNameArrayList;
        }

        @NonNull
        @Override
        public DealerRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_dealer_search, viewGroup, false);
            return new DealerRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final DealerRecyclerViewHolder holder, final int i) {
            final DealerName dealerName = dealerNameArrayList.get(i);

            // When a dealer code is present, it leads the row text as
            // code-->name-->mobile-->address; otherwise the row starts with the name.
            if (dealerName.getFld_code() != null && !dealerName.getFld_code().isEmpty()) {
                holder.tvDealerName.setText(dealerName.getFld_code() + "-->" + dealerName.getFld_outlet_name() + "-->" + dealerName.getFld_outletper_mobile()+"-->"+dealerName.getFld_outlet_address());
            } else {
                holder.tvDealerName.setText(dealerName.getFld_outlet_name() + "-->" + dealerName.getFld_outletper_mobile()+"-->"+dealerName.getFld_outlet_address());
            }

            // Picking a row stores the outlet id as strDealerId, shows the outlet name on the main
            // screen and closes the dialog, which satisfies the dealer check on Next.
            holder.llSelectDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvDealerName.setVisibility(View.VISIBLE);
                    tvDealerName.setText(dealerName.getFld_outlet_name());
                    strDealerId = dealerName.getOutlet_id();
                    ActHome.popup_dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is shown as zero rows instead of failing.
            return (dealerNameArrayList != null ? dealerNameArrayList.size() : 0);
        }
    }

    /**
     * Caches the row's text view and its clickable container so binding does not look them up
     * again.
     */
    private class DealerRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvDealerName;
        LinearLayout llSelectDealer;

        private DealerRecyclerViewHolder(View v) {
            super(v);

            tvDealerName = v.findViewById(R.id.tvDealerName);
            llSelectDealer = v.findViewById(R.id.llSelectDealer);
        }

    }
}
