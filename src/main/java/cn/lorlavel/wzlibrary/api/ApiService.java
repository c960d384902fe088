/*
 * Declares the backend calls that Retrofit turns into HTTP requests: a version check, a multipart
 * file upload and a picture upload. Each relative path resolves against the base URL that
 * ApiServiceGenerator picks.
 */
package cn.lorlavel.wzlibrary.api;

import cn.lorlavel.wzlibrary.model.AppVersionResp;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.RefuelingBean;
import cn.lorlavel.wzlibrary.model.UploadBean;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {

    //检查app更新
    @GET("customer/app/version/last")
    Call<BaseModel<AppVersionResp>> getAppListVersion();

    /**
     * fileType travels as a URL query parameter, not as a multipart part.
     */
    @Multipart
    @POST("file/file/upload")
    Call<BaseModel<List<UploadBean>>> uploadFile(@Part MultipartBody.Part  part, @Query("fileType") int fileType);

    @POST("file/file/cheerUpPictureUpload")
    Call<BaseModel<RefuelingBean>> cheerUpPictureUpload(@Body MultipartBody requestBody);

}
