/*
 * Downloads a URL into a named file in a cache directory on a background thread. Then, on the main
 * thread, it decodes that file as an image and passes the path and a recompressed JPEG copy to a
 * callback. doInBackground always returns the path. onPostExecute tells success from failure only
 * by whether the file exists.
 */
package net.quarivex.gwangdeok;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCacheTask extends AsyncTask<Void, Void, String> {
    private String mCachePath;
    private String mFileName;
    private String mServerUrl;

    private OnResultCallback mCallback;
    public void setOnResultCallback(OnResultCallback callback) {
        mCallback = callback;
    }

    public FileCacheTask(String server, String cachePath, String fileName) {
        mServerUrl = server;
        mCachePath = cachePath;
        mFileName = fileName;
    }

    @Override
    protected String doInBackground(Void... params) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            if (!mServerUrl.startsWith("http://") && !mServerUrl.startsWith("https://")) {
                mServerUrl = "http://" + mServerUrl;
            }
            URL url = new URL(mServerUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // An existing file with this name is overwritten.
            String saveFilePath = mCachePath + "/" + mFileName;
            fos = new FileOutputStream(saveFilePath);

            byte[] buf = new byte[1024];
            int readSize;

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((readSize = is.read(buf)) > 0) {
                fos.write(buf, 0, readSize);
            }
            fos.flush();
        } catch (Exception e){
            e.printStackTrace();
            // Any failure, including an HTTP error status that makes getInputStream throw, removes
            // the partial or empty file so it is not mistaken for a finished download.
            new File(mCachePath + "/" + mFileName).delete();
        } finally {
            if (fos != null) try { fos.close();} catch (Exception e){}
            if (is != null) try { is.close(); } catch (Exception e) {}
        }
        // The path is returned even when the download threw; the file was deleted then, so
        // onPostExecute reports the failure by the file being missing.
        return mCachePath + "/" + mFileName;
    }

    @Override
    protected void onPostExecute(String saveFilePath) {
        super.onPostExecute(saveFilePath);
        // Without a callback the result is dropped, but the downloaded file stays on disk.
        if (mCallback == null) return;
        File file = new File(saveFilePath);
        if (file.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(saveFilePath);
                // decodeFile returns null for data that is not a decodable image, and then no
                // callback is made.
                if (bitmap != null) {
                    mCallback.onResult(saveFilePath, bitmapToByteArray(bitmap));
                }
            } catch(Exception e) {
                e.printStackTrace();
                mCallback.onResult(saveFilePath, null);
            }
        }
        else {
             // A missing file means the download failed, and this is reported as an empty path
             // with null data.
             mCallback.onResult("", null);
        }
    }

    public interface OnResultCallback {
        public void onResult(String file, byte[] imageData);
    }


    public byte[] bitmapToByteArray( Bitmap bitmap ) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        // Re-encodes at JPEG quality 70, so the bytes differ from the downloaded file even when it
        // was already a JPEG.
        bitmap.compress( Bitmap.CompressFormat.JPEG, 70, stream) ;
        byte[] byteArray = stream.toByteArray() ;

        // The bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();
        return byteArray ;
    }
}
