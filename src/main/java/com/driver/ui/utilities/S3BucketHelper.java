package com.driver.ui.utilities;

import android.content.Context;
import android.os.Handler;

import com.utilities.ServerUrl;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads an image's thumbnail and large copies to the S3 bucket with an HTTP PUT each, under
 * "<folder>/thumb/<file name>" and "<folder>/large/<file name>", on a background thread. The
 * listener is called once, on the main thread, with the large copy's URL when both uploads
 * succeeded.
 */
public class S3BucketHelper {
    private static final String BUCKET_URL = "https://s3.amazonaws.com/";
    private static final OkHttpClient client = new OkHttpClient();
    private Context context;

    public S3BucketHelper(Context context) {
        this.context = context;
    }

    public void uploadFile(final S3BucketFile s3BucketFile) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String thumbUrl = upload(s3BucketFile.folder + "/thumb/", s3BucketFile.thumb_local_path);
                String largeUrl = upload(s3BucketFile.folder + "/large/", s3BucketFile.large_local_path);
                s3BucketFile.success = thumbUrl != null && largeUrl != null;
                s3BucketFile.bucket_large_url = largeUrl;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (s3BucketFile.onS3BucketHelperListener != null) {
                            s3BucketFile.onS3BucketHelperListener.onUploadComplete(s3BucketFile);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the URL the file was put to (what ServerUrl.map made of the bucket's), or null when
     * there is no file or the upload failed.
     */
    private String upload(String key, String localPath) {
        if (localPath == null) return null;
        File file = new File(localPath);
        String url = ServerUrl.map(BUCKET_URL + key + file.getName());
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("image/jpeg"), file)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? url : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static class S3BucketFile {
        private String folder;
        private String thumb_local_path;
        private String large_local_path;
        private boolean success;
        private String bucket_large_url;
        private OnS3BucketHelperListener onS3BucketHelperListener;

        /**
         * folder is the bucket folder, e.g. "brtaxinew/drivers".
         */
        public S3BucketFile(String folder, String thumb_local_path, String large_local_path) {
            this.folder = folder;
            this.thumb_local_path = thumb_local_path;
            this.large_local_path = large_local_path;
        }

        public void setOnS3BucketHelperListener(OnS3BucketHelperListener onS3BucketHelperListener) {
            this.onS3BucketHelperListener = onS3BucketHelperListener;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getBucket_large_url() {
            return bucket_large_url;
        }

        @Override
        public String toString() {
            return "S3BucketFile{folder=" + folder + ", large=" + large_local_path + ", success=" + success
                    + ", bucket_large_url=" + bucket_large_url + "}";
        }
    }

    public interface OnS3BucketHelperListener {
        void onUploadComplete(S3BucketFile file);
    }
}
