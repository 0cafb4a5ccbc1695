/*
 * Uploads a file from disk, or a string, and returns the stored file's path, or null on failure.
 * The upload takes two synchronous HTTP steps. First, a form-encoded pre-upload request goes to
 * the base URL's "uploadPath" endpoint and returns an upload URL, a set of headers and a final
 * file path. Second, the raw bytes are POSTed to that upload URL with those headers, and the path
 * from the first step is returned when the second step gets a 2xx reply. The Retrofit service and
 * config are static and are set by the constructor, so an instance must be built before any
 * upload. Each request blocks the calling thread. Checked failures, and exceptions caught along
 * the way, are logged and turned into a null return.
 */
package com.ke.httpserver.s3file;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ke.httpserver.LJQTools;
import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.converter.JsonConverterFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**===============================================================================
 * 上传文件接口（支持S3上传）
 ===============================================================================*/
public class LJS3Api {

    private static final String HELPER_FILEUPLOAD_API = "http://upload.example/request/common/fileupload";
    private static final String PRE_UPLOAD_API = "uploadPath";

    /**
     * Static, so every instance shares the service built by the most recent constructor call. Each
     * upload method checks it for null first and returns null if it was never built.
     */
    private static LJS3ApiService mS3ApiService;
    private static LJS3ConfigApi mConfig;

    private static final String S3_SERVER_RELEASE = "https://files.example/web/file/";
    private static final String S3_SERVER_DEBUG = "https://files.example/web/file/";
    /**
     * Handed to JsonConverterFactory, so this one Gson configuration is used for every request and
     * response the service converts.
     */
    private static Gson sGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .create();

    public LJS3Api(@NonNull LJS3ConfigApi config) {
        mConfig = config;
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Each of the read, connect and write timeouts is 15 seconds. All requests, including the
        // absolute-URL uploads, go through this one client.
        okHttpClientBuilder.readTimeout(15000, TimeUnit.MILLISECONDS).connectTimeout(15000, TimeUnit.MILLISECONDS).writeTimeout(15000, TimeUnit.MILLISECONDS);
        // If building the service throws, the assignment below never happens, so mS3ApiService
        // keeps its earlier value. On first construction that value is null.
        try {
            mS3ApiService = new Retrofit.Builder()
                    .addCallAdapterFactory(HttpCallAdapterFactory.create())
                    .addConverterFactory(JsonConverterFactory.create(sGson))
                    .client(okHttpClientBuilder.build())
                    .baseUrl(getBaseUri(config.isDebug()))
                    .build()
                    .create(LJS3ApiService.class);
        } catch (Throwable e) {
            LJQTools.w("LJTSSampleApi init exception:" + e.toString());
        }
    }

    /**
     * Builds the form fields for the pre-upload request. busiType is always the fixed value, and
     * contentType and fileName are always present. fileSuffix is added only when it is non-empty.
     * For example, ("photo", "jpg", "image/jpeg") gives four fields, and ("photo", null,
     * "image/jpeg") gives three.
     */
    private Map<String, String> getPreUploadParams(String fileName,String fileSuffix,String contentType){
        Map<String, String> map = new HashMap<>();
//        [必需] 固定值
        map.put("busiType","appeal_evidence");
//        [必需] 请求的内容类型 eg: multipart/form-data
        map.put("contentType",contentType);
//        [必需] 真实文件名称
        map.put("fileName",fileName);
//        [可选] 文件后缀名称 eg: png mp4 原样返回
        if (!TextUtils.isEmpty(fileSuffix)) {
            map.put("fileSuffix", fileSuffix);
        }
        return map;
    }

    /**
     * Returns the raw Retrofit Response so callers can inspect the body themselves. It returns
     * null when the service is missing, when fileName is empty, or when an exception is thrown.
     * With a non-2xx status, Retrofit still returns a Response, but its body() is null, which the
     * callers treat as a failed pre-upload.
     */
    private Response<LJS3PreUploadRespBean> syncPreUpload(String fileName, String fileSuffix, String contentType) {
        if (mS3ApiService == null) {
            LJQTools.w("syncPreUpload>>mS3ApiService is null !");
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            LJQTools.w("syncPreUpload>>fileName is empty !");
            return null;
        }
        try{
            Map<String, String> queryMap = getPreUploadParams(fileName,fileSuffix, contentType);
            if(queryMap != null && !queryMap.isEmpty()){
                Call<LJS3PreUploadRespBean> call = mS3ApiService.syncPreUpload(queryMap);
                return call.execute();
            }else{
                LJQTools.w("syncPreUpload>>queryMap is empty !");
            }
        } catch (Throwable e) {
            LJQTools.w("syncPreUpload>>exception:" + e.toString());
        }
        return null;
    }

