/*
 * Asks the server for the user's monthly halt and DA expense totals and shows them in two text
 * views. onCreateView binds the two value views, reads the user id and, when online, starts
 * getMonthlyExpense before it sets up the header. getMonthlyExpense posts the user id and writes
 * the returned texts, or shows a warning or error dialog. No figures are computed or kept in the
 * fragment.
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

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Expense;
import com.ralvero.galaxyagro.utils.ClassConnectionDetector;
import com.ralvero.galaxyagro.utils.MyRetrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expense List: the user's halt and DA expense totals of the month, as the server works them out
 * from the expenses submitted.
 */
public class FragmentExpenseList extends Fragment {

    View rootview;
    ImageView ivFragmentHeader;
    TextView tvHeaderText, tvHaltExpense, tvDAExpense;
    String userId;
    private ClassConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_expense_list, container, false);
        tvHaltExpense = rootview.findViewById(R.id.tvHaltExpense);
        tvDAExpense = rootview.findViewById(R.id.tvDAExpense);
        cd = new ClassConnectionDetector(getActivity());

        // If no id was saved, the default "" is posted as userId.
        userId = getActivity().getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");

        // Starting the request before the header is bound is fine: the callback touches only the
        // two value views bound above, and Retrofit runs it on the main thread after onCreateView
        // returns.
        if (cd.isConnectingToInternet())
            getMonthlyExpense();
        else
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);

        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Expense List");

        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        return rootview;
    }

    /*
     *
     * Get Monthly Halt and DA Expense
     * */
    public void getMonthlyExpense() {
        // The dialog comes from ClassGlobal.showProgressDialog, and each callback dismisses it
        // before doing anything else.
        final ProgressDialog dialog = ClassGlobal.showProgressDialog(getActivity(), "Wait while loading..!!");

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);

        MyRetrofit.getRetrofitAPI()
                .getMonthlyExpense(hashMap)
                .enqueue(new Callback<BaseRetroResponse<Expense>>() {
                    @Override
                    public void onResponse(Call<BaseRetroResponse<Expense>> call, Response<BaseRetroResponse<Expense>> response) {
                        dialog.dismiss();
                        // The values are shown only when there is a body, the status is true and a
                        // result exists; any other case goes to the warning branch.
                        if (response.body() != null && response.body().getStatus() && response.body().getResult() != null) {
                            Expense expense = response.body().getResult();
                            // Both totals are shown exactly as the server sends them, with no
                            // rounding or formatting here.
                            tvHaltExpense.setText(expense.getMonthlyHaltExpense());
                            tvDAExpense.setText(expense.getMonthlyDAExpense());
                        } else {
                            // The generic text is the default and is replaced only by a non-empty
                            // server message.
                            String message = "Something Went Wrong..!";
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                                message = response.body().getMessage();

                            ClassGlobal.showWarningDialog(getActivity(), message, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRetroResponse<Expense>> call, Throwable t) {
                        dialog.dismiss();
                        // Connection errors and unparsable replies both show the shared error
                        // string; the two values are left unchanged.
                        ClassGlobal.showErrorDialog(getActivity(), getString(R.string.error_message), null);
                    }
                });
    }
}
