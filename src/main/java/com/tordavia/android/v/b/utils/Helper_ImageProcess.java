/*
 * Uploads a JPEG as a multipart POST and handles the reply for one of two actions. For group
 * creation, the group and its members are stored in the local database and then the main screen
 * opens; for a profile picture update, the returned status is saved to preferences. A constructor
 * must run first, because it fills the static fields (context, user ID, database and, in one form,
 * preferences) that startrequest_Volley and both handlers read. Each new instance overwrites those
 * fields for every pending call. startrequest_Volley shows a modal progress dialog held in a
 * static field, and the handlers close it.
 */
package com.tordavia.android.v.b.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.groups.Group;
import com.tordavia.android.v.b.groups.GroupMap;
import com.tordavia.android.v.b.model.RecentChat;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper_ImageProcess {
    /**
     * One dialog for the whole class: each startrequest_Volley call replaces it, and the handlers
     * dismiss whichever one is current.
     */
    private static ProgressDialog progressDialog;
    /**
     * Must be an Activity for processGroup, which casts it so it can finish the screen after
     * starting MainScreenActivity.
     */
    private static Context context = null;
    private static String str_my_id = null;
    private static TordaviaDatabase connect_database;
    /**
     * Only the three-argument constructor sets this field; processProfilePicUpdate writes through
     * it.
     */
    private static SharedPreferences sharedpref;

    //Initiate Helper Class with activity's Context and current user's ID
    public Helper_ImageProcess(Context con, String my_id) {
        // These are static fields, so this instance's values replace any earlier instance's for
        // all pending callbacks; sharedpref keeps whatever it already held.
        context = con;
        str_my_id = my_id;
        //Initiate Connect Database
        connect_database = new TordaviaDatabase(context);
    }

    //Initiate Helper Class with activity's Context , current user's ID and shared preference variable
    public Helper_ImageProcess(Context con, String my_id, SharedPreferences shared_pre) {
        context = con;
        str_my_id = my_id;
        sharedpref = shared_pre;
        //Initialise Connect Database
        connect_database = new TordaviaDatabase(context);
    }


    public static byte[] fileToBytes(File file) throws IOException {

        //Getting file length
        int length = (int) file.length();

        // Sized to the reported file length. For a 0-byte file, read on a 0-length array returns 0
        // rather than -1, so an empty array is returned with no exception.
        byte[] bytes = new byte[length];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            // A result of -1 means not a single byte could be read, and that is reported as an
            // IOException.
            if (ios.read(bytes) == -1) {
                throw new IOException("EOF reached while trying to read the whole file");
            }
        } finally {
            // A failure to close is only logged, so the bytes already read are still returned.
            try {
                if (ios != null) {
                    ios.close();
                }
            } catch (IOException e) {
                Log.e("logger - HelperImage", "Error while converting file to bytes: "+ e.toString());
            }
        }
        return bytes;
    }

    public static void processGroup(String response, Map<String, String> params_passed) {
        //Setting up timestamp in required format for database storage
        Calendar c = Calendar.getInstance();
        // Uses the device time zone. One timestamp is shared by the group row, every member row
        // and the recent-chat row.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        try {
            JSONObject jsonObject = new JSONObject(response);
            final String group_id = jsonObject.getString("group_id");
            final String group_name = jsonObject.getString("group_name");
            final String group_picture = jsonObject.getString("group_photo");
            final String group_members = jsonObject.getString("group_members");
            // The value is unused, but getString throws when "group_admin" is missing, so a reply
            // without it fails into the catch.
            jsonObject.getString("group_admin");
            // group_members is read as text and parsed again as an array of member objects.
            JSONArray grpmemArr = new JSONArray(group_members);

            //Arrays to store group members details
            List<String> memIDList = new ArrayList<String>();
            List<String> member_profList = new ArrayList<String>();
            List<String> member_profile_pic = new ArrayList<String>();

            //Extracting group member details
            for (int i = 0; i < grpmemArr.length(); i++) {
                JSONObject singleMem_det = new JSONObject(grpmemArr.get(i).toString());
                memIDList.add(singleMem_det.getString("profile_id"));
                // Example: first_name "A" and last_name "B" give "A B". The three lists stay
                // aligned by index for the insert loop below.
                member_profList.add(singleMem_det.getString("first_name") + " " + singleMem_det.getString("last_name"));
                member_profile_pic.add(singleMem_det.getString("profile_picture"));
            }

            connect_database.insertGroup(new Group(group_name, group_id, str_my_id, group_picture, formattedDate));
            // The returned ID must parse as an int; if it doesn't, parseInt throws into the catch
            // after the group row has already been inserted.
            String str_grp_id = connect_database.getGroupsId();
            for (int i = 0; i < memIDList.size(); i++) {
                connect_database.insertGroupMap(new GroupMap(Integer.parseInt(str_grp_id), memIDList.get(i), member_profList.get(i), member_profile_pic.get(i), formattedDate));
            }

            // Adds the group to recent chats under the server's group_id, with the fixed text
            // "Invitation Sent!".
            connect_database.insertRecentChat(new RecentChat(group_id, group_name, group_picture, "2", "Invitation Sent!", formattedDate));


            Toast.makeText(context, "Group created successfully!", Toast.LENGTH_SHORT).show();
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Intent i1 = new Intent(context, MainScreenActivity.class);
            i1.putExtra("main_screen", "group_create");
            i1.putExtra("chat_screen", "group");
            context.startActivity(i1);
            ((Activity) context).finish();
        } catch (Exception ex) {
            // Any JSON, database, number-parsing or cast failure ends up here: the dialog is
            // closed and the generic toast is shown.
            Log.e("logger - HelperImage", "Error while processing group creation response: "+ ex.toString());
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            CommonUtils.showToast(context);
        }
    }

    public static void processProfilePicUpdate(String response) {

        try {
            // Only "status" is read from the reply, and its value is stored under the
            // shared_pic_server key ("server").
            final JSONObject RESOBJ = new JSONObject(response);
            System.out.println("params--" + response);
            SharedPreferences.Editor edit = sharedpref.edit();
            edit.putString(CommonUtils.shared_pic_server, RESOBJ.getString("status"));
            // commit writes synchronously on the calling thread, which for a Volley response is
            // the main thread.
            edit.commit();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Toast.makeText(context, "Profile photo updated!", Toast.LENGTH_SHORT).show();

        }
        catch (Exception ex)
        {
            Log.e("logger - HelperImage", "Error parsing Profile Pic Update response: "+ ex.toString());
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            CommonUtils.showToast(context);
        }
    }

    /**
     * action picks the dialog text, the name of the file part and the success handler;
     * params_passed is sent as form fields.
     */
    public static void startrequest_Volley(String URL, final Map<String, String> params_passed, final byte[] fileData, final String action) {

        Log.d("logger - HelperImage", "URL : " + URL + "Params :" + params_passed + "File : " + fileData);
        //Initialise Progress Dialog and set properties
        progressDialog = new ProgressDialog(context);

        if (action.equalsIgnoreCase("group_image")) {
            progressDialog.setMessage("Creating Group..");
            // The dialog can't be cancelled. processGroup, processProfilePicUpdate and the error
            // listener dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage("Uploading Image..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        //Create request
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Decodes the body with the platform default charset, which is UTF-8 on Android.
                String resultResponse = new String(response.data);
                Log.d("logger - HelperImage", "Success Response: "+ resultResponse);

                // Only "group_image" and "profilepicture", matched in any case, have a success
                // handler.
                if (action.equalsIgnoreCase("group_image")) {
                    processGroup(resultResponse, params_passed);
                } else if (action.equalsIgnoreCase("profilepicture")) {
                    processProfilePicUpdate(resultResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    NetworkResponse response = error.networkResponse;
                    // networkResponse is null when no HTTP reply arrived, so this line throws and
                    // the catch logs that instead; the dialog is closed and the toast shown in
                    // either case.
                    String errorString = new String(response.data);

                    Log.e("logger - HelperImage1", "Error Uploading request: "+ errorString.toString());
                } catch (Exception e) {
                    Log.e("logger - HelperImage", "Error Uploading request: "+ e.toString());
                }
                error.printStackTrace();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                CommonUtils.showToast(context);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Copies into a new map before returning it; a null params_passed makes putAll
                // throw here.
                params.putAll(params_passed);
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                long image_name = System.currentTimeMillis();
                // Example: str_my_id "42" at 123456 ms gives "42_123456.jpg".
                String file_name_on_server = str_my_id + "_" + image_name + ".jpg";

                // The part name equals the action; for any other action no file part is sent.
                if (action.equalsIgnoreCase("group_image")) {
                    params.put("group_image", new DataPart(file_name_on_server, fileData, "image/jpeg"));
                } else if (action.equalsIgnoreCase("profilepicture")) {
                    params.put("profilepicture", new DataPart(file_name_on_server, fileData, "image/jpeg"));
                }
                return params;
            }
        };

        //Add this request to queue
        VolleySingleton.getInstance(context).addToRequestQueue(multipartRequest);
        // Same policy as the institute request: 300000 ms, one retry, and a timeout of 600000 ms
        // for that retry with the default multiplier of 1.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
