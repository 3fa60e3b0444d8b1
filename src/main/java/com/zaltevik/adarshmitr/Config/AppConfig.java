package com.zaltevik.adarshmitr.Config;

/**
 * This class contains Installation Specific Transient Settings which are used throughout
 * the Application
 */

public class AppConfig
{
    public static String appID;     //Stores current Application ID
    public static String GCM_ID;    //Stores current Connected GCM Device ID
    public static String appVer;    //Stores Current App Version
    public static Integer aPos;     //Array Positions Integer to Assist Callbacks
    public static Integer aPID;     //Post ID to Assist Callbacks
    public static int API_VER = 2;  //API Version to which App Is Compatible

    public static Boolean netStat = false;
    public static Boolean netReach = false; //Network Has Internet Access if true
    public static Boolean verifiedUser = false; //Controls Private Access To Few Utilities
    public static Boolean backPress = true; //Controls backPressed
    public static Boolean privateUser;
    public static boolean isNotMoving = true;
    public static Boolean usScr = false;

    public static int ONE_MB = 1000000;
    public static long ONE_DAY_MILLIS = 24*60*60*1000;
    public static int MAX_FILE_SIZE = ONE_MB * 16;

    public static boolean isBlock = false;
    public static boolean isKYC = false;

    public static boolean layoutOne = true;
    public static boolean layoutTwo = false;
    public static boolean layoutThree = false;
    public static boolean layoutFour = false;

    //IDT and TAZ DUA
    public static String tazDua = "\u0907\u0928\u094d\u0928\u093e \u0932\u093f\u0932\u094d\u0932\u093e\u0939\u093f \u0935 \u0907\u0928\u094d\u0928\u093e \u0907\u0932\u0948\u0939\u0940 \u0930\u093e\u095b\u093f\u090a\u0928. \u0905\u0932\u094d\u0932\u093e\u0939\u0941\u092e\u094d-\u092e \u0905\u091c\u093f\u0930\u094d\u0928\u093f \u095e\u0940 \u092e\u0941\u0938\u093c\u0940\u092c\u0924\u0940 \u0935 \u0905\u0916\u093c\u094d\u0932\u093f\u092b\u093c-\u0932\u0940 \u0916\u0948\u0930\u092e-\u092e\u093f\u0928\u094d\u0939\u093e (\u0938\u0939\u0940\u0939 \u092e\u0941\u0938\u094d\u0932\u093f\u092e : 2162)\n(\u0924\u0930\u094d\u091c\u0941\u092e\u093e)  \u0939\u092e \u0905\u0932\u094d\u0932\u093e\u0939 \u0915\u0947 \u0932\u093f\u092f\u0947\u0902 \u0939\u0948\u0902 \u0914\u0930 \u0905\u0932\u094d\u0932\u093e\u0939 \u0939\u0940 \u0915\u0940 \u0924\u0930\u092b \u092a\u0932\u091f\u0915\u0930 \u091c\u093e\u0928\u093e \u0939\u0948\u0964 \u0910 \u0905\u0932\u094d\u0932\u093e\u0939! \u092e\u0941\u091d\u0947 \u092e\u0947\u0930\u0940 \u092e\u0941\u0938\u0940\u092c\u0924 \u092e\u0947\u0902 \u0905\u091c\u094d\u0930 \u0926\u0947 \u0914\u0930 \u0907\u0938\u0915\u0947 \u092c\u0926\u0932\u0947 \u092e\u0947\u0902 \u092c\u0947\u0939\u0924\u0930 \u091a\u0940\u091c\u093c \u0905\u0924\u093e \u092b\u0930\u094d\u092e\u093e\u0964";
    public static String idtDua = "\u0905\u0932\u094d\u0932\u093e\u0939\u0941\u092e\u094d-\u092e \u0930\u092c\u094d\u092c\u0928\u094d\u0928\u093e\u0938 \u0905\u091c\u093c\u094d\u0939\u093f\u092c\u093f\u0932\u094d \u092c\u0905\u094d\u0938. \u0935\u0936\u094d\u092b\u093c\u093f \u0905\u0928\u094d\u0924\u0936\u094d\u0936\u093e\u092b\u093c\u0940 \u0932\u093e \u0936\u093f\u092b\u093c\u093e-\u0905 \u0907\u0932\u094d\u0932\u093e \u0936\u093f\u092b\u093e\u0909-\u0915 \u0936\u093f\u092b\u093e\u0909-\u0915 \u0936\u093f\u092b\u093c\u093e\u0905\u0932\u094d\u0932\u093e \u092f\u0941\u0917\u093c\u093e\u0926\u093f\u0930\u0942 \u0938\u0915\u093c\u092e\u093e (\u0938\u0939\u0940\u0939 \u092c\u0941\u0916\u093e\u0930\u0940 : 5743)\n(\u0924\u0930\u094d\u091c\u0941\u092e\u093e)  \u0910 \u0932\u094b\u0917\u094b\u0902 \u0915\u0947 \u0930\u092c! \u092c\u0940\u092e\u093e\u0930\u0940 \u0915\u094b \u0926\u0942\u0930 \u092b\u093c\u0930\u094d\u092e\u093e \u0914\u0930 \u0936\u093f\u092b\u093c\u093e \u0926\u0947 \u0915\u093f \u0924\u0942 \u0939\u0940 \u0936\u093f\u092b\u093e \u0926\u0947\u0928\u0947 \u0935\u093e\u0932\u093e \u0939\u0948. \u0924\u0947\u0930\u0940 \u0936\u093f\u092b\u093c\u093e \u0915\u0947 \u0938\u093f\u0935\u093e \u0915\u094b\u0908 \u0936\u093f\u092b\u093c\u093e \u0928\u0939\u0940\u0902. \u0910\u0938\u0940 \u0936\u093f\u092b\u093c\u093e \u0926\u0947 \u091c\u094b \u0939\u0930 \u092c\u0940\u092e\u093e\u0930\u0940 \u0926\u0942\u0930 \u0915\u0930 \u0926\u0947\u0902";

