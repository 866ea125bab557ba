/*
 * Shows a list of feed items fetched from GlobalConstants.RSS_URL and opens a detail fragment for
 * a tapped item. onCreateView makes a Volley queue and calls initial, which wires the item click
 * and, unless the network status is "unavailable", starts FetchFeedTask. The task shows a progress
 * dialog, downloads and parses the XML off the main thread into mFeedModelList, then sets an
 * RssAdapter on the list. getRssList with parseRssFeeds is a second path that posts to a web
 * service through the queue and shows a JSON "data" array held in arr_rss.
 */
package com.tordavia.android.v.b.rssfeeds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssFeedFragment extends Fragment {

    /**
     * Tag under which MainScreenActivity adds this fragment.
     */
    public static final String FRAGMENT_TAG = "1";
    static final String TAG = "rsss";
    private View rootview;
    private ListView list_rss_feeds;
    private TextView txt_no_internet;
    /**
     * mFeedModelList is replaced by each XML load and read by the item click; arr_rss is filled by
     * parseRssFeeds.
     */
    private List<RssFeedModel> mFeedModelList, arr_rss = new ArrayList<>();
    /**
     * Set by parseFeed when a full set of title, link, date and content is seen outside any item
     * element.
     */
    private String mFeedTitle, mFeedLink, mFeedContent, mFeedDate;
    public ProgressDialog progressDialog;
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_rss_feed, container, false);
        // The queue lives as long as the view and is stopped in onDestroyView.
        queue = Volley.newRequestQueue(getActivity());
        initial(rootview);
        return rootview;
    }

    @Override
    public void onDestroyView() {
        queue.stop();
        // A feed still loading when the view goes closes its dialog here, since onPostExecute
        // then finds no activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void initial(View view) {
        list_rss_feeds = view.findViewById(R.id.list_rss);
        txt_no_internet = view.findViewById(R.id.textView1);

        list_rss_feeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getFragmentManager on a support fragment returns the manager that holds this
                // fragment, so the detail screen goes into the same frame_layout.
                FragmentTransaction transection = getFragmentManager().beginTransaction();
                RssLinksFragment mfragment = new RssLinksFragment();
                // Passes the tapped item's fields as arguments that RssLinksFragment reads in its
                // initial; the row position indexes mFeedModelList. Any exception here is printed
                // and the tap changes nothing.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("rss_link", mFeedModelList.get(i).getLink());
                    bundle.putString("rss_title", mFeedModelList.get(i).getTitle());
                    bundle.putString("rss_date", mFeedModelList.get(i).getDate());
                    bundle.putString("rss_content", mFeedModelList.get(i).getContent());
                    bundle.putString("rss_description", mFeedModelList.get(i).getDescription());
                    mfragment.setArguments(bundle);
                    transection.replace(R.id.frame_layout, mfragment);
                    transection.commit();
                } catch (Exception e) {
                    System.out.println("exc===" + e);
                }
            }
        });
        try {
            // Only the exact status string "unavailable" shows the no-internet text and skips the
            // load.
            if (NetworkUtil.getConnectivityStatusString(getActivity()).equals("unavailable")) {
                txt_no_internet.setVisibility(View.VISIBLE);
            } else {
                txt_no_internet.setVisibility(View.GONE);
                new FetchFeedTask().execute();
            }
            Log.d("logger - LoginActivity", "Registering new GCM");


        } catch (Exception e) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pull-parses feed XML into one RssFeedModel per set of title, link, pubDate and
     * content:encoded. Values collect as their tags are read; once all four are non-null they
     * become a list item if inside an item element, or fill the mFeed fields if not, and then all
     * four and isItem are reset. The finally block closes the stream whether parsing ends or
     * throws.
     */
    public List<RssFeedModel> parseFeed(InputStream inputStream) throws XmlPullParserException,
            IOException {
        String title = null;
        String link = null;
        String date = null;
        String content = null;
        boolean isItem = false;
        List<RssFeedModel> items = new ArrayList<>();

        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);

            // Moves to the root element; the loop's first next() then steps past it.
            xmlPullParser.nextTag();
            while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                int eventType = xmlPullParser.getEventType();

                String name = xmlPullParser.getName();
                // Events with no name, such as text, are skipped.
                if (name == null)
                    continue;

                // End tags matter only for item, which clears the inside-item flag.
                if (eventType == XmlPullParser.END_TAG) {
                    if (name.equalsIgnoreCase("item")) {
                        isItem = false;
                    }
                    continue;
                }

                if (eventType == XmlPullParser.START_TAG) {
                    if (name.equalsIgnoreCase("item")) {
                        isItem = true;

                        continue;
                    }
                }

                // Any other start tag reads its next event; if that is text it is kept and the
                // parser moves on to the closing tag. For example <title>News</title> gives "News"
                // and leaves the parser on </title>, while an element with no text gives "".
                String result = "";
                if (xmlPullParser.next() == XmlPullParser.TEXT) {
                    result = xmlPullParser.getText();
                    xmlPullParser.nextTag();
                }

                // Names are compared without case; tags not listed here are read and dropped.
                if (name.equalsIgnoreCase("title")) {
                    title = result;
                } else if (name.equalsIgnoreCase("link")) {
                    link = result;
                } else if (name.equalsIgnoreCase("pubDate")) {
                    date = result;
                } else if (name.equalsIgnoreCase("content:encoded")) {
                    content = result;
                }

                // Example: inside an item, title, link and pubDate are stored first; when
                // content:encoded arrives all four are set and one model is added with an empty
                // description.
                if (title != null && link != null && date != null && content != null) {
                    if (isItem) {
                        RssFeedModel item = new RssFeedModel(title, link, date, content, "");
                        items.add(item);
                    } else {
                        mFeedTitle = title;
                        mFeedLink = link;
                        mFeedDate = date;
                        mFeedContent = content;
                    }

                    title = null;
                    link = null;
                    date = null;
                    content = null;
                    isItem = false;
                }
            }
        } finally {
            inputStream.close();
        }

        return items;
    }

    /**
     * Runs the download and parse on a worker thread; onPreExecute and onPostExecute run on the UI
     * thread, so the dialog and the list are touched only there.
     */
    private class FetchFeedTask extends AsyncTask<Void, Void, Boolean> {

        private String urlLink;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // The URL is read on the UI thread before the background step starts.
            urlLink = GlobalConstants.RSS_URL;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A null or empty URL gives false, which leads to the error toast in onPostExecute.
            if (TextUtils.isEmpty(urlLink))
                return false;

            try {
                URL url = new URL(urlLink);
                InputStream inputStream = url.openConnection().getInputStream();
                // Written on the worker and read in onPostExecute; AsyncTask makes this write
                // visible to the UI thread.
                mFeedModelList = parseFeed(inputStream);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Error", e);
            } catch (XmlPullParserException e) {
                Log.e(TAG, "Error", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // Skips binding when the fragment is no longer attached to an activity.
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    RssAdapter xmlAdapter = new RssAdapter(getActivity(), mFeedModelList);
                    list_rss_feeds.setAdapter(xmlAdapter);

                }
            } else {
                progressDialog.dismiss();
                try {
                    Toast.makeText(getActivity(), "Enter a valid Rss feed url", Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Posts to the web service and hands the response to parseRssFeeds, closing the dialog after
     * both success and error. It needs onCreateView to have run first, since it uses queue.
     */
    public void getRssList() {


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://feeds.example/webservice/viewfeed", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Recomend list res", response.toString());
                parseRssFeeds(response);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    Log.e("Friend error response", new String(error.networkResponse.data));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                    String errormsg = jsonObject.getString("errormsg");
                    Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();

                    // On this exact server message, the local "TordaviaDB" database and the
                    // "Connect" preferences are wiped, and the app returns to MainActivity.
                    if (jsonObject.getString("errormsg").equalsIgnoreCase("Authentication Failed")) {
                        getActivity().deleteDatabase("TordaviaDB");
                        SharedPreferences settings = getActivity().getSharedPreferences("Connect",
                                Context.MODE_PRIVATE);
                        settings.edit().clear().commit();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (Exception e) {

                    CommonUtils.showToast(getActivity());

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returning null makes Volley send the POST with no form body.
                return null;
            }
        };
        queue.add(stringRequest);

        // Allows five minutes per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(5), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Rebuilds arr_rss from the "data" field, read as a string and parsed again as a JSON array,
     * then sets a new adapter on the list. Each element supplies img_path, post_id, post_title,
     * post_content and post_date. A missing key throws JSONException, which ends the loop before
     * any adapter is set.
     */
    public void parseRssFeeds(String response) {
        // Clearing first means a repeat call replaces the rows rather than appending to them.
        if (arr_rss.size() != 0) {
            arr_rss.clear();
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            String data = jsonObject.getString("data");

            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject value = jsonArray.getJSONObject(i);

                String image = value.getString("img_path");
                String id = value.getString("post_id");
                String title = value.getString("post_title");
                String description = value.getString("post_content");
                String post_date = value.getString("post_date");

                RssFeedModel model = new RssFeedModel(title, image, description, id, post_date);
                arr_rss.add(model);
            }

            if (getActivity() != null) {
                RssAdapter rssAdapter = new RssAdapter(getActivity(), arr_rss);
                list_rss_feeds.setAdapter(rssAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
