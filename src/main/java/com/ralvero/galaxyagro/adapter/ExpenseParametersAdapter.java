/*
 * Binds expense parameter rows to a RecyclerView and keeps the amounts the user types in the same
 * row objects. Each holder has a single TextWatcher, which is muted by isBinding while
 * onBindViewHolder writes text. Only user edits therefore update a row and call onExpTextChange
 * with its position. Binding row id "1" always forces its amount to the travelling amount given to
 * the constructor. Tapping a row's image passes that position to FragmentExpenseMaster.addMedia,
 * and a non-empty fldImageName is shown as a local file thumbnail through Picasso.
 */
package com.ralvero.galaxyagro.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Fragment.FragmentExpenseMaster;
import com.ralvero.galaxyagro.model.ExpenseParameters;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the expense parameters dialog: name, amount and one image per row. Amounts are written
 * into the row objects of the list it was built with, so the fragment's list sees them.
 */
public class ExpenseParametersAdapter extends RecyclerView.Adapter<ExpenseParametersAdapter.ExpenseParametersHolder> {
    Context context;
    ArrayList<ExpenseParameters> listExpenseParameters;
    OnExpenseEventListener onExpenseEventListener;
    /**
     * Fixed at construction; a new travelling amount only reaches row "1" through a new adapter.
     */
    double travellingAmount;

    public interface OnExpenseEventListener {
        void onExpTextChange(int position);
    }

    public ExpenseParametersAdapter(Context context, ArrayList<ExpenseParameters> listExpenseParameters, OnExpenseEventListener onExpenseEventListener, double travellingAmount) {
        this.context = context;
        this.listExpenseParameters = listExpenseParameters;
        this.onExpenseEventListener = onExpenseEventListener;
        this.travellingAmount = travellingAmount;
    }

    /**
     * Returns the list the adapter was built with, not a copy, so it carries the amounts typed so
     * far.
     */
    public ArrayList<ExpenseParameters> getList() {
        return listExpenseParameters;
    }

    @Override
    public ExpenseParametersHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_expense_parameters, viewGroup, false);
        return new ExpenseParametersHolder(v);
    }

    @Override
    public void onBindViewHolder(final ExpenseParametersHolder holder, final int position) {
        ExpenseParameters expenseParameters = listExpenseParameters.get(position);
        holder.tvExpName.setText(expenseParameters.getFldExpName());

        // Row "1" is the travelling expense: its amount is the travelling amount of the form and
        // cannot be typed here.
        holder.isBinding = true;
        // Comparing on the literal makes a null id fall into the editable branch rather than
        // throw.
        if ("1".equals(expenseParameters.getFldExpId())) {
            // The model is written as well as the field, so the total includes the travelling
            // amount without any edit by the user.
            expenseParameters.setAmount(travellingAmount);
            holder.etAmount.setText(String.valueOf(travellingAmount));
            holder.etAmount.setEnabled(false);
        } else {
            // An amount of 0 shows as empty text; the watcher reads empty text back as 0, so the
            // two stay consistent.
            holder.etAmount.setText(expenseParameters.getAmount() == 0 ? "" : String.valueOf(expenseParameters.getAmount()));
            holder.etAmount.setEnabled(true);
        }
        holder.isBinding = false;

        // The image is a local file path; submit sends it as Base64.
        if (expenseParameters.getFldImageName() != null && !expenseParameters.getFldImageName().isEmpty()) {
            // Resized and cropped to 120 x 120 pixels, so large camera files are not decoded at
            // full size for a thumbnail.
            Picasso.with(context).load(new File(expenseParameters.getFldImageName())).resize(120, 120).centerCrop().into(holder.ivAttach);
        } else {
            // Holders are recycled, so a load still running for an earlier row must be cancelled,
            // or its image could land on this row after the camera icon is set.
            Picasso.with(context).cancelRequest(holder.ivAttach);
            holder.ivAttach.setImageResource(android.R.drawable.ic_menu_camera);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (listExpenseParameters != null) ? listExpenseParameters.size() : 0;
    }

    public class ExpenseParametersHolder extends RecyclerView.ViewHolder {
        TextView tvExpName;
        EditText etAmount;
        ImageView ivAttach;
        /**
         * True only between the two setText paths in onBindViewHolder; afterTextChanged ignores
         * changes made while it is set.
         */
        boolean isBinding = false;

        public ExpenseParametersHolder(View view) {
            super(view);
            tvExpName = view.findViewById(R.id.tvExpName);
            etAmount = view.findViewById(R.id.etAmount);
            ivAttach = view.findViewById(R.id.ivAttach);

            // Added once per holder; text set while binding is not an edit.
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to a row, such as after a
                    // removal, and indexing the list with it would throw.
                    if (isBinding || position == RecyclerView.NO_POSITION) return;
                    double amount = 0;
                    try {
                        // "12.5" gives 12.5. Text that does not parse, such as "" or ".", leaves
                        // amount at 0, so clearing the field zeroes the row.
                        amount = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    listExpenseParameters.get(position).setAmount(amount);
                    // Called after the row is updated, so the listener reads the new amount from
                    // the list.
                    onExpenseEventListener.onExpTextChange(position);
                }
            });

            // The picked image comes back to FragmentExpenseMaster.onActivityResult (code 1016).
            ivAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // The cast requires the adapter to be built with an Activity context; any
                    // other context throws ClassCastException here.
                    FragmentExpenseMaster.addMedia(1016, (Activity) context, position);
                }
            });
        }
    }
}
