/*
 * Shows one employee's outstanding amounts per dealer in a list, with summed dispatch, paid and
 * balance figures above it. When its view is created, it wires the header icon to the shared
 * drawer, reads the stored user id and, if a connection is present, asks the server for the rows.
 * The reply replaces the list field, and the inner adapter reads that field on every bind, so a
 * refresh only needs a list swap and a notifyDataSetChanged call. Balances are never read from the
 * reply: each is dispatch minus paid, worked out both per row and in the totals.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.DealerwiseOutstanding;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDealerwiseOutstanding extends Fragment {
    View rootView;
    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvDispatcAmount, tvPaidAmount, tvBalance;
    RecyclerView recyclerView;
    OustandingRecyclerAdapter recyclerAdapter;
    String empId;
    ClassConnectionDetector cd;
    /**
     * Rows currently shown. It starts empty so the adapter reports zero items before the first
     * reply, and each successful load replaces it rather than appending to it.
     */
    ArrayList<DealerwiseOutstanding> dealerwiseOutstandings = new ArrayList<>();
    /**
     * Totals of the last successful load. Each load sums them again from zero, and they are only
     * rounded to two decimals when shown.
     */
    double totalDispatchAmount, totalPaidAmount, totalBalance;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_dealerwise_outstanding, container, false);
        init();
        return rootView;
    }

    private void init() {
        ivFragmentHeader = rootView.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Dealer Wise Outstanding");
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the drawer held statically by the home activity: a tap opens it when
                // closed and closes it when open.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT)) {
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                } else {
                    ActHome.drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvDispatcAmount = rootView.findViewById(R.id.tvDispatcAmount);
        tvPaidAmount = rootView.findViewById(R.id.tvPaidAmount);
        tvBalance = rootView.findViewById(R.id.tvBalance);
        cd = new ClassConnectionDetector(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE);
        // With no stored id, an empty string is sent as empId.
        empId = sharedPreferences.getString("user_id", "");
        // The adapter is attached before any data exists. It reads dealerwiseOutstandings
        // directly, so later loads only need notifyDataSetChanged.
        recyclerAdapter = new OustandingRecyclerAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        // Without a connection no request is made and no message is shown, so the list stays empty
        // and the total views keep their layout text.
        if (cd.isConnectingToInternet()) {
            getDealerwiseOutstanding();
        }
    }

    /**
     * Fetches outstandings for empId, fills the list and totals, then refreshes the adapter. The
     * dialog cannot be cancelled by the user, so every path below dismisses it; a reply that comes
     * after the fragment has left its activity is dropped.
     */
    private void getDealerwiseOutstanding() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("empId", empId);
            Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> call = MyRetrofit.getRetrofitAPI().getDealerwiseOutstanding(map);
            call.enqueue(new Callback<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> call, Response<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> response) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    try {
                        // Only a present body with a true status counts as success. A true status
                        // with an empty result still notifies the adapter but skips the totals.
                        if (response.body() != null && response.body().getStatus()) {
                            dealerwiseOutstandings = new ArrayList<>();
                            dealerwiseOutstandings = response.body().getResult();
                            // On an empty result the three total views keep whatever they showed
                            // before, since only the else branch writes them.
                            if (dealerwiseOutstandings.size() == 0) {
                                Toast.makeText(getActivity(), "No Outstanding's Available.!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Totals restart at zero so a repeated load does not add onto the
                                // previous sums.
                                totalDispatchAmount = totalPaidAmount = totalBalance = 0;
                                for (int i = 0; i < dealerwiseOutstandings.size(); i++) {
                                    totalDispatchAmount += Double.parseDouble(dealerwiseOutstandings.get(i).getDispatchAmount());
                                    totalPaidAmount += Double.parseDouble(dealerwiseOutstandings.get(i).getTotalPaid());
                                    // The balance total is built from each row's difference. For
                                    // example, dispatch "1500.75" and paid "500.25" add 1000.5. A
                                    // value that is not a number throws and falls to the catch
                                    // below.
                                    totalBalance += Double.parseDouble(dealerwiseOutstandings.get(i).getDispatchAmount()) - Double.parseDouble(dealerwiseOutstandings.get(i).getTotalPaid());
                                }
                                tvDispatcAmount.setText(String.valueOf(ClassGlobal.round(totalDispatchAmount, 2)));
                                tvPaidAmount.setText(String.valueOf(ClassGlobal.round(totalPaidAmount, 2)));
                                tvBalance.setText(String.valueOf(ClassGlobal.round(totalBalance, 2)));
                            }
                            recyclerAdapter.notifyDataSetChanged();
                        } else if (!response.body().getStatus()) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> call, Throwable t) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Covers failures while building or enqueuing the call, before any callback can run,
            // so the dialog is closed here.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds rows straight from the fragment's dealerwiseOutstandings field, so it always shows the
     * most recently assigned list.
     */
    private class OustandingRecyclerAdapter extends RecyclerView.Adapter<OutstandingRecyclerViewHolder> {
        @NonNull
        @Override
        public OutstandingRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_dealerwise_outstanding, viewGroup, false);
            return new OutstandingRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OutstandingRecyclerViewHolder holder, int position) {
            // Serial numbers are one-based: position 0 shows "1".
            holder.tvSrNo.setText(String.valueOf(position + 1));
            holder.tvDealerName.setText(dealerwiseOutstandings.get(position).getFld_outlet_name());
            // Dispatch and paid amounts are shown as the strings received, unrounded, while the
            // balance beside them is parsed and rounded to two decimals.
            holder.tvDispatchAmt.setText(dealerwiseOutstandings.get(position).getDispatchAmount());
            holder.tvPaidAmt.setText(dealerwiseOutstandings.get(position).getTotalPaid());
            // Per-row balance: dispatch "800" minus paid "250.5" gives 549.5. A non-numeric amount
            // throws NumberFormatException during binding.
            holder.tvBalance.setText(String.valueOf(ClassGlobal.round(Double.parseDouble(dealerwiseOutstandings.get(position).getDispatchAmount()) - Double.parseDouble(dealerwiseOutstandings.get(position).getTotalPaid()), 2)));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dealerwiseOutstandings != null ? dealerwiseOutstandings.size() : 0;
        }
    }

    /**
     * Looks up the five row views once per inflated item, so binding only sets text.
     */
    private class OutstandingRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvSrNo, tvDealerName, tvDispatchAmt, tvPaidAmt, tvBalance;

        public OutstandingRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDispatchAmt = itemView.findViewById(R.id.tvDispatchAmt);
            tvPaidAmt = itemView.findViewById(R.id.tvPaidAmt);
            tvBalance = itemView.findViewById(R.id.tvBalance);
            tvSrNo = itemView.findViewById(R.id.tvSrNo);
            tvDealerName = itemView.findViewById(R.id.tvDealerName);
        }
    }
}