    /**
     * Second step for string content. It sends the content as the raw POST body to the URL and
     * with the headers supplied by the pre-upload reply.
     */
    private Response<Void> syncUploadFileStep2(String url, Map<String, String> header, String content){
        if (mS3ApiService == null) {
            LJQTools.w("syncUploadFile>>mS3ApiService is null !");
            return null;
        }
        LJQTools.i("syncUploadFile>>url:"+url);
        if (TextUtils.isEmpty(url)) {
            LJQTools.w("syncUploadFile>>content is empty !");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            LJQTools.w("syncUploadFile>>content is empty !");
            return null;
        }
        // Copies only the headers that have non-empty values into a new map, so the map from the
        // pre-upload reply is never changed. For example, {"A":"1","B":""} sends only A.
        Map<String, String> header_s = new HashMap<>();
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    header_s.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // A null media type means the body sets no Content-Type of its own, and OkHttp encodes the
        // string as UTF-8. The length check below therefore counts UTF-8 bytes. Because content
        // was already checked to be non-empty, the count is normally positive.
        RequestBody requestBody = RequestBody.create(null, content);
        try {
            long length = requestBody.contentLength();
            if (length <= 0) {
                LJQTools.i("syncUploadFile>>requestBody is null !");
                return null;
            }
        } catch (Throwable e) {
            LJQTools.i("syncUploadFile>> e:" + e.toString());
            return null;
        }
        try {
            // execute() blocks until the upload URL answers or a 15-second timeout fires. A thrown
            // exception becomes a null return, while an HTTP error comes back as a Response that
            // is not successful.
            Call<Void> call = mS3ApiService.syncUploadFile(url, header_s, requestBody);
            return call.execute();
        } catch (Throwable e) {
            LJQTools.i("syncUploadFile>> e2:" + e.toString());
        }
        return null;
    }

