/*
 * Declares the backend endpoints as Retrofit calls, which ServiceFactory turns into a working
 * implementation. Most answers come wrapped in BaseModel with a typed data field, while the
 * password-URL and micc switch calls answer with CommonResponse. Request bodies are serialized by
 * Gson, so the HashMap parameters become JSON objects keyed by their map keys.
 */
package com.example.rczyclientapp.api;

import com.example.rczyclientapp.model.BalanceBean;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.CheckMiccBean;
import com.example.rczyclientapp.model.CodeBean;
import com.example.rczyclientapp.model.CodeResp;
import com.example.rczyclientapp.model.CommonResponse;
import com.example.rczyclientapp.model.LoginData;
import com.example.rczyclientapp.model.LoginParam;
import com.example.rczyclientapp.model.PayAvaileBean;
import com.example.rczyclientapp.model.PayResultBean;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app backend's API (paths relative to AppConfig.getApiUrl()).
 */
public interface ApiService {

    @POST("app/sms/sendCode")
    Call<BaseModel<CodeBean>> sendCode(@Body CodeResp codeResp);

    /**
     * Code login, password login and register all send a LoginParam and answer with LoginData.
     */
    @POST("app/user/loginByCode")
    Call<BaseModel<LoginData>> loginByCode(@Body LoginParam param);

    @POST("app/user/loginByPassword")
    Call<BaseModel<LoginData>> loginByPassword(@Body LoginParam param);

    @POST("app/user/register")
    Call<BaseModel<LoginData>> register(@Body LoginParam param);

    /**
     * Raw BaseModel: data has no declared type, so Gson reads any data it finds as generic maps
     * and lists.
     */
    @POST("app/user/resetPassword")
    Call<BaseModel> resetPassword(@Body LoginParam param);

    @GET("app/pay/updatePasswordUrl")
    Call<CommonResponse> getUpdatePasswordUrl();

    @GET("app/pay/forgetPasswordUrl")
    Call<CommonResponse> getForgetPasswordUrl();

    @GET("app/pay/micc/status")
    Call<BaseModel<CheckMiccBean>> checkMiccStatus();

    /**
     * Close and open send no body; the path alone selects the action.
     */
    @POST("app/pay/micc/close")
    Call<CommonResponse> closeMiccPay();

    @POST("app/pay/micc/open")
    Call<CommonResponse> openMiccPay();

    @GET("app/account/balance")
    Call<BaseModel<BalanceBean>> getBalance();

    /**
     * data is a bare number, which Gson reads into a Float.
     */
    @GET("app/account/withdrawCharge")
    Call<BaseModel<Float>> getWithdrawCharge();

    @GET("app/account/settlementNo")
    Call<BaseModel<String>> getSettlementNo();

    /**
     * data is a JSON array, read into a list of PayAvaileBean.
     */
    @GET("app/pay/availableList")
    Call<BaseModel<List<PayAvaileBean>>> getPayAvailableList();

    /** params: money (fen, text), settlementNo; data is the order number. */
    @POST("app/account/withdraw")
    Call<CommonResponse> withdraw(@Body HashMap<String, Object> params);

    /** params: accountDetailsNo. */
    @POST("app/account/payDetail")
    Call<BaseModel<PayResultBean>> getPayDetail(@Body HashMap<String, Object> params);

    /** params: accountDetailsNo, cancelType. */
    @POST("app/account/cancelOrder")
    Call<CommonResponse> cancelOrder(@Body HashMap<String, Object> params);

    /** data is the stored file's URL. */
    @Multipart
    @POST("app/file/upload")
    Call<BaseModel<String>> uploadFile(@Part MultipartBody.Part part, @Query("fileType") int fileType);
}
