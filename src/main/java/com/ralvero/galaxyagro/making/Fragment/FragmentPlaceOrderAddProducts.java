/*
 * Builds a sales order's cart. The user picks a dealer in a searchable dialog and types a case
 * count against each product of the selected category, and each edit writes or removes that
 * product's row in the cart table at once. init wires the views and creates the dealer dialog,
 * then, when online, fetches dealers and categories. Those callbacks fill the dialog list and the
 * spinner, and each spinner choice swaps productArrayList under the one shared ProductAdapter.
 * Rows read their counts back from the cart table on every bind, so the table, not the views,
 * holds the entered quantities.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.ralvero.galaxyagro.greendaodb.TblCartProducts;
import com.ralvero.galaxyagro.greendaodb.TblCartProductsDao;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Category;
import com.ralvero.galaxyagro.model.DealerName;
import com.ralvero.galaxyagro.model.Product;
import com.ralvero.galaxyagro.utils.App;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.FragmentCalback;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of an order ("Sales Order"): pick the dealer, then enter the cases of the products of
 * a category. Every entry is kept in the cart table TblCartProducts (units = cases x units per case,
 * amount = MRP x units); Next opens FragmentPlaceOrderConfirmOrder on top with the dealer.
 */
public class FragmentPlaceOrderAddProducts extends Fragment implements FragmentCalback {

    View rootView;
    ClassConnectionDetector cd;
    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvDealerName;
    Spinner spCategory;
    RecyclerView recyclerView, recyclerViewDealerSearch;
    Button btnNext;
    Dialog dealerDialog;
    TblCartProductsDao tblCartProductsDao;
    /**
     * strDealerId stays an empty string until a dealer row is tapped, and Next treats that empty
     * string as no dealer chosen; strUserId falls back to an empty string when the preference is
     * missing.
     */
    String strUserId = "", strDealerId = "", strDealerName = "";
    ArrayList<DealerName> dealerArrayList = new ArrayList<>();
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * The adapter reads this field on every call, so replacing the reference and notifying is
     * enough to switch categories; it starts empty, giving zero rows before a category is picked.
     */
    ArrayList<Product> productArrayList = new ArrayList<>();
    /**
     * One adapter instance serves every category, created with the field so init can attach it
     * before any data arrives.
     */
    ProductAdapter productAdapter = new ProductAdapter();