    public enum FragmentType
    {
        MEDIA(0), IYADAT(1), TAZIYAT(2), RIFAQAT(3);

        FragmentType(int value) {}
        public static int toInt(FragmentType myEnum)
        {
            switch(myEnum)
            {
                case MEDIA:
                    return 0;
                case IYADAT:
                    return 1;
                case TAZIYAT:
                    return 2;
                case RIFAQAT:
                    return 3;
                default:
                    return 0;
            }
        }
    }
    public static Boolean FIRST_RUN = true;     //For Fresh Start Of Application (Default To TRUE)
    public static final String SHARED_PREF = "fb_JansApp";  //For SharedPreferences Instance
    public static final String OTP_DELIMITER = ":"; //OTP Delimiter
    public static final String SMS_ORIGIN_OLD = "jansyg";  //Old Sender Id For SMS
    public static final String SMS_ORIGIN = "admitr";  //New Sender Id For SMS

    public static  String[] ageTypes = {"Yr","Mo"};

    public static  String[] latestUpdate = {
            "Select Update",
            "Very Serious (बहुत गंभीर है)",
            "Serious (गंभीर है)",
            "Feeling Good (अच्छा महसूस कर रहे)",
            "Discharged (छुट्टी मिल गई)",
            "Healthy (तंदरुस्त है)",
            "No More (नहीं रहे)",
            "Other"
            };

    public static String[] readerCategory = {
            "Select Category",
            "Bug Report",
            "Suggestion",
            "Review",
            "Reader Post"
    };

