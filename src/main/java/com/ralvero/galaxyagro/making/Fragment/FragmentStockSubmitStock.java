/*
 * Shows locally stored stock products in a list where the user enters each product's closing stock
 * as cases plus loose units, then sends them to the server with the employee, dealer, category,
 * date, location, address and signature name. onCreateView inflates the layout and calls init,
 * which wires the header and signature views, reads location, loads the products from the greenDAO
 * table and sets up the submit button. Each row's edits are debounced and turned into a total that
 * is written back into the shared product list. addStock serializes that same list, and on a
 * successful reply the local product table is cleared.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.greendaodb.TblStockProducts;
import com.ralvero.galaxyagro.greendaodb.TblStockProductsDao;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.App;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.FragmentCalback;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStockSubmitStock extends Fragment implements FragmentCalback {

    View rootView;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;

    ImageView img_signature;

    RecyclerView recyclerView;
    Button btnSubmitStock;

    /**
     * Created with the fragment; it reads stockProductsList only when it binds or counts rows, so
     * replacing the list in getStockProducts is seen on the next layout.
     */
    StockRecyclerAdapter recyclerAdapter = new StockRecyclerAdapter();
    /**
     * Shared by the adapter, setClosingStockTotal and addStock: row edits change these objects in
     * memory, and addStock sends them as they stand.
     */
    List<TblStockProducts> stockProductsList;

    /**
     * These defaults are sent as they are when no arguments are given or no address is found;
     * getString in init replaces the last three with null when a key is missing.
     */
    String empId = "", dealerId = "", categoryId = "", stockDate = "", address = "";
    /**
     * Boxed so they stay null when GPS gives no location, in which case String.valueOf in addStock
     * sends the text "null".
     */
    Double latitude, longitude;
    private GPSTracker gpsTracker;

    ClassConnectionDetector cd;
    TblStockProductsDao tblStockProductsDao;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_submit_stock, container, false);

        init();

        return rootView;
    }

    /**
     * Runs once per view creation and must run before anything else reads the views or fields,
     * since every widget, the DAO, the connection detector and the request values are set here.
     */
    private void init() {
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dealer Stock Details");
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

        stockProductsList = new ArrayList<>();

        // Runtime location permissions exist only from API 23; the request is asynchronous, so the
        // GPS read below runs at once whether or not the user has answered yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        gpsTracker = new GPSTracker(getActivity());

        if (gpsTracker.canGetLocation()) {

            latitude = gpsTracker.getNetworkLatitude();
            longitude = gpsTracker.getNetworkLongitude();

            // The arguments go in longitude-then-latitude order to match getGeoAddress's
            // parameters, which swaps them back for the Geocoder call.
            getGeoAddress(getActivity(), longitude, latitude);

        }


        img_signature = rootView.findViewById(R.id.img_signature);

        //to set signature
        try {
            // The signature file is looked up by name in the app's external pictures directory
            // under a GalaxyAgro folder; an empty name or any exception while loading shows the
            // placeholder image instead.
            if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                img_signature.setImageBitmap(BitmapFactory.decodeFile(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/GalaxyAgro/" + ClassGlobal.SIGNATURE_IMAGE_NAME));
            } else {
                img_signature.setImageResource(R.mipmap.signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
            img_signature.setImageResource(R.mipmap.signature);
        }

        img_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signature screen is added on top of the content frame, not swapped in, and
                // placed on the back stack; registering this fragment as its callback lets
                // sendMessageToParent reload the image afterwards.
                FragmentSignature fragment = new FragmentSignature();
                FragmentManager fm = getFragmentManager();
                fragment.setFragmentCalback(FragmentStockSubmitStock.this);
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        btnSubmitStock = rootView.findViewById(R.id.btnSubmitStock);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        tblStockProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblStockProductsDao();

        cd = new ClassConnectionDetector(getActivity());

        // The logged-in user's id comes from the app's private preferences, giving an empty string
        // if none was saved.
        empId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            dealerId = bundle.getString("dealerId");
            categoryId = bundle.getString("categoryId");
            stockDate = bundle.getString("stockDate");
        }

        // Loaded after the DAO is obtained, since getStockProducts reads tblStockProductsDao.
        getStockProducts();

        btnSubmitStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline the tap does nothing; a signature name must exist before the
                // request is sent.
                if (cd.isConnectingToInternet()) {
                    if (ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                        Toast.makeText(getActivity(), "Please add digital signature..!", Toast.LENGTH_SHORT).show();
                    } else {
                        addStock();
                    }
                }
            }
        });
    }

    /**
     * Replaces the list with every row of the local product table; if loading throws, the empty
     * list made in init stays, so the screen shows no rows.
     */
    private void getStockProducts() {
        try {
            stockProductsList = tblStockProductsDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Geocoder for one result and keeps only its first address line; no result or an
     * IOException leaves address unchanged.
     */
    private void getGeoAddress(Context context, double longitude, double latitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkPermission() {
        // Both permissions are requested together if either one is missing; 123 is the request
        // code passed with them.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }
    }


    /**
     * Called by the signature screen; only a true message reloads the image, using the same
     * file-or-placeholder rule as init.
     */
    @Override
    public void sendMessageToParent(boolean message) {
        if (message) {
            try {
                if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    img_signature.setImageBitmap(BitmapFactory.decodeFile(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/GalaxyAgro/" + ClassGlobal.SIGNATURE_IMAGE_NAME));
                    Log.e("TAG", "this Path: " + getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + ClassGlobal.SIGNATURE_IMAGE_NAME);
                } else {
                    img_signature.setImageResource(R.mipmap.signature);
                }
            } catch (Exception e) {
                e.printStackTrace();
                img_signature.setImageResource(R.mipmap.signature);
            }
        }
    }

    /**
     * Rows come straight from stockProductsList by position, and each row's text fields feed
     * setClosingStockTotal.
     */
    private class StockRecyclerAdapter extends RecyclerView.Adapter<StockViewHolder> {

        @NonNull
        @Override
        public StockViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_add_stock, viewGroup, false);
            return new StockViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final StockViewHolder holder, final int position) {
            final TblStockProducts stockProduct = stockProductsList.get(position);

            holder.tvProductName.setText(stockProduct.getProductName());
            // Both the opening-stock label and the closing stock field are refilled from the
            // stored product on every bind: the label from the opening stock (0 when the server
            // gave none), the field from the closing stock in units, which the form updates.
            holder.tvOpeningStock.setText(String.valueOf(stockProduct.getOpeningStock() != null ? stockProduct.getOpeningStock() : 0f));
            holder.tvDispatchQty.setText(String.valueOf(stockProduct.getTotalDispatchQty()));
            if (stockProduct.getClosingStock() != null) {
                holder.etClosingStockTotal.setText(String.valueOf(stockProduct.getClosingStockUnits()));
            } else {
                holder.etClosingStockTotal.setText("");
            }

            // The watchers of the previous bind are removed, so each field keeps one watcher and a
            // change is worked out once.
            holder.etClosingStockCases.removeTextChangedListener(holder.casesWatcher);
            holder.etClosingStockUnits.removeTextChangedListener(holder.unitsWatcher);
            try {
                // Each keystroke cancels the pending timer and starts a new one, so the total is
                // worked out only once typing has paused for DELAY; for example, typing "1" then
                // "2" within half a second gives a single calculation with 12 cases.
                holder.etClosingStockCases.addTextChangedListener(holder.casesWatcher = new TextWatcher() {

                    private Timer timer = new Timer();
                    private final long DELAY = 500; // milliseconds

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                try {
                                    // The timer runs its task on a background thread, so the view
                                    // update is posted to the UI thread; if the fragment has left
                                    // its activity, getActivity() gives null and the exception is
                                    // caught and printed.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setClosingStockTotal(stockProduct, stockProductsList, holder.etClosingStockTotal, holder.etClosingStockCases, holder.etClosingStockUnits, position);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, DELAY);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Mirrors the cases watcher so that a change to either field recomputes the same
                // total from both.
                holder.etClosingStockUnits.addTextChangedListener(holder.unitsWatcher = new TextWatcher() {

                    private Timer timer = new Timer();
                    private final long DELAY = 500; // milliseconds

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setClosingStockTotal(stockProduct, stockProductsList, holder.etClosingStockTotal, holder.etClosingStockCases, holder.etClosingStockUnits, position);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, DELAY);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so binding never runs before the list exists.
            return stockProductsList != null ? stockProductsList.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            // Giving each position its own view type means a holder is only reused for the same
            // position, so its fields and watchers stay tied to one product.
            return i;
        }
    }

    /**
     * Keeps the current watchers so the next bind can remove exactly the listeners it added
     * before.
     */
    private class StockViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvOpeningStock, tvDispatchQty;
        EditText etClosingStockCases, etClosingStockUnits, etClosingStockTotal;
        TextWatcher casesWatcher, unitsWatcher;

        public StockViewHolder(@NonNull View itemView) {
            super(itemView);

            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvOpeningStock = itemView.findViewById(R.id.tvOpeningStock);
            etClosingStockCases = itemView.findViewById(R.id.etClosingStockCases);
            etClosingStockUnits = itemView.findViewById(R.id.etClosingStockUnits);
            etClosingStockTotal = itemView.findViewById(R.id.etClosingStockTotal);
            tvDispatchQty = itemView.findViewById(R.id.tvDispatchQty);
        }
    }

    /**
     * Reads both fields at the moment it runs rather than the text that started the timer, so the
     * last state of both inputs decides the total.
     */
    private void setClosingStockTotal(TblStockProducts stockProduct, List<TblStockProducts> stockProductsList, EditText etClosingStockTotal, EditText etClosingStockCases, EditText etClosingStockUnits, int position) {
        try {
            // Empty fields count as zero, so entering only cases or only units still gives a
            // total.
            float units = 0, cases = 0, finalValue = 0;

            if (!TextUtils.isEmpty(etClosingStockCases.getText())) {
                cases = Float.parseFloat(etClosingStockCases.getText().toString());
            }

            if (!TextUtils.isEmpty(etClosingStockUnits.getText())) {
                units = Float.parseFloat(etClosingStockUnits.getText().toString());
            }


            // cases converted to units, plus loose units
            finalValue = (cases * stockProduct.getUnitsPerCase()) + units;

            // For example, 2 cases at 12 units per case plus 5 units gives 29.0, shown as "29.0"
            // and stored on the list item; text that Float.parseFloat rejects, such as a lone ".",
            // throws and is caught, so the total field and the stored value keep their previous
            // contents.
            etClosingStockTotal.setText(String.valueOf(finalValue));
            // Only the in-memory list item is updated here, not the database row; addStock sends
            // this list.
            stockProductsList.get(position).setClosingStockUnits(finalValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog stays up until Retrofit calls back, and each path through the callback dismisses
     * it.
     */
    private void addStock() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading please wait.. !");
        progressDialog.show();

        // The whole product list, with every closing stock entered so far, goes into one JSON
        // array sent as the productsJson field.
        final JsonArray jsonArray = new Gson().toJsonTree(stockProductsList, new TypeToken<List<TblStockProducts>>() {
        }.getType()).getAsJsonArray();

        Map<String, String> map = new HashMap<>();
        map.put("empId", empId);
        map.put("dealerId", dealerId);
        map.put("categoryId", categoryId);
        map.put("productsJson", jsonArray.toString());
        map.put("stockDate", stockDate);
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        map.put("geoAddress", address);
        // Only the signature file name is sent, not the image itself.
        map.put("digitalSignature", ClassGlobal.SIGNATURE_IMAGE_NAME);

        Call<BaseRetroResponse<String>> call = MyRetrofit.getRetrofitAPI().addStock(map);
        call.enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                progressDialog.dismiss();
                try {
                    // Retrofit gives a null body for an unsuccessful HTTP response, so a null body
                    // leads to the generic error and a body with a false status leads to a warning
                    // carrying the server's message.
                    if (response.body() != null && response.body().getStatus()) {
                        ClassGlobal.showSuccessDialog(getActivity(), response.body().getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(getActivity(), ActHome.class));
                            }
                        });

                        // The local products are deleted once the server accepts the stock; it
                        // happens right after the success dialog is shown, not when its button is
                        // pressed.
                        tblStockProductsDao.deleteAll();

                    } else if (response.body() != null && !response.body().getStatus()) {
                        ClassGlobal.showWarningDialog(getActivity(), response.body().getMessage(), null);
                    } else {
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                } catch (Exception e) {
                    // Dismissed again here because an exception in the dialog code would otherwise
                    // leave the progress indicator showing.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                // Network or conversion failures show the same generic error message used for a
                // missing body.
                progressDialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        });
    }
}
