/*
 * Collects the app's shared preference file names and key strings, plus a helper that shows the
 * generic failure toast. The "Connect" name and the "accesskey", "token" and "frnd_id" keys match
 * the literals SkillInstituteList reads. shared_pic_server is the key Helper_ImageProcess writes
 * after a profile photo upload.
 */
package com.tordavia.android.v.b.utils;

import android.content.Context;
import android.widget.Toast;

public class CommonUtils {


    //GCM sender
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    //Shared Preferences Keys
    public static final String MyPREFERENCES = "Connect";
    public static final String MyPREFERENCES_GCM = "Connect_gcm";
    public static final String shared_USER_GENDER = "user_gender";

    public static final String shared_USER_ID = "user";

    //Shared Preferences Keys
    public static final String sharedPrefaccesskey = "accesskey";
    public static final String sharedPreftoken = "token";
    public static final String sharedPreftokenKey = "token_key";

    //GCM Login
    public static final String sharedGCMID = "gcm_id";

    public static final String New_Endorsement = "new_Endorsement";
    public static final String shared_batch = "batch";
    public static final String shared_college = "clg";
    public static final String shared_course = "course";

    public static final String shared_first_name = "first";
    public static final String shared_last_name = "last";
    public static final String shared_email = "email";
    public static final String shared_phone = "phone";
    public static final String shared_rollnumber = "roll";
    public static final String shared_pic_server = "server";
    public static final String shared_pic_local = "";
    public static final String sharedRelation = "sharedRelation";

    //Profile Page
    public static final String NEW_NOTIFICATION = "new_notification";

    public static final String shared_Request_id = "shared_request_id";
    public static final String BackProfile = "BackProfile";
    public static final String CHECK_RECIEVER_NOTIFICATION = "notifi";

    //Buddies Profile
    public static final String shared_friend_last_name = "last_name";
    public static final String shared_friend_clg = "frnd_clg";
    public static final String shared_friend_name = "frnd_name";
    public static final String shared_friend_course = "frnd_course";
    public static final String shared_friend_BRANCH = "frnd_branch";
    public static final String shared_friend_roll_no = "frnd_roll_no";
    public static final String shared_friend_profile = "frnd_profile";
    /**
     * SkillInstituteList passes the value stored under this key as "profile_intent" when back
     * returns to a profile.
     */
    public static final String shared_friend_id = "frnd_id";
    public static final String shared_friend_count = "frnd_count";

    //Myskill Count
    public static final String Myskill_Count = "myskill_Count";
    public static final String Pending_Request = "pending_Request";

    //Group Details
    public static final String GROUP_ID = "group_id_chat";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_URL = "group_url";

    public static final String shared_skill_id = "skill_id";

    //Profile Edit Screen Details
    public static final String sharedFullProfileImage = "full_img";
    public static final String NAME = "name";
    /**
     * Same string as shared_email, so within one preferences file both constants address the same
     * entry.
     */
    public static final String EMAIL = "email";

    /**
     * Unlike the keys around it, this one is not final, so any code can reassign it and change the
     * key that later reads and writes use.
     */
    public static String GENDER = "gender";
    public static final String MOB_NUMBER = "mobile";
    public static final String NONCE = "nonce";
    public static final String sharedMsg_type = "msg_type";
    public static final String sharedGroup_Id = "group_id";

    //College details
    public static final String course = "scourse";
    /**
     * These differ from shared_course, shared_batch and shared_college ("course", "batch", "clg"),
     * so they are separate entries.
     */
    public static final String batch = "sbatch";
    public static final String college = "college";

    /**
     * Same string as shared_rollnumber ("roll").
     */
    public static final String ROLL_NO = "roll";

    public static final String semester = "semester";
    public static final String shared_PASSWORD = "password";

    public static final String shared_Previous_Screen = "shared_previous_screen";

    /**
     * Package-private mutable statics; any class in this package can read or change them.
     */
    static String userid = "";
    static String userStatus = "0";
    /**
     * Shows a fixed message for a short time. Helper_ImageProcess calls it after a failed group
     * creation, a failed profile photo update or a failed upload request.
     */
    public static void showToast(Context c){
        Toast.makeText(c, "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
    }


}