    public static final String DOWNLOAD_SYNC = "com.zaltevik.adarshmitr.down_sync"; //Broadcast Action For Download Image
    public static final String DOWNLOAD_SYNC_NWS = "com.zaltevik.adarshmitr.down_sync_nws"; //Broadcast Action For Download Image when No Wifi
    public static final String SERVER_SYNC = "com.zaltevik.adarshmitr.sync"; //Broadcast Action For Sync Server
    public static final String MEDIA_SYNC = "com.zaltevik.adarshmitr.media_sync"; //Broadcast Action For Sync Server for Media
    public static final String OTP_LISTENER = "com.zaltevik.adarshmitr.otp"; //Broadcast Action For OTP Received
    public static final String RECYCLER_LISTENER = "com.zaltevik.adarshmitr.recycler_listener"; //Broadcast Action For Recycler Scroll
    public static final String NEW_TAG = "com.zaltevik.adarshmitr.new_tag"; //Broadcast Action For New Tag

    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete"; //Action Complete GCM Registration
    public static final String TOPIC_GLOBAL = "globalTopic"; //  Identifiers which message receivers can subscribe to.
    public static String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";   // Google  project ID
    public static String MSG_KEY = "m"; // Google  Message Key
    public static final int NOTIFICATION_ID = 100; // Notification ID for MainNotification Intent
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;    // Notification ID for ViewIntent Intent

    public static String UID;   // User ID
    public static int RESULT_FOR_PROFILE_UPDATE = 951; //For ProfileUpdateActivity Result Code
    public static int RESULT_FOR_USER_PROFILE_PIC_EDIT = 952; //For UserProfilePic Result Code
    public static int RESULT_FOR_POST_ACTIVITY = 953; //For PostActivity Result Code
    public static int RESULT_FOR_POST_DETAIL_ACTIVITY = 954; //For PostDetailActivity Result Code
    public static int RESULT_FOR_USER_PROFILE_PIC_CROP = 9522; //For Crop Activity Result For ProfilePic
    public static int RESULT_FOR_MEDIA_ADD = 9523; //For Media Add Result Code

    /*** API INTERFACE ***/
    public static final String PACKAGE_FOLDER = "AdarshMITR"; //Package Name Folder

    //Configuration URLs
    public static String oldServer = "http://api-old.example/muslim/";//previous main server
    public static String mainServer = System.getProperty("adarshmitr.server", "http://203.0.113.10:30046/muslim/");//main server
    public static String URL_UPDATES = mainServer+"main/update"; // URL To FETCH Update Information
    public static String URL_UPDATES_JSON= mainServer+"main/updateJSON"; // URL To FETCH Update Information in JSON
    public static String GCM_URL = mainServer+"GCM/auth";

    public static String URL_REQUEST_SMS = mainServer+"OTP/request"; //URL TO REQUEST SMS FOR OTP
    public static String URL_VERIFY_OTP = mainServer+"OTP/auth"; //URL TO VERIFY OTP
    public static String URL_REQUEST_SMS_RESET = mainServer+"OTP/passRequest"; //URL TO REQUEST SMS FOR OTP For Password Reset
    public static String URL_VERIFY_OTP_RESET = mainServer+"OTP/authReset"; //URL TO VERIFY OTP For Password Reset
    public static String URL_REQUEST_SMS_REGISTER= mainServer+"OTP/register"; // URL TO REQUEST REGISTRATION SMS FOR OTP
    public static String URL_VERIFY_OTP_REGISTER = mainServer+"OTP/authRegister"; //URL TO VERIFY REGISTRATION OTP
    public static String URL_LOGIN = mainServer+"login/auth"; //URL TO REQUEST Login For OTP Generated AUTH
    public static String URL_LOGIN_BY_MOBILE = mainServer+"login/authByMobile"; //URL TO REQUEST Login For Mobile Generated AUTH
    public static String URL_REACQUIRE = mainServer+"login/getUser"; //URL TO REQUEST SYNC For LOCAL User From login AUTH
    public static String URL_REGISTER = mainServer+"login/register"; //URL TO REQUEST FINAL REGISTRATION For OTP Generated AUTH
    public static String URL_RESET_PASS = mainServer+"login/resetPass"; //URL TO REQUEST Password Reset
    public static String URL_REAUTH = mainServer+"login/reAuth"; //URL TO REQUEST REAUTHENTICATION
    public static String KYC_UPDATE = mainServer+"login/kycUpdate"; //URL TO Update KYC

