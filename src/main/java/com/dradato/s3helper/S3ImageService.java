package com.dradato.s3helper;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dradato.dao.User;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.seller.AddProductScreen;
import com.dradato.ui.seller.CreateShopScreen;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the images picked on CreateShopScreen ("type" shop) or AddProductScreen ("type"
 * product) to the image store, one multipart POST per file, and then tells the screen through a
 * local broadcast on its TAG: "is_image_uploaded" (all files stored) and "path" (the stored paths,
 * comma-separated; on failure the file that failed). Product images are stored under
 * "shop_id/file name" and shop images under the file name, the names the screens then send with
 * the product or shop.
 */
public class S3ImageService extends IntentService {
    private static final String TAG = S3ImageService.class.getSimpleName();
    /**
     * Upload endpoint of the image store: the setting "dradato.upload.url", by default the API's
     * base URL (setting "dradato.api.url", as ApiClient reads it) plus "upload_image".
     */
    static String uploadUrl() {
        return System.getProperty("dradato.upload.url",
                System.getProperty("dradato.api.url", "https://www.shop-api.example/api/10/") + "upload_image");
    }

    public S3ImageService() {
        super(TAG);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> files = (ArrayList<String>) intent.getSerializableExtra("file_path");
        String shopId = intent.getStringExtra("shop_id");
        String type = intent.getStringExtra("type");
        boolean isProduct = "product".equals(type);

        User user = LocalPreferences.getUser(this);
        OkHttpClient client = new OkHttpClient();
        String uploadUrl = uploadUrl();
        StringBuilder paths = new StringBuilder();
        boolean uploaded = files != null && !files.isEmpty();
        if (uploaded) {
            for (String filePath : files) {
                File file = new File(filePath);
                String key = isProduct ? shopId + "/" + file.getName() : file.getName();
                try {
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("userId", user.getUserID())
                            .addFormDataPart("accessToken", user.getAccessToken())
                            .addFormDataPart("type", "" + type)
                            .addFormDataPart("key", key)
                            .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                            .build();
                    Response response = client.newCall(new Request.Builder().url(uploadUrl).post(body).build()).execute();
                    UploadResponse result = new Gson().fromJson(response.body().string(), UploadResponse.class);
                    response.close();
                    if (!response.isSuccessful() || result == null || result.getStatusCode() != 200 || result.result == null) {
                        AppLogger.e(TAG, "Upload refused for " + filePath + " : " + (result == null ? response.code() : result.getMessage()));
                        uploaded = false;
                    } else {
                        paths.append(paths.length() == 0 ? "" : ",").append(result.result.path);
                    }
                } catch (Exception e) {
                    AppLogger.e(TAG, "Upload failed for " + filePath, e);
                    uploaded = false;
                }
                if (!uploaded) {
                    paths.setLength(0);
                    paths.append(filePath);
                    break;
                }
            }
        }

        Intent result = new Intent(isProduct ? AddProductScreen.TAG : CreateShopScreen.TAG);
        result.putExtra("is_image_uploaded", uploaded);
        result.putExtra("path", paths.toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    static class UploadResponse extends BaseResponse {
        @SerializedName("result")
        @Expose
        Result result;

        static class Result {
            @SerializedName("path")
            @Expose
            String path;
        }
    }
}