    /**
     * File version of the second step. It does the same header filtering, but streams the file as
     * the body, and it rejects a path that is missing, a directory, or a zero-length file.
     */
    private Response<Void> syncUploadFileWithFileStep2(String url, Map<String, String> header, String filePath){
        if (mS3ApiService == null) {
            LJQTools.i("syncUploadFile>>mS3ApiService is null !");
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            LJQTools.i("syncUploadFile>>url is empty !");
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            LJQTools.i("syncUploadFile>>filePath is empty !");
            return null;
        }
        try {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                LJQTools.i("syncUploadFile>>file is not exist or not file !");
                return null;
            }
            Map<String, String> header_s = new HashMap<>();
            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        header_s.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The body reads straight from the file when the request is sent, so the file must
            // still exist and be unchanged until execute() returns.
            RequestBody requestBody = RequestBody.create(null, file);
            long length = requestBody.contentLength();
            if (length <= 0) {
                LJQTools.i("syncUploadFile>>requestBody is null !");
                return null;
            }
            Call<Void> call = mS3ApiService.syncUploadFile(url, header_s, requestBody);
            return call.execute();
        } catch (Throwable e) {
            LJQTools.w("syncUploadFile>>e:"+e.toString());
        }
        return null;
    }

    /**
     * Public entry point for uploading from disk. It goes through the two-step pre-upload flow in
     * syncUploadFileWithFileVersion2.
     */
    public String syncUploadFileWithFile(MediaType mediaType, String fileName, String filePath) {
        return syncUploadFileWithFileVersion2(mediaType, fileName, filePath);
    }

    /**
     * Single-request variant. It posts the file as a multipart field named "file" to
     * HELPER_FILEUPLOAD_API. The upload counts as successful only when the reply's code equals
     * CODE_SUCCESS and data is non-null, and then data.url is returned.
     */
    private String syncUploadFileWithFileVersion1(MediaType mediaType, String fileName, String filePath){
        if (mS3ApiService == null) {
            LJQTools.i("syncUploadFileWithFile>>mS3ApiService is null !");
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            LJQTools.i("syncUploadFileWithFile>>filePath is empty !");
            return null;
        }
        try {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                LJQTools.i("syncUploadFileWithFile>>file is not exist or not file !");
                return null;
            }
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", (TextUtils.isEmpty(fileName) ? file.getName() : fileName), RequestBody.create(mediaType, file));
            Call<LJS3HelperUploadFileRespBean> call = mS3ApiService.syncUploadFileByMultipart(HELPER_FILEUPLOAD_API, part);
            Response<LJS3HelperUploadFileRespBean> response = call.execute();
            if (response != null) {
                LJS3HelperUploadFileRespBean respBean = response.body();
                if (respBean != null) {
                    if (LJS3HelperUploadFileRespBean.CODE_SUCCESS == respBean.code && respBean.data != null) {
                        LJQTools.i("syncUploadFileWithFile >> uploadFile Successful ! file:" + respBean.data.url);
                        return respBean.data.url;
                    }
                }
            }
        } catch (Throwable e) {
            LJQTools.w("syncUploadFileWithFile>>e:"+e.toString());
        }
        return null;
    }

    /**
     * Two-step upload from disk. fileName is optional here; when it is empty, the name of the file
     * on disk is used.
     */
    private String syncUploadFileWithFileVersion2(MediaType mediaType, String fileName, String filePath){
        if (mS3ApiService == null) {
            LJQTools.i("syncUploadFileWithFile>>mS3ApiService is null !");
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            LJQTools.i("syncUploadFileWithFile>>filePath is empty !");
            return null;
        }
        try {
            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                LJQTools.i("syncUploadFileWithFile>>file is not exist or not file !");
                return null;
            }

            if(TextUtils.isEmpty(fileName)){
                fileName = file.getName();
            }

            String fileSuffix = null;
            // Splits the name at its last dot into a base name and a suffix. "photo.v1.jpg" gives
            // "photo.v1" and "jpg". "README" and "archive." keep their whole name and get no
            // suffix, because a dot at the very end is not split. ".env" gives an empty base name,
            // which syncPreUpload rejects, so the upload returns null.
            int index = fileName.lastIndexOf(".");
            if (index != -1 && (index + 1) < fileName.length()) {
                fileSuffix = fileName.substring(index + 1);
                fileName = fileName.substring(0, index);
            }

            //预上传接口，获取s3参数
            Response<LJS3PreUploadRespBean> preUploadResponse = syncPreUpload(fileName, fileSuffix, mediaType.toString());
            // mediaType.toString() is sent as the contentType field, so a type such as image/png
            // appears there exactly as given.
            if(preUploadResponse != null){
                LJS3PreUploadRespBean responseBean = preUploadResponse.body();
                if(responseBean != null){
                    LJS3PreUploadResultBean resultBean = responseBean.data;
                    if(resultBean != null){
                        if(!TextUtils.isEmpty(resultBean.uploadPath)){
                            //上传文件
                            Response<Void> response_step2 = syncUploadFileWithFileStep2(resultBean.uploadPath, resultBean.header, filePath);
                            // Success depends only on a 2xx status from the upload URL. The
                            // returned path comes from the pre-upload reply, not from this
                            // response.
                            if(response_step2 != null ? response_step2.isSuccessful() : false){
                                LJQTools.release_e("syncUploadFileWithFile >> uploadFile Successful,filePath:"+resultBean.filePath);
                                return resultBean.filePath;
                            }else{
                                LJQTools.release_e("syncUploadFileWithFile >> uploadFile Failed");
                            }
                        }else{
                            LJQTools.release_e("syncUploadFileWithFile >> preUpload response uploadPath is null !");
                        }
                    }else{
                        LJQTools.release_e("syncUploadFileWithFile >> preUpload responseBean is null !");
                    }
                }else{
                    LJQTools.release_e("syncUploadFileWithFile >> preUpload responseBean is null !");
                }
            }else{
                LJQTools.release_e("syncUploadFileWithFile >> preUpload response is null !");
            }
        } catch (Throwable e) {
            LJQTools.w("syncUploadFileWithFile>>e:"+e.toString());
        }
        return null;
    }


    /**
     * type String
     * eg:形式为 image/jpeg，m4v  video/x-m4v，png image/png，m4a audio/x-m4a，nff application/octet-stream
     * types = MediaType .parse("application/json;charset=utf-8");
       eg: MultipartBody.FORM,"application/octet-stream"
     */
    public String syncUploadFile(MediaType mediaType,String fileName, String content) {
        // Public entry point for string content. It goes through the two-step flow in
        // syncUploadFileVersion2. Unlike the file variant, fileName is required.
        return syncUploadFileVersion2(mediaType,fileName, content);
    }

    /**
     * Single-request string variant. It sends content as a multipart "file" part under fileName
     * and returns data.url only when code equals CODE_SUCCESS.
     */
    private String syncUploadFileVersion1(MediaType mediaType,String fileName, String content){
        if (mS3ApiService == null) {
            LJQTools.w("syncUploadFile>>mS3ApiService is null !");
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            LJQTools.w("syncPreUpload>>fileName is empty !");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            LJQTools.w("syncUploadFile>>content is empty !");
            return null;
        }
        try {
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(mediaType, content));
            Call<LJS3HelperUploadFileRespBean> call = mS3ApiService.syncUploadFileByMultipart(HELPER_FILEUPLOAD_API, part);
            Response<LJS3HelperUploadFileRespBean> response = call.execute();
            if (response != null) {
                LJS3HelperUploadFileRespBean respBean = response.body();
                if (respBean != null) {
                    if (LJS3HelperUploadFileRespBean.CODE_SUCCESS == respBean.code && respBean.data != null) {
                        LJQTools.i("syncUploadFile >> uploadFile Successful ! file:" + respBean.data.url);
                        return respBean.data.url;
                    }
                }
            }
        } catch (Throwable e) {
            LJQTools.i("syncUploadFile>> e2:" + e.toString());
        }
        LJQTools.i("syncUploadFile >> uploadFile failure !");
        return null;
    }

    /**
     * Two-step upload of string content. Unlike the file variant, its body has no try block, so it
     * relies on syncPreUpload and syncUploadFileStep2 to catch their own exceptions.
     */
    private String syncUploadFileVersion2(MediaType mediaType,String fileName, String content){
        if (mS3ApiService == null) {
            LJQTools.release_e("syncUploadFile>>mS3ApiService is null !");
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            LJQTools.release_e("syncUploadFile>>fileName is empty !");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            LJQTools.release_e("syncUploadFile>>content is empty !");
            return null;
        }

        // Same last-dot split as the file variant. For example, "log.txt" is sent as fileName
        // "log" with fileSuffix "txt".
        String fileSuffix = null;
        int index = fileName.lastIndexOf(".");
        if(index != -1 && (index+1) < fileName.length()){
            fileSuffix = fileName.substring(index + 1);
            fileName = fileName.substring(0,index);
        }

        //预上传接口，获取s3参数
        Response<LJS3PreUploadRespBean> preUploadResponse = syncPreUpload(fileName, fileSuffix, mediaType.toString());
        if (preUploadResponse != null) {
            LJS3PreUploadRespBean responseBean = preUploadResponse.body();
            if (responseBean != null) {
                LJS3PreUploadResultBean resultBean = responseBean.data;
                if (resultBean != null) {
                    if (!TextUtils.isEmpty(resultBean.uploadPath)) {
                        //上传文件
                        Response<Void> response_step2 = syncUploadFileStep2(resultBean.uploadPath, resultBean.header, content);
                        if (response_step2 != null ? response_step2.isSuccessful() : false) {
                            LJQTools.release_e("syncUploadFile >> uploadFile Successful,filePath:"+resultBean.filePath);
                            return resultBean.filePath;
                        } else {
                            LJQTools.release_e("syncUploadFile >> uploadFile Failed");
                        }
                    } else {
                        LJQTools.release_e("syncUploadFile >> preUpload response uploadPath is null !");
                    }
                } else {
                    LJQTools.release_e("syncUploadFile >> preUpload responseBean is null !");
                }
            } else {
                LJQTools.release_e("syncUploadFile >> preUpload responseBean is null !");
            }
        } else {
            LJQTools.release_e("syncUploadFile >> preUpload response is null !");
        }
        return null;
    }

    /**
     * Chooses the Retrofit base URL from the config's debug flag. Retrofit requires a base URL
     * that ends in '/', and both constants do.
     */
    private static String getBaseUri(boolean isDebug) {
        if (isDebug) {
            return S3_SERVER_DEBUG;
        } else {
            return S3_SERVER_RELEASE;
        }
    }


    interface LJS3ApiService {

        /**
         * 预上传接口，获取s3参数
         */
        @FormUrlEncoded
        @POST("uploadPath")
        Call<LJS3PreUploadRespBean> syncPreUpload(@FieldMap Map<String, String> formParameter);


        /**
        * 此处仅作为传递入参，让此接口为retrofit生成真正接口
        **/
        @Multipart
        @POST
        Call<LJS3HelperUploadFileRespBean> syncUploadFileByMultipart(@Url String url, @Part MultipartBody.Part part);

        /**
        * s3真真正正上传接口
        **/
        @POST
        Call<Void> syncUploadFile(@Url String url, @HeaderMap Map<String, String> header, @Body RequestBody body);
    }

}
