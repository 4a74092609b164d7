/*
 * Fetches the user's collection entries from the server and lists them in a RecyclerView, one row
 * per payment. onCreateView binds the views, reads the user id and starts getCollectionList when
 * online. The callback replaces collectionList with the server's list and only then attaches a
 * fresh CollectionAdapter, which reads that field for every row. Each row merges the optional
 * payment fields into one details line with join and turns the status code into a word. The
 * collectionList field is the only state shared between the callback and the adapter.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.CollectionList;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the payments the user has collected (as sent with FragmentCollectionDetails): dealer, date,
 * mode, amount, the mode's details and remark, and the approval status.
 */
public class FragmentCollectionWiseForm extends Fragment {

    View rootview;
    RecyclerView recyclerView;
    /**
     * Starts empty and is replaced, not filled, by the server's result, which may be null; the
     * adapter always reads the current value of this field.
     */
    ArrayList<CollectionList> collectionList = new ArrayList<>();
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    String userId;
    private ClassConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_collection_wise_form, container, false);
        recyclerView = rootview.findViewById(R.id.recyclerView);
        cd = new ClassConnectionDetector(getActivity());
        // A missing id falls back to "", which is then posted as userId.
        userId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Collection List");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        // When offline, only a toast shows and no adapter is set, so the list stays empty.
        if (cd.isConnectingToInternet())
            getCollectionList();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
        return rootview;
    }

    public void getCollectionList() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        MyRetrofit.getRetrofitAPI().getCollectionList(hashMap).enqueue(new Callback<BaseRetroResponse<ArrayList<CollectionList>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<CollectionList>>> call, Response<BaseRetroResponse<ArrayList<CollectionList>>> response) {
                dialog.dismiss();
                // A missing body or a false status goes to the warning dialog; a true status with
                // a null result still reaches the adapter, whose count treats it as zero rows.
                if (response.body() != null && response.body().getStatus()) {
                    // The list must be assigned before setAdapter, because the new adapter reads
                    // collectionList at bind time instead of holding its own copy.
                    collectionList = response.body().getResult();
                    // A layout manager and a new adapter are set on each successful load, so a
                    // repeated call replaces the old adapter rather than updating it.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(new CollectionAdapter());
                } else {
                    // The server's message is shown only when present and non-empty; otherwise the
                    // generic text is used.
                    String message = response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty() ? response.body().getMessage() : "Something Went Wrong..!";
                    ClassGlobal.showWarningDialog(getActivity(), message, null);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<CollectionList>>> call, Throwable t) {
                dialog.dismiss();
                ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
            }
        });
    }

    /**
     * The non-empty values among the given ones, comma separated.
     */
    private static String join(String... values) {
        // Skips null and empty values and puts ", " only between kept ones; for example ("123",
        // null, "", "SBI") gives "123, SBI", and all-empty input gives "".
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                // The separator depends on whether anything has been appended yet, so a leading
                // empty value never leaves a stray comma.
                sb.append(sb.length() > 0 ? ", " : "").append(value);
            }
        }
        return sb.toString();
    }

    /**
     * Row count and row content come from the enclosing fragment's collectionList at the moment of
     * each call.
     */
    private class CollectionAdapter extends RecyclerView.Adapter<CollectionViewHolder> {

        @Override
        public CollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_collection_wise_form, viewGroup, false);
            return new CollectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CollectionViewHolder holder, int position) {
            CollectionList collection = collectionList.get(position);
            holder.tvDealerName.setText(collection.getFld_outlet_name());
            holder.tvPaymentDate.setText(collection.getFld_pc_payment_date());
            holder.tvPaymentMode.setText(collection.getFld_pc_payment_mode());
            holder.tvAmount.setText(collection.getFld_pc_payment_amount());
            // The cheque, bank, transfer and remark fields are merged in this fixed order, so
            // whichever of them a payment mode fills shows without blank gaps.
            holder.tvDetails.setText(join(collection.getFld_pc_cheque_no(), collection.getFld_pc_cheque_date(), collection.getFld_pc_bank_name(),
                    collection.getFld_pc_deposit_bank_name(), collection.getFld_pc_branch_name(), collection.getFld_pc_rtgs_no(),
                    collection.getFld_pc_neft_no(), collection.getFld_remark()));
            //'0':'pending','1':'approved','2':'rejected'
            if ("1".equals(collection.getFld_status())) {
                holder.tvStatus.setText("Approved");
            } else if ("2".equals(collection.getFld_status())) {
                holder.tvStatus.setText("Rejected");
            } else {
                // Any status other than "1" or "2", null included, shows as Pending; calling
                // equals on the literal keeps a null status from throwing.
                holder.tvStatus.setText("Pending");
            }
        }

        @Override
        public int getItemCount() {
            // A null result from the server counts as no rows instead of failing.
            return collectionList != null ? collectionList.size() : 0;
        }
    }

    /**
     * Holds a row's six text views, looked up once when the row is inflated, so binding only sets
     * text.
     */
    private class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView tvDealerName, tvPaymentDate, tvPaymentMode, tvAmount, tvDetails, tvStatus;

        CollectionViewHolder(View view) {
            super(view);
            tvDealerName = view.findViewById(R.id.tvDealerName);
            tvPaymentDate = view.findViewById(R.id.tvPaymentDate);
            tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvDetails = view.findViewById(R.id.tvDetails);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }
}