    public FragmentPlaceOrderAddProducts() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_place_order_add_products, container, false);
        cd = new ClassConnectionDetector(getActivity());

        // init looks up every view through rootView, so it must run after the inflate above.
        init();

        return rootView;
    }

    private void init() {
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Sales Order");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActHome.drawer is a static field of the host activity, so the header icon
                // toggles the shared navigation drawer from inside this fragment.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        tvDealerName = rootView.findViewById(R.id.tvDealerName);
        spCategory = rootView.findViewById(R.id.spCategory);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        btnNext = rootView.findViewById(R.id.btnNext);

        // The confirm screen sends this with the order; the dealers come from the "dealer" list.
        strUserId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");
        getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).edit().putString("orderType", "dealer").apply();

        // The DAO comes from the application's DaoSession, so cart rows written here live in the
        // app's database and outlast this fragment.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(productAdapter);

        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categoryArrayList, the same list handed to the spinner's
                // adapter, so the two stay aligned; a category with no products yields an empty
                // list rather than null.
                ArrayList<Product> products = categoryArrayList.get(position).getProducts();
                productArrayList = (products != null ? products : new ArrayList<Product>());
                // Rebinding makes each row load its count from the cart, so counts typed under
                // another category are kept and show again when that category is reselected.
                productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvDealerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dealerDialog is created by showDealerSearchDialog during init, so it exists
                // before this listener can fire.
                dealerDialog.show();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strDealerId.equals("")) {
                    Toast.makeText(getActivity(), "Please select dealer.!", Toast.LENGTH_SHORT).show();
                } else if (tblCartProductsDao.count() == 0) {
                    Toast.makeText(getActivity(), "Order should contain at least one product.!", Toast.LENGTH_SHORT).show();
                } else {
                    openConfirmOrder();
                }
            }
        });

        // The dialog must exist before the requests below, because the dealer response sets an
        // adapter on recyclerViewDealerSearch, which is looked up inside the dialog; this call
        // also opens the picker straight away.
        showDealerSearchDialog();

        // When offline, neither request is made and no message is shown: the picker list stays
        // empty and the spinner gets no adapter, so no product rows appear.
        if (cd.isConnectingToInternet()) {
            getDealerDetails();
            getProductsForStock();
        }
    }

    /**
     * The dealer picker (same dialog as the stock screen). Choosing a dealer shows its name; the
     * close icon only hides the picker, and tapping the dealer name opens it again.
     */
    private void showDealerSearchDialog() {
        dealerDialog = new Dialog(getActivity());
        dealerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dealerDialog.setContentView(R.layout.dialog_search_dealer);
        dealerDialog.setCanceledOnTouchOutside(false);
        // InsetDrawable takes its inset in pixels, so the transparent 40 px border leaves a margin
        // between the dialog and the screen edges.
        dealerDialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 40));
        dealerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        recyclerViewDealerSearch = dealerDialog.findViewById(R.id.mRecyclerView);
        recyclerViewDealerSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        // dealerArrayList is still empty at this point; getDealerDetails later installs a new
        // adapter over the fetched list.
        recyclerViewDealerSearch.setAdapter(new DealerSearchAdapter(dealerArrayList));
        final EditText mSearchBox = dealerDialog.findViewById(R.id.mSearchBox);

        dealerDialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealerDialog.dismiss();
            }
        });

        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Outlet name, person, address, code or mobile containing the text.
                String strSearchText = s.toString().trim().toLowerCase();
                // An empty or all-space query matches every dealer, because every string contains
                // the empty string; typing "D1" becomes "d1" and keeps a dealer whose code is D12.
                ArrayList<DealerName> dealerFilteredArrayList = new ArrayList<>();
                for (DealerName dealer : dealerArrayList) {
                    String text = (dealer.getFld_outlet_name() + " " + dealer.getFld_outlet_person() + " " + dealer.getFld_outlet_address()
                            + " " + dealer.getFld_code() + " " + dealer.getFld_outletper_mobile()).toLowerCase();
                    if (text.contains(strSearchText)) {
                        dealerFilteredArrayList.add(dealer);
                    }
                }
                // The toast fires on each change that leaves no match, and the list is still
                // replaced by the empty result.
                if (dealerFilteredArrayList.size() == 0) {
                    Toast.makeText(getActivity(), "No Dealer Found..!", Toast.LENGTH_SHORT).show();
                }
                // Each change starts again from the full dealerArrayList, so deleting characters
                // widens the result again.
                recyclerViewDealerSearch.setAdapter(new DealerSearchAdapter(dealerFilteredArrayList));
            }
        });

        // Shown as soon as the screen is built, so a dealer is chosen before products are entered.
        dealerDialog.show();
    }

    private void openConfirmOrder() {
        Bundle mBundle = new Bundle();
        // These keys hold the outlet id and name chosen in the dealer picker.
        mBundle.putString("retailerId", strDealerId);
        mBundle.putString("retailerName", strDealerName);

        FragmentPlaceOrderConfirmOrder mFragment = new FragmentPlaceOrderConfirmOrder();
        mFragment.setArguments(mBundle);
        // Registers this fragment as the child's FragmentCalback, the link that
        // sendMessageToParent below answers.
        mFragment.setFragmentCalback(this);
        // Added on top, so ActHome's back handling finds this screen below and refreshes it.
        FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mTransaction.add(R.id.content_frame, mFragment);
        mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // With a back-stack entry, Back pops the confirm screen and uncovers this one with its
        // view intact.
        mTransaction.addToBackStack(null);
        mTransaction.commit();
    }

    /**
     * Puts a product in the cart with the cases typed, or takes it out when there are none.
     */
    private void saveCartProduct(Product product, String strCases) {
        try {
            // An empty box counts as zero cases; text that parseInt rejects, such as a lone minus
            // sign or a number beyond int range, throws and is caught below, leaving the cart as
            // it was.
            int cases = (strCases.isEmpty() ? 0 : Integer.parseInt(strCases));
            if (cases <= 0) {
                // The product details id is the row key, so each product has at most one cart row,
                // and zero or negative counts remove it.
                tblCartProductsDao.deleteByKey((long) product.getFld_product_details_id());
            } else {
                // Example: 3 cases of a product packed 12 per case give a quantity of 36, and with
                // an MRP of 50 the stored amount is 50 x 36 = 1800.
                int quantity = cases * product.getFld_units_per_case();
                // insertOrReplace overwrites the row with the same key, so retyping a count
                // replaces the earlier one rather than adding to it.
                tblCartProductsDao.insertOrReplace(new TblCartProducts((long) product.getFld_product_details_id(),
                        product.getFld_product_name(), product.getFld_packing() + " " + product.getFld_unit(),
                        product.getFld_mrp(), product.getFld_units_per_case(), cases, quantity, product.getFld_mrp() * quantity));
            }
        } catch (Exception e) {
            // Failures are only logged; the user sees no message and the box keeps the typed text.
            e.printStackTrace();
        }
    }

    // call back - the confirm screen emptied the cart
    @Override
    public void sendMessageToParent(boolean isFromChildFragment) {
        // Only a true flag refreshes; rebinding reads the cart table, so every case box shows what
        // the table now holds.
        if (isFromChildFragment) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also called by ActHome when the confirm screen is closed: the rows show the cart again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebound from the cart table, not from what the views last held.
        productAdapter.notifyDataSetChanged();
    }

    public void getDealerDetails() {
        // Not cancelable, so the screen is blocked until one of the callbacks dismisses it; the
        // two requests in init each show their own dialog.
        final ProgressDialog mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle(R.string.app_name);
        mDialog.setMessage("Wait while loading..!!");
        mDialog.setCancelable(false);
        mDialog.show();

        HashMap<String, String> mPostMap = new HashMap<>();
        mPostMap.put("userId", strUserId);
        mPostMap.put("user_id", strUserId);
        mPostMap.put("userType", "dealer");

        MyRetrofit.getRetrofitAPI().getTalukaWiseOutletForOrder(mPostMap).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                mDialog.dismiss();
                // Success needs a body, a true status and a non-null result; anything else,
                // including an HTTP error, where Retrofit's body() is null, shows the warning.
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    dealerArrayList = response.body().getResult();
                    // The search filter reads dealerArrayList, so from now on it searches the
                    // fetched list.
                    recyclerViewDealerSearch.setAdapter(new DealerSearchAdapter(dealerArrayList));
                } else if (getActivity() != null) {
                    ClassGlobal.showWarningDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                mDialog.dismiss();
                if (getActivity() != null) {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            }
        });
    }

    private void getProductsForStock() {
        final ProgressDialog mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle(R.string.app_name);
        mDialog.setMessage("Wait while loading..!!");
        mDialog.setCancelable(false);
        mDialog.show();

        MyRetrofit.getRetrofitAPI().getProductsForStock(new HashMap<String, String>()).enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Category>>> call, Response<BaseRetroResponse<ArrayList<Category>>> response) {
                mDialog.dismiss();
                if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                    categoryArrayList = response.body().getResult();
                    // ArrayAdapter labels each item with Category.toString(); setting a non-empty
                    // adapter makes the spinner select position 0, which fires onItemSelected and
                    // fills the product rows.
                    ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(), R.layout.spinner_dropdown, categoryArrayList);
                    categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                    spCategory.setAdapter(categoryAdapter);
                } else if (getActivity() != null) {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.msg_something_wrong_exclamation), null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Category>>> call, Throwable t) {
                mDialog.dismiss();
                if (getActivity() != null) {
                    ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                }
            }
        });
    }

    private class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        @NonNull
        @Override
        public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_order_product, viewGroup, false);
            return new ProductViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ProductViewHolder holder, int i) {
            // i indexes the current productArrayList, and notifyDataSetChanged after each swap
            // keeps the count and indices in step.
            Product product = productArrayList.get(i);
            holder.tvProductName.setText(product.getFld_product_name() + " (" + product.getFld_packing() + " " + product.getFld_unit() + ")");
            // Example: an MRP of 50 with 12 units per case reads " Rs. 50 x 12 / case".
            holder.tvRatePerProduct.setText(String.format(" Rs. %s x %s / case", product.getFld_mrp(), product.getFld_units_per_case()));

            // The cases already in the cart; the product is set after, so this text is not saved again.
            holder.product = null;
            // A recycled holder still carries its previous product, so without the null above this
            // setText would write the new row's count into the old product's cart row.
            TblCartProducts cartProduct = tblCartProductsDao.load((long) product.getFld_product_details_id());
            // A product with no cart row gets an empty box, which the watcher would treat as zero
            // cases.
            holder.etCases.setText(cartProduct != null ? String.valueOf(cartProduct.getCaseQuantity()) : "");
            holder.product = product;
        }

        @Override
        public int getItemCount() {
            return (productArrayList != null ? productArrayList.size() : 0);
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvRatePerProduct;
        EditText etCases;
        /**
         * The product this holder is bound to; the watcher, added once in the constructor, reads
         * it at each edit.
         */
        Product product;

        private ProductViewHolder(View v) {
            super(v);
            tvProductName = v.findViewById(R.id.tvProductName);
            tvRatePerProduct = v.findViewById(R.id.tvRatePerProduct);
            etCases = v.findViewById(R.id.etCases);
            etCases.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (product != null) {
                        // Each keystroke saves at once: typing 12 first stores 1 case, then 12,
                        // and clearing the box deletes the row.
                        saveCartProduct(product, s.toString().trim());
                    }
                }
            });
        }
    }

    private class DealerSearchAdapter extends RecyclerView.Adapter<DealerViewHolder> {
        /**
         * Either the full dealer list or a filtered copy from the search box.
         */
        ArrayList<DealerName> dealerNameArrayList;

        public DealerSearchAdapter(ArrayList<DealerName> dealerNameArrayList) {
            this.dealerNameArrayList = dealerNameArrayList;
        }

        @NonNull
        @Override
        public DealerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_dealer_search, viewGroup, false);
            return new DealerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull DealerViewHolder holder, int i) {
            final DealerName dealerName = dealerNameArrayList.get(i);
            holder.tvDealerName.setText(dealerName.getFld_outlet_name() + "-->" + dealerName.getFld_outletper_mobile() + "-->" + dealerName.getFld_outlet_address());
            holder.llSelectDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting strDealerId is what lets Next proceed; choosing again simply
                    // overwrites the earlier dealer.
                    strDealerId = dealerName.getOutlet_id();
                    strDealerName = dealerName.getFld_outlet_name();
                    tvDealerName.setText(strDealerName);
                    dealerDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return (dealerNameArrayList != null ? dealerNameArrayList.size() : 0);
        }
    }

    private class DealerViewHolder extends RecyclerView.ViewHolder {
        TextView tvDealerName;
        LinearLayout llSelectDealer;

        private DealerViewHolder(View v) {
            super(v);
            tvDealerName = v.findViewById(R.id.tvDealerName);
            llSelectDealer = v.findViewById(R.id.llSelectDealer);
        }
    }
}