    public static String GET_IYADAT = mainServer+"main/mIndex/Iyadat"; // URL To Load Iyadat
    public static String GET_TAZIYAT = mainServer+"main/mIndex/Taziyat"; // URL To Load Taziyat
    public static String GET_BARSI = mainServer+"main/mIndex/Yadein"; // URL To Load Yadein
    public static String PULL_TAZIYAT = mainServer+"main/pullrefresh/Taziyat"; // URL for PullRefresh
    public static String PULL_IYADAT = mainServer+"main/pullrefresh/Iyadat"; // URL for PullRefresh
    public static String PULL_BARSI = mainServer+"main/pullrefresh/Yadein"; // URL for PullRefresh

    public static String POST_TAZIYAT_SMS = mainServer+"taziyat/addTaziyat"; // URL To Post Taziyat from SMS
    public static String POST_TAZIYAT = mainServer+"taziyat/addpost"; // URL To Post Taziyat
    public static String POST_IYADAT = mainServer+"iyadat/addpost"; // URL To Post Iyadat
    public static String POST_LATEST_UPDATE = mainServer+"iyadat/postLatestUpdate"; // URL To Post Iyadat Latest Update
    public static String POST_BARSI = mainServer+"barsi/addpost"; // URL To Post Barsi

    public static String GET_COMMENTS = mainServer+"main/loadComments"; // URL To GET Comments
    public static String FETCH_COMMENTS = mainServer+"main/fetchComments"; // URL To Fetch Comments
    public static String POST_COMMENT = mainServer+"main/postcomment"; // URL To Comment
    public static String POST_LIKES = mainServer+"main/likes"; // URL To Like Post
    public static String GET_POST = mainServer+"main/getPost"; // URL To Get Post
    public static String DEL_POST = mainServer+"main/delPost"; // URL To delete Post
    public static String DEL_POST_COMMENT = mainServer+"main/delPostComment"; // URL To delete Comment
    public static String CHK_POST = mainServer+"main/checkPost"; // URL To check IsActive Post

    public static String GET_PROFILE = mainServer+"login/getProfile"; // URL To GET User Profile For Given ID
    public static String FIRST_START = mainServer+"login/firstStart"; // URL To GET User Profile For First Time
    public static String SAVE_PREFS = mainServer+"login/preferenceSet"; // URL To Set User Preference
    public static String GET_PREFS = mainServer+"login/preferenceGet"; // URL To Get User Preference


    public static String UPDATE_PROFILE = mainServer+"login/updateProfile"; // URL To Update User Profile
    public static String UPDATE_PROFILE_PIC = mainServer+"login/updateProfilePic"; // URL To Update User Profile Pic
    public static String REGISTER_USER = mainServer+"login/registerUser"; // URL To Register User

    public static String LOAD_REASONS = mainServer+"main/getReasons"; // URL To Fetch Reasons
    public static String LOAD_COMMUNITY = mainServer+"main/getCommunities"; // URL To Fetch Community
    public static String LOAD_HOSPITALS = mainServer+"main/getHospitals"; // URL To Fetch Hospitals
    public static String LOAD_REQUIREMENTS = mainServer+"main/getRequirements"; // URL To Fetch Requirements
    public static String LOAD_TEHSIL = mainServer+"main/getTehsil"; // URL To Fetch Tehsil
    public static String LOAD_CITIES = mainServer+"main/getCities"; // URL To Fetch Cities
    public static String LOAD_STATES = mainServer+"main/getStates"; // URL To Fetch States
    public static String LOAD_COUNTRIES = mainServer+"main/getCountries"; // URL TO Fetch Countries

    public static String GET_RELATIONS = mainServer+"main/getRelations"; // URL TO Fetch Relationship
    public static String GET_SEARCH = mainServer+"main/search"; // URL TO Perform Search
    public static String GET_SUBS = mainServer+"subscription/getSubscription"; // URL TO Fetch Plans
    public static String GET_SUBS_STAT = mainServer+"subscription/getSubscriptionStatus"; // URL TO Fetch Plans Status

