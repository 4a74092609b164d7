/*
 * Shows the cart saved in the local greenDAO table as an editable list with dealer name, grand
 * total and a signature thumbnail, and submits it as an order. onCreateView inflates the layout
 * and calls inIt, which wires the views, reads preferences and arguments, and ends by loading the
 * cart through getProductsInCart. A row's case-count edit is saved to the table 500 ms after the
 * last keystroke and the totals are summed again. The signature file name lives in the shared
 * ClassGlobal.SIGNATURE_IMAGE_NAME, which the signature screen fills in before calling
 * sendMessageToParent here. Placing an order checks the cart, asks for confirmation, posts it
 * through Retrofit, and on success empties the table and the signature name.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.greendaodb.TblCartProducts;
import com.ralvero.galaxyagro.greendaodb.TblCartProductsDao;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.App;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.FragmentCalback;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FragmentCalback so that FragmentSignature, opened from the thumbnail, can tell this
 * screen to reload the signature image.
 */
public class FragmentPlaceOrderConfirmOrder extends Fragment implements FragmentCalback {

TextView tvHeaderText, tvGrandTotal, tvDealerName;
Button btnPlaceOrder;
ImageView ivFragmentHeader;
View rootView;
RecyclerView recyclerView;
/**
 * Cart rows read from the DAO. The adapter reads from this list by position and setGrandTotal sums
 * it. getProductsInCart replaces the whole list, and it stays null until the end of inIt.
 */
List<TblCartProducts> productArrayList;
ProductRecyclerAdapter recyclerAdapter = new ProductRecyclerAdapter();
TblCartProductsDao tblCartProductsDao;
/**
 * strOrderTypeId comes from the "retailerId" argument and is sent as orderTypeId. Without
 * arguments it and strRetailerName stay null.
 */
String strEmpId, strOrderType, strOrderTypeId, strRetailerName;
/**
 * Written only by setGrandTotal and sent by placeOrder. grandQty sums units, while caseWiseQty
 * sums cases.
 */
Double grandTotal = 0.0;
int grandQty = 0, caseWiseQty = 0;
/**
 * Parent to notify when the cart becomes empty. It is optional, and null leaves the parent
 * uninformed.
 */
FragmentCalback fragmentCalback;
ClassConnectionDetector cd;
TableRow trSignature;
ImageView img_signature;
public FragmentPlaceOrderConfirmOrder()
    {
    }

    public void setFragmentCalback(FragmentCalback fragmentCalback) {
        this.fragmentCalback = fragmentCalback;

    }

@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // rootView has to be set before inIt, because every view lookup in inIt goes through it.
        rootView = inflater.inflate(R.layout.xml_placed_order, container, false);
        cd = new ClassConnectionDetector(getActivity());

