package cn.lannorex.parking.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous requests over one shared OkHttpClient. Every callback runs on an okhttp thread,
 * so callers post to their own Handler before touching views.
 */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpUtil sInstance;

    private final OkHttpClient mClient;

    private HttpUtil() {
        mClient = new OkHttpClient();
    }

    public static synchronized HttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /**
     * Posts body to url. Any HTTP reply goes to onSuccess, whatever its status code; the reply is
     * closed once onSuccess returns.
     */
    public void post(String url, RequestBody body, final OnHttpListener listener) {
        Request request = new Request.Builder().url(url).post(body).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    listener.onSuccess(response);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Posts json text as "application/json; charset=utf-8".
     */
    public void post(String url, String json, OnHttpListener listener) {
        post(url, RequestBody.create(JSON, json), listener);
    }

    /**
     * Downloads url into destDir/fileName, creating destDir if needed. Progress is reported in
     * percent each time it changes, or -1 when the server sends no length.
     */
    public void downloadFile(String url, final String destDir, final String fileName,
            final OnDownloadFileListener listener) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed("HTTP " + response.code());
                        return;
                    }
                    File dir = new File(destDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    file = new File(dir, fileName);
                    long total = body.contentLength();
                    listener.onDownloadStart(total);
                    try (InputStream in = body.byteStream();
                            OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int last = -2;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            int progress = total > 0 ? (int) (sum * 100 / total) : -1;
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed(e.getMessage());
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    /**
     * The app's external cache folder when external storage is mounted and the folder exists,
     * else its internal cache folder.
     */
    public static String getDiskCacheDir(Context context) {
        File external = context.getExternalCacheDir();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && external != null && external.exists()) {
            return external.getPath();
        }
        return context.getCacheDir().getPath();
    }

    /**
     * The application label from the manifest.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public interface OnHttpListener {
        void onSuccess(Response response);

        void onFailed(IOException e);
    }

    public interface OnDownloadFileListener {
        void onDownloadStart(long fileSize);

        void onDownloading(int progress);

        void onDownloadSuccess(File file);

        void onDownloadFailed(String msg);
    }
}