    public static String GET_RIFAQT = mainServer+"main/getRifaqat"; // URL To Load Rifaqat From SERVER
    public static String PULL_RIFAQT = mainServer+"main/pullRifaqat"; // URL To Pull Rifaqat From SERVER
    public static String GET_RIFAQTID = mainServer+"main/getRifaqatByID"; // URL To Load Rifaqat By ID From SERVER
    public static String DEL_RIFAQAT = mainServer+"main/delRifaqat"; // URL To Delete Rifaqat By ID
    public static String FETCH_COMMENTS_RIFAQAT = mainServer+"main/fetchRifaqatComments"; // URL To Fetch Rifaqat Comments
    public static String GET_COMMENTS_RIFAQAT = mainServer+"main/getRifaqatComments"; // URL To Load Rifaqat Comments From SERVER
    public static String POST_COMMENTS_RIFAQAT = mainServer+"main/postRifaqatComment"; // URL To POST Rifaqat Comments To SERVER
    public static String DEL_COMMENTS_RIFAQAT= mainServer+"main/delRifaqatComment"; // URL To Delete Rifaqat Comments

    public static String GET_MEDIA = mainServer+"main/getMedia"; // URL To GET Media From SERVER
    public static String PULL_MEDIA = mainServer+"main/pullMedia"; // URL To PULL Media From SERVER
    public static String GET_MEDIA_ID = mainServer+"main/getMediaByID"; // URL To Load Media By ID From SERVER
    public static String DEL_MEDIA = mainServer+"main/delMedia"; // URL To Delete Media By ID From SERVER
    public static String DEL_MEDIA_COMMENT = mainServer+"main/delMediaComment"; // URL To DELETE Media Comment
    public static String URL_UPDATE_MEDIA = mainServer+"main/mediaViewUpdate"; // URL To Update View Count of Media To The SERVER
    public static String GET_MEDIA_COMMENTS = mainServer+"main/getMediaComments"; // URL To Get Media Comments From The SERVER
    public static String FETCH_MEDIA_COMMENTS = mainServer+"main/fetchMediaComments"; // URL To Fetch Media Comments From The SERVER
    public static String POST_MEDIA_COMMENT = mainServer+"main/postMediaComment"; // URL To POST Media Comment The SERVER
    public static String GET_LIKE_COMMENTS = mainServer+"main/getLikeComments"; // URL To Get Like Comments From The SERVER
    public static String MEDIA_LIKE = mainServer+"main/mediaLikes"; // URL To Like or Unlike Media
    public static String MEDIA_YOUTUBE_LIBRARY = mainServer+"main/getChannelList"; //URL For CHANNEL LIBRARY

    public static String URL_UPDATE_LAST_SEEN = mainServer+"main/lastSeen";///URL TO Update LastSeen

    public static String URL_ADVERT_ANALYTICS = mainServer+"main/advertAnalytics";///URL TO POST Advertisment Analytics

    public static String mHOOK_ADD_MEDIA = mainServer+"main/mediaHook/addMedia";///URL TO POST addMedia HOOK
    public static String mHOOK_ADD_VIDEO = System.getProperty("adarshmitr.videoHook", "http://media.example/main/mediaHook/addVideo");///URL TO POST add VIDEO HOOK
    public static String mHOOK_ADD_VIDEO_ID = mainServer+"main/mediaHook/addYouTubeVideo";///URL TO POST add Youtube VIDEO HOOK
    public static String mHOOK_ADD_PHOTO = mainServer+"main/mediaHook/addPhoto";///URL TO POST Photo HOOK
    public static String mHOOK_ADD_SLIDE = mainServer+"main/mediaHook/addSlider";///URL TO POST Slider HOOK

    public static String LINK_SUGGEST = mainServer+"main/addSuggestion";///URL TO POST Suggested Links
    public static String eCommerce = mainServer+"main/eCommerce"; //URL to get eCommerce items
    public static String deviceCheck = mainServer+"login/deviceCheck"; //URL to check device use

    public static String SRV_SYNC_DELETE = mainServer+"main/servDelete"; //URL to Sync All Deleted Posts

}