        inIt();
        return rootView;
    }

    private void inIt() {

        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvDealerName = rootView.findViewById(R.id.tvDealerName);
        tvHeaderText.setText("Place Order");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header icon toggles the static drawer held by ActHome, closing it if open
                // and opening it otherwise.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        // Missing preference values come back as empty strings, so empId and orderType are sent
        // empty rather than null.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        strEmpId = sharedPreferences.getString("user_id", "");
        strOrderType = sharedPreferences.getString("orderType", "");

        // The dealer label is set only when arguments exist. Otherwise it keeps whatever the
        // layout shows.
        Bundle bundle = getArguments();
        if (bundle != null) {
            strOrderTypeId = bundle.getString("retailerId");
            strRetailerName = bundle.getString("retailerName");
            tvDealerName.setText(strRetailerName);
        }

        img_signature = rootView.findViewById(R.id.img_signature);
        try {
            // The signature file is read from the app's external Pictures folder under GalaxyAgro.
            // An empty name means nothing has been signed yet, so the placeholder is shown, and
            // any exception falls back to the placeholder too.
            if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                img_signature.setImageBitmap(BitmapFactory.decodeFile
                        (getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/GalaxyAgro/" + ClassGlobal.SIGNATURE_IMAGE_NAME));
            } else {
                img_signature.setImageResource(R.mipmap.signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
            img_signature.setImageResource(R.mipmap.signature);
        }

        img_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signature screen is added on top rather than replacing this one, so these
                // views and their state survive. The back stack entry lets Back return here.
                FragmentSignature fragment = new FragmentSignature();
                FragmentManager fragmentManager = getFragmentManager();
                fragment.setFragmentCalback(FragmentPlaceOrderConfirmOrder.this);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        sendMessageToParent(true);

        // The DAO comes from the App's session. It must be set before getProductsInCart and before
        // any row watcher runs.
        tblCartProductsDao = ((App) getActivity().getApplicationContext())
                .getDaoSession()
                .getTblCartProductsDao();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
        btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);

        // The adapter is attached before any data exists. getProductsInCart fills the list and
        // calls notifyDataSetChanged.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: empty cart, a row with zero units, missing signature.
                // Only the first failure is reported. When all pass, a dialog that cannot be
                // dismissed by tapping outside asks before placeOrder runs.
                if (productArrayList.size() == 0) {
                    Toast.makeText(getActivity(), "Order should contain at least one product.!", Toast.LENGTH_SHORT).show();
                } else if (isEmptyQtyItemExist(productArrayList)) {
                    scrollToEmptyQtyView();
                    Toast.makeText(getContext(), getString(R.string.msg_qty_cant_be_zero), Toast.LENGTH_SHORT).show();
                } else if (ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    Toast.makeText(getActivity(), "Please add digital signature..!", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Place Order");
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure you want to place this order ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            placeOrder();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // get all cart products
        getProductsInCart();
    }

    /**
     * Returns true at the first row whose unit quantity is 0, and false for an empty list. Units
     * are cases times unitsPerCase, so a row set to 0 cases counts here.
     */
    private boolean isEmptyQtyItemExist(List<TblCartProducts> productArrayList) {
        for (TblCartProducts tblCartProducts : productArrayList) {
            if (tblCartProducts.getQuantity() == 0)
                return true;
        }
        return false;
    }

    /**
     * The loop index equals the adapter position, because the adapter reads this same list. That
     * lets it scroll straight to the first zero-unit row.
     */
    private void scrollToEmptyQtyView() {
        try {
            for (int i = 0; i < productArrayList.size(); i++) {
                if (productArrayList.get(i).getQuantity() == 0) {
                    recyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads every row from the table, replaces the list, sums the totals and redraws the whole
     * list. It is called at the end of inIt and after each delete. When the table is empty, it
     * tells the parent and pops the back stack, so deleting the last item or opening with an empty
     * cart closes this screen. Failures are only logged.
     */
    private void getProductsInCart() {
        try {
            productArrayList = tblCartProductsDao.loadAll();
            setGrandTotal();
            recyclerAdapter.notifyDataSetChanged();

            if (productArrayList.size() <= 0) {
                if (fragmentCalback != null)
                    fragmentCalback.sendMessageToParent(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // call back - receiving callback from child fragment
    @Override
    public void sendMessageToParent(boolean isFromChildFragment) {
        // FragmentSignature calls this with true, and inIt also calls it once. A false argument
        // does nothing. The image is reloaded from the same folder inIt uses, or the placeholder
        // is shown when no name is set.
        if (isFromChildFragment == true) {
            try {
                if (!ClassGlobal.SIGNATURE_IMAGE_NAME.equals("")) {
                    img_signature.setImageBitmap(BitmapFactory.decodeFile
                            (getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/GalaxyAgro/" + ClassGlobal.SIGNATURE_IMAGE_NAME));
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
     * Resets and re-sums all three totals. For example, rows with totalAmount 120.5 and 80,
     * quantity 24 and 12, and caseQuantity 2 and 1 give grandTotal 200.5, grandQty 36 and
     * caseWiseQty 3. The label shows the value rounded to 2 places, but grandTotal keeps the
     * unrounded sum that placeOrder sends.
     */
    private void setGrandTotal() {
        try {
            double gTotal = 0;
            grandQty = 0;
            caseWiseQty = 0;
            for (int i = 0; i < productArrayList.size(); i++) {
                TblCartProducts products = productArrayList.get(i);
                gTotal = gTotal + products.getTotalAmount();
                grandQty = grandQty + products.getQuantity();
                caseWiseQty = caseWiseQty + products.getCaseQuantity();
            }
            grandTotal = gTotal;
            tvGrandTotal.setText(String.valueOf(ClassGlobal.round(gTotal, 2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog cannot be cancelled, and every exit closes it: a response, a failure, or
     * an exception while building the request.
     */
    private void placeOrder() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            // The TypeToken keeps the element type, so Gson turns each TblCartProducts's fields
            // into one object of the JSON array.
            JsonArray jsonArray = new Gson().toJsonTree(productArrayList,
                    new TypeToken<List<TblCartProducts>>() {
                    }.getType()).getAsJsonArray();

            // All form values are strings. For example, grandQty 36 is sent as "36" and grandTotal
            // 200.5 as "200.5".
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("empId", strEmpId);
            hashMap.put("totalQuantity", String.valueOf(grandQty));
            hashMap.put("caseWiseQuantity", String.valueOf(caseWiseQty));
            hashMap.put("grandTotal", String.valueOf(grandTotal));
            hashMap.put("orderType", strOrderType);
            hashMap.put("orderTypeId", strOrderTypeId);
            hashMap.put("productJsonString", jsonArray.toString());
            // Only the signature's file name is put in the map. The map carries no image data.
            hashMap.put("digitalSignature", ClassGlobal.SIGNATURE_IMAGE_NAME);

            // Retrofit runs the request off the main thread and delivers these callbacks on the
            // Android main thread, so dialogs and views can be touched directly.
            MyRetrofit.getRetrofitAPI().placeOrder(hashMap)
                    .enqueue(new Callback<BaseRetroResponse<String>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                            dialog.dismiss();
                            try {
                                // Success needs a body, a true status and a result of "success".
                                // The table is cleared first, and the signature name is reset so
                                // the next order needs a new signature. The dialog's button opens
                                // ActHome.
                                if (response.body() != null && response.body().getStatus()
                                        && response.body().getResult().equals("success")) {
                                    clearCartProducts();

                                    ClassGlobal.showSuccessDialog(getActivity(), response.body().getMessage(),
                                            v -> {
                                                startActivity(new Intent(getActivity(), ActHome.class));
                                            });

                                    ClassGlobal.SIGNATURE_IMAGE_NAME = "";

                                } else {
                                    ClassGlobal.showErrorDialog(getActivity(), response.body().getMessage(), null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                            dialog.dismiss();
                            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                        }
                    });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
        }
    }

    /**
     * Empties the whole cart table. The in-memory productArrayList is not touched, and failures
     * are only logged.
     */
    private void clearCartProducts() {
        try {
            tblCartProductsDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static holder for one cart row's views. quantityWatcher lets the next bind detach the
     * previous product's watcher.
     */
    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView imgDelete, imgMinus, imgAdd;
        TextView tvProductName, tvRatePerProduct, tvQty, tvProductTotalAmount, tvUnitCase, tvTotalQty;
        TableRow trEditQuantity;

        EditText etQuantity;
        // the quantity watcher of the product last bound here, removed before the next bind
        TextWatcher quantityWatcher;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvRatePerProduct = itemView.findViewById(R.id.tvRatePerProduct);
            imgMinus = itemView.findViewById(R.id.imgMinus);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
            tvProductTotalAmount = itemView.findViewById(R.id.tvProductTotalAmount);
            tvUnitCase = itemView.findViewById(R.id.tvUnitCase);
            tvTotalQty = itemView.findViewById(R.id.tvTotalQty);
            trEditQuantity = itemView.findViewById(R.id.trEditQuantity);
            etQuantity = itemView.findViewById(R.id.etQuantity);
        }

    }

    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row is inflated from list_item_cart without attaching it to the parent, as
            // RecyclerView requires.
            ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_cart, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            // Edits change this product object in place, and it is then written back with the
            // DAO's update.
            final TblCartProducts product = productArrayList.get(position);

            holder.tvProductName.setText(String.format("%s (%s)", product.getProductName(), product.getPackingSize()));
            holder.tvRatePerProduct.setText(String.format(" Rs. %s", product.getMrp()));
            holder.tvProductTotalAmount.setText(String.format("%s", ClassGlobal.round(product.getTotalAmount(), 2)));

            // tvQty shows cases, tvUnitCase shows units per case, and tvTotalQty shows units. For
            // example, 3 cases of 10 shows 3, 10 and 30.
            holder.tvQty.setText(String.valueOf(product.getCaseQuantity()));
            holder.tvUnitCase.setText(product.getUnitsPerCase() + "");
            holder.tvTotalQty.setText(String.valueOf(product.getQuantity()));

            holder.trEditQuantity.setVisibility(View.VISIBLE);
            // The edit field holds cases, while tvTotalQty shows units. The previous product's
            // watcher is removed first, so neither this text nor later edits reach that product.
            holder.etQuantity.removeTextChangedListener(holder.quantityWatcher);
            // No watcher is attached at this point, so filling the field while binding does not
            // schedule a save.
            holder.etQuantity.setText(String.valueOf(product.getCaseQuantity()));

            // The row is deleted by its productDetailsId key, then the whole list is reloaded.
            // Removing the last row therefore closes the screen.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Are you sure you want to delete?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        tblCartProductsDao.deleteByKey(product.getProductDetailsId());
                                        getProductsInCart();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();

                }
            });

            // A new watcher is made for each bind and stored on the holder. Each watcher has its
            // own Timer, so debouncing is per row.
            holder.etQuantity.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
                private Timer timer = new Timer();
                private final long DELAY = 500; // Milliseconds

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once the field is cleared, the keyboard is hidden.
                    if (s.length() <= 0) // hide the keyboard once the field has been cleared
                    {
                        ClassGlobal.hideKeyboard(getActivity());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Cancelling and recreating the Timer drops any pending save. Only the
                        // last edit within 500 ms is applied. Timer runs on its own thread, so the
                        // work is posted to the UI thread.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                                           public void run() {
                                               try {
                                                   getActivity().runOnUiThread(new Runnable() {
                                                       public void run() {
                                                           // The row is reloaded to get current unitsPerCase
                                                           // and MRP. If it was deleted in the meantime,
                                                           // nothing is saved.
                                                           TblCartProducts cartProducts =
                                                                   tblCartProductsDao.load(product.getProductDetailsId());
                                                           if (cartProducts != null) {

                                                               String strQty = "0";
                                                               String Quantity = "0";
                                                               float totAmt = 0;

                                                               // Example: 3 cases, unitsPerCase 10 and MRP 25 give
                                                               // quantity 30 and total 750. Typing "0" clears the
                                                               // field and leaves strQty empty, so parsing it below
                                                               // throws and nothing is saved on that pass. Clearing
                                                               // the field fires this watcher again, and that pass
                                                               // takes the empty-text branch and saves 0 cases, 0
                                                               // units and 0 amount.
                                                               if (!holder.etQuantity.getText().toString().trim().
                                                                       equalsIgnoreCase("0")) {
                                                                   if (!holder.etQuantity.getText().toString().trim().isEmpty()) {
                                                                       strQty = holder.etQuantity.getText().toString().trim();
                                                                       Quantity = (Integer.parseInt(strQty) *
                                                                               cartProducts.getUnitsPerCase()) + "";
                                                                       totAmt = cartProducts.getMrp() * (Integer.parseInt(strQty) *
                                                                               cartProducts.getUnitsPerCase());
                                                                   } else {
                                                                       Quantity = (Integer.parseInt("0") *
                                                                               cartProducts.getUnitsPerCase()) + "";
                                                                       totAmt = cartProducts.getMrp() * (Integer.parseInt("0") *
                                                                               cartProducts.getUnitsPerCase());
                                                                   }
                                                               } else {
                                                                   holder.etQuantity.setText("");
                                                                   strQty = "";
                                                                   Quantity = "0";
                                                                   totAmt = 0;
                                                               }

                                                               try {
                                                                   // Updates the object, both labels, the table and the
                                                                   // grand total directly, without notifying the
                                                                   // adapter. A NumberFormatException stops the steps
                                                                   // still left, so the labels and table keep their old
                                                                   // values.
                                                                   product.setTotalAmount(totAmt);
                                                                   product.setQuantity(Integer.parseInt(Quantity));
                                                                   product.setCaseQuantity(Integer.parseInt(strQty));
                                                                   holder.tvTotalQty.setText(String.valueOf(
                                                                           product.getQuantity()));
                                                                   holder.tvProductTotalAmount.setText(String.format(
                                                                           "%s", ClassGlobal.round(product
                                                                                   .getTotalAmount(), 2)));
                                                                   tblCartProductsDao.update(product);
                                                                   setGrandTotal();

                                                               } catch (NumberFormatException e) {
                                                                   e.printStackTrace();

                                                               }


                                                           }

                                                       }

                                                   });
                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                               }
                                           }

                                       },
                                DELAY);

                        // The error shows immediately on each change, unlike the delayed save. An
                        // unparsable entry throws here and is caught below.
                        String strQty = holder.etQuantity.getText().toString().trim();
                        if (strQty.isEmpty() || (Integer.parseInt(strQty) == 0)) {
                            holder.etQuantity.setError(getString(R.string.msg_qty_cant_be_zero));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            return (productArrayList != null) ? productArrayList.size() : 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position gets its own view type, so a recycled holder is only rebound at the
         * position it was made for.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

}
