/*
 * Wraps network and storage work: a track search, parsing of its JSON into a linked chain of Track
 * objects, and downloading a track's stream through the platform DownloadManager. Both network
 * jobs run in AsyncTasks; the search hands its list to the registered UtilsListener on the main
 * thread, and the download first resolves the stream address off the main thread, then enqueues
 * it. The constructor creates the download folder on external storage that the download
 * destination also uses.
 */
package com.miterex.android.allmusicdownloader;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    Context context;
    File direct;
    UtilsListener utilsListener;

    public Utils(Context ctx) {
        context = ctx;
        // Built from the downloadFolder string resource; mkdirs creates any missing parent folders
        // and its result is not checked.
        direct = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.downloadFolder));
        if (!direct.exists())
            direct.mkdirs();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public double getWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Width of the default display in pixels, widened to double.
        return size.x;
    }

    public ArrayList<Track> searchTracks(String keyword) throws IOException {
        // Results come back asynchronously through the listener; the list returned here is always
        // null.
        new SearchTracks().execute(keyword);
        return null;
    }

    public void downloadSong(Track track) {
        new DownloadSong().execute(track);
    }

    private String downloadUrl(String myurl) throws IOException {

        URL url = new URL(myurl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        // Read after connect, so it is the URL the connection reports at that point, and this
        // string is what DownloadManager later fetches.
        String downloadLink = conn.getURL().toString();
        conn.disconnect();
        Log.d("Soundcloud", "Download link: " + downloadLink);
        return downloadLink;
    }

    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder responseStrBuilder = new StringBuilder();

        String inputStr;
        // readLine strips line endings, so lines are joined with nothing between them; JSON
        // parsing is unaffected.
        while ((inputStr = streamReader.readLine()) != null)
            responseStrBuilder.append(inputStr);

        return responseStrBuilder.toString();
    }

    private class SearchTracks extends AsyncTask<String, Void, ArrayList<Track>> {
        @Override
        protected ArrayList<Track> doInBackground(String... params) {
            String keyword = params[0];
            InputStream is = null;
            ArrayList<Track> tracks = null;

            try {
                String BASE_URL = "http://api.soundcloud.com/tracks?client_id=" + CLIENT_ID + "&q="
                        + URLEncoder.encode(keyword, "UTF-8");
                Log.d("Soundcloud", "URL: " + BASE_URL);

                URL url = new URL(BASE_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Starts the query
                conn.connect();
                is = conn.getInputStream();

                // Convert the InputStream into a string
                String jsonString = readIt(is);
                Log.d("Soundcloud", "JSON: " + jsonString);

                tracks = parseSearchJson(jsonString);

            } catch(Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (is != null) {
                    try {is.close();} catch(IOException ex) { ex.printStackTrace();}
                }
            }

            return tracks;
        }
        @Override
        protected void onPostExecute(ArrayList<Track> tracks) {
            // Runs on the main thread; setListener must have been called before the search
            // finishes.
            utilsListener.searchListener(tracks);
        }
    }

    public ArrayList<Track> parseSearchJson(String json) throws JSONException {
        ArrayList<Track> tracks = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for(int i = 0 ; i < jsonArray.length() ; i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            // Each of these getters throws JSONException on a missing key, so one incomplete
            // result aborts the whole parse.
            int id = obj.getInt("id");
            String title = obj.getString("title");
            String desc = obj.getString("description");
            String streamUrl = obj.getString("stream_url");
            String thumbnailUrl = obj.getString("artwork_url");
            // org.json returns the text null for a JSON null, so a track without artwork falls
            // back to the avatar_url of its user object.
            if(thumbnailUrl.equals("null")) {
                JSONObject userObj = obj.getJSONObject("user");
                thumbnailUrl = userObj.getString("avatar_url");

            }
            // Links each track to the one before it in result order: with results A, B, C, A has
            // no previous, B points back to A and A forward to B, C points back to B and B forward
            // to C, and C has no next.
            Track prevTrack = tracks.size() != 0 ? tracks.get(tracks.size()-1): null;

            Track track = new Track(id , title, desc, streamUrl , thumbnailUrl , null , prevTrack);
            if(prevTrack != null)
                prevTrack.setNextTrack(track);
            tracks.add(track);
        }
        return tracks;
    }

    private class DownloadSong extends AsyncTask<Track, Void, String> {

        String title="";

        @Override
        protected String doInBackground(Track... track) {
            // Saved in a field because onPostExecute, which runs later on the main thread, needs
            // it for the request text and file name.
            title = track[0].getTitle();
            // If the request fails, null tells onPostExecute to report it and enqueue nothing.
            String s = null;
            try {
                s = downloadUrl(track[0].getStreamUrl() + "?client_id=" + CLIENT_ID);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return s;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(context, "Unable to retrieve web page. URL may be invalid.", Toast.LENGTH_LONG).show();
                return;
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result));
            request.setDescription("Downloading " + title);   //appears the same in Notification bar while downloading
            request.setTitle(context.getResources().getString(R.string.app_name));
            // Saves as fileNameOf(title) plus .mp3 under the same folder the constructor created.
            request.setDestinationInExternalPublicDir("/" + context.getResources().getString(R.string.downloadFolder), fileNameOf(title) + ".mp3");
            // The notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
        }
    }


    private static String fileNameOf(String title) {
        // Slashes would be read as folders in the destination path; for example Intro/Outro is
        // saved as Intro_Outro.mp3.
        return title.replace('/', '_').replace('\\', '_');
    }

    public interface UtilsListener {
        void searchListener(ArrayList<Track> tracks);
    }

    public void setListener(UtilsListener listener) {
        utilsListener = listener;
    }
}
