/*
 * Declares the server endpoints as Retrofit calls. Retrofit builds the implementation, turns each
 * method into an HTTP request, and a converter maps the JSON reply into the BaseRetroResponse type
 * argument. Form calls send the caller's Map as url-encoded fields. Multipart calls send each
 * RequestBody in the map as a named part, with the image parts added. GET calls send nothing
 * beyond the path. Each returned Call runs once, through execute or enqueue; running it again
 * needs clone.
 */
package com.ralvero.galaxyagro.utils;

import com.ralvero.galaxyagro.model.Bank;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.model.Category;
import com.ralvero.galaxyagro.model.CollectionList;
import com.ralvero.galaxyagro.model.CollectionWiseTargetAchievement;
import com.ralvero.galaxyagro.model.DealerName;
import com.ralvero.galaxyagro.model.DealerwiseOutstanding;
import com.ralvero.galaxyagro.model.DispatchList;
import com.ralvero.galaxyagro.model.Employee;
import com.ralvero.galaxyagro.model.Expense;
import com.ralvero.galaxyagro.model.ExpenseParameters;
import com.ralvero.galaxyagro.model.FarmerDetails;
import com.ralvero.galaxyagro.model.GalleryImage;
import com.ralvero.galaxyagro.model.Leave;
import com.ralvero.galaxyagro.model.LocationRout;
import com.ralvero.galaxyagro.model.OrderList;
import com.ralvero.galaxyagro.model.OutletDetails;
import com.ralvero.galaxyagro.model.Product;
import com.ralvero.galaxyagro.model.ProductCategory;
import com.ralvero.galaxyagro.model.ProductSpeciality;
import com.ralvero.galaxyagro.model.Schemes;
import com.ralvero.galaxyagro.model.Testimonial;
import com.ralvero.galaxyagro.model.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The server calls made through Retrofit. Each path is the method name, relative to the base URL.
 * Calls whose reply result is not read return the raw BaseRetroResponse.
 */
public interface ApiInterface {

    /**
     * The map keys become the part names, and the image part must carry its own form name, as
     * MultipartBody.Part.createFormData gives it.
     */
    @Multipart
    @POST("addInoutDetails")
    Call<BaseRetroResponse<String>> addInoutDetails(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part image);

    /**
     * Retrofit url-encodes the FieldMap entries. A null key or value in the map makes Retrofit
     * throw before anything is sent, so callers must put empty Strings instead of nulls.
     */
    @FormUrlEncoded
    @POST("addLocation")
    Call<BaseRetroResponse> addLocation(@FieldMap Map<String, String> params);

    /**
     * Every value goes as a String, so the caller must convert numbers such as coordinates before
     * putting them in the map.
     */
    @FormUrlEncoded
    @POST("addGpsInfo")
    Call<BaseRetroResponse> addGpsInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addLeaveDetails")
    Call<BaseRetroResponse> addLeaveDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getLeaveDetails")
    Call<BaseRetroResponse<ArrayList<Leave>>> getLeaveDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDealerwiseOutstanding")
    Call<BaseRetroResponse<ArrayList<DealerwiseOutstanding>>> getDealerwiseOutstanding(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDispatchDetails")
    Call<BaseRetroResponse<ArrayList<DispatchList>>> getDispatchDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addStock")
    Call<BaseRetroResponse<String>> addStock(@FieldMap Map<String, String> params);

    /**
     * The reply is typed as List, and each item is read through OutletDetails' SerializedName
     * keys.
     */
    @FormUrlEncoded
    @POST("getNearByOutlets")
    Call<BaseRetroResponse<List<OutletDetails>>> getNearByOutlets(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("diagnosePinLocation")
    Call<BaseRetroResponse> diagnosePinLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addExistingDealerLocation")
    Call<BaseRetroResponse> addExistingDealerLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addShopInOut")
    Call<BaseRetroResponse> addShopInOut(@FieldMap Map<String, String> params);

    @GET("getBankDetails")
    Call<BaseRetroResponse<ArrayList<Bank>>> getBankDetails();

    /**
     * Sends any number of image parts in one request; each element of images becomes one part, in
     * array order.
     */
    @Multipart
    @POST("submitPaymentDetails")
    Call<BaseRetroResponse> submitPaymentDetails(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part[] images);

    @FormUrlEncoded
    @POST("getCollectionList")
    Call<BaseRetroResponse<ArrayList<CollectionList>>> getCollectionList(@FieldMap Map<String, String> params);

    /**
     * Replies with a single object rather than a list, as getMonthlyExpense and
     * getUserWiseLocationDetails also do.
     */
    @FormUrlEncoded
    @POST("getCollectionTargetAchievement")
    Call<BaseRetroResponse<CollectionWiseTargetAchievement>> getCollectionTargetAchievement(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("searchDealers")
    Call<BaseRetroResponse<ArrayList<DealerName>>> searchDealers(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getSchemes")
    Call<BaseRetroResponse<ArrayList<Schemes>>> getSchemes(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> getTalukaWiseOutletForOrder(@FieldMap Map<String, String> params);

    /**
     * Returns the products grouped as Category items, while getProductStock returns a flat Product
     * list.
     */
    @FormUrlEncoded
    @POST("getProductsForStock")
    Call<BaseRetroResponse<ArrayList<Category>>> getProductsForStock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductStock")
    Call<BaseRetroResponse<ArrayList<Product>>> getProductStock(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductSpecialityImages")
    Call<BaseRetroResponse<ArrayList<ProductSpeciality>>> getProductSpecialityImages(@FieldMap Map<String, String> params);

    @GET("getFarmerTestimonial")
    Call<BaseRetroResponse<ArrayList<Testimonial>>> getFarmerTestimonial();

    @FormUrlEncoded
    @POST("getOrderList")
    Call<BaseRetroResponse<ArrayList<OrderList>>> getOrderList(@FieldMap Map<String, String> params);

    /**
     * Typed as List rather than ArrayList; Gson builds an ArrayList for it all the same.
     */
    @FormUrlEncoded
    @POST("getFarmerList")
    Call<BaseRetroResponse<List<FarmerDetails>>> getFarmerList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getVehicleType")
    Call<BaseRetroResponse<ArrayList<Vehicle>>> getVehicleType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getExpenseParameters")
    Call<BaseRetroResponse<ArrayList<ExpenseParameters>>> getExpenseParameters(@FieldMap Map<String, String> params);

    /**
     * The path comes from the annotation, not the method name, so renaming the method leaves the
     * request unchanged.
     */
    @FormUrlEncoded
    @POST("add_expense_details")
    Call<BaseRetroResponse<String>> add_expense_details(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getMonthlyExpense")
    Call<BaseRetroResponse<Expense>> getMonthlyExpense(@FieldMap Map<String, String> params);

    @GET("getEmployeeList")
    Call<BaseRetroResponse<ArrayList<Employee>>> getEmployeeList();

    @FormUrlEncoded
    @POST("getUserWiseLocationDetails")
    Call<BaseRetroResponse<LocationRout>> getUserWiseLocationDetails(@FieldMap Map<String, String> params);

    @GET("getProductCategories")
    Call<BaseRetroResponse<ArrayList<ProductCategory>>> getProductCategories();

    @GET("getGalleryImages")
    Call<BaseRetroResponse<ArrayList<GalleryImage>>> getGalleryImages();

    @FormUrlEncoded
    @POST("addEnquiry")
    Call<BaseRetroResponse> addEnquiry(@FieldMap Map<String, String> params);
}
