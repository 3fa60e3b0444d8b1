/*
 * Keeps a local SQLite copy of the signed-in user's profile and of three kinds of downloaded feed
 * items (posts, news/media and rifaqat entries), and copies the user's KYC, block and layout flags
 * into static AppConfig fields whenever a user row is stored or read. The store methods insert an
 * item or update it in place, keeping an already-stored unread mark in the new_post column ('1'
 * unread, '0' read). Other methods count, mark and page through items by that mark. SyncServer
 * gathers every cached item id, posts the lists to the server and deletes each item the server
 * flags. Schema changes between versions are applied by a fall-through switch in onUpgrade.
 */
package com.zaltevik.adarshmitr.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltevik.adarshmitr.App.AppController;
import com.zaltevik.adarshmitr.Config.AppConfig;
import com.zaltevik.adarshmitr.Models.MediaModel;
import com.zaltevik.adarshmitr.Models.PostModel;
import com.zaltevik.adarshmitr.Models.RifaqatModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper for the local store; each public method opens its own handle through
 * getReadableDatabase or getWritableDatabase. Many readers take values by column position, so the
 * column order in the CREATE statements below is part of the contract.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // Database Version
    private Context mContext;
    /**
     * Raising this number makes the helper call onUpgrade with the stored version on the next
     * open. No case label equals 11, so a database stored at version 11 reaches default in
     * onUpgrade and is left unchanged.
     */
    private static final int DATABASE_VERSION = 12;

    // Database Name
    private static final String DATABASE_NAME = "jan_sahyog";

    // Login table name
    private static final String TABLE_USER = "user";

    // Login Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UID = "uid";
    private static final String KEY_CREATED_AT = "created_at";

    // SQLite Version handling
    private static final int VER_LAUNCH = 1;
    /**
     * Each VER_ constant is the schema version a stored database may be at; onUpgrade uses them as
     * case labels in ascending order.
     */
    private static final int VER_OFFLINE_SUPPORT = 2;
    private static final int VER_MEDIA_SUPPORT = 3;
    private static final int VER_MEDIA_SUPPORT_2 = 4;
    private static final int VER_MEDIA_SUPPORT_2_5 = 5;
    private static final int VER_RIFAQAT_SUPPORT = 6;
    private static final int VER_MEDIA_SUPPORT_3 = 7;
    private static final int VER_MEDIA_SUPPORT_31 = 8;
    private static final int VER_MEDIA_SUPPORT_32 = 9;
    private static final int VER_NEW_TAG_SUPPORT = 10;
    private static final int VER_MEDIA_ACTION = 12;
    /**
     * getUserDetails reads this table by position: id 0, uid 1, name 2, email 3, phone 4,
     * created_at 5, updated_at 6, avatar 7, birthdate 8, gender 9, location 10, state 11, city 12,
     * community 13, profileID 14, isKYC 15, isBlock 16, layout1 to layout4 17 to 20. Because email
     * is UNIQUE, inserting a second row with the same email fails and insert returns -1.
     */
    private static final String CREATE_LOGIN_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_USER + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_UID + " TEXT,"
            + KEY_NAME + " TEXT,"
            + KEY_EMAIL + " TEXT UNIQUE,"
            + "phone TEXT,"
            + KEY_CREATED_AT + " TEXT,"
            + "updated_at TEXT, "
            + "avatar TEXT, "
            + "birthdate TEXT, "
            + "gender TEXT, "
            + "location TEXT, "
            + "state TEXT, "
            + "city TEXT, "
            + "community TEXT, "
            + "profileID TEXT, "
            + "isKYC TEXT, "
            + "isBlock TEXT, "
            + "layout1 TEXT, "
            + "layout2 TEXT, "
            + "layout3 TEXT, "
            + "layout4 TEXT" + ")";
    /**
     * postid is the key that every store, update, existence check and delete on this table matches
     * against. Readers use positions: postid 2, admit 28, posttype 40 and new_post 46, the last of
     * the 47 columns, so ALTER TABLE adding new_post at the end keeps it at 46.
     */
    private static final String POSTS_EXT = "CREATE TABLE IF NOT EXISTS posts_ext ( id int auto_increment primary key, " +
            "uid int null," +
            "postid int null UNIQUE," +
            "avatar TEXT," +
            "picture TEXT null," +
            "username TEXT," +
            "timeago TEXT," +
            "message TEXT," +
            "datepost TEXT," +
            "name TEXT," +
            "address TEXT," +
            "time_janaza TEXT," +
            "tadfeen TEXT," +
            "taziyat TEXT," +
            "sender_name TEXT," +
            "sender_relation TEXT," +
            "sender_cont TEXT," +
            "witness_name TEXT," +
            "witness_relation TEXT," +
            "witness_cont TEXT," +
            "docInfo TEXT," +
            "relation TEXT," +
            "reName TEXT," +
            "comOth TEXT," +
            "community TEXT," +
            "age TEXT," +
            "tehOth TEXT," +
            "deathReason TEXT," +
            "admit TEXT," +
            "hospital TEXT," +
            "require TEXT," +
            "bankName TEXT," +
            "bankAcName TEXT," +
            "bankAcNum TEXT," +
            "bankAcType TEXT," +
            "bankIFSC TEXT," +
            "bankMICR TEXT, " +
            "disease TEXT," +
            "state TEXT," +
            "city TEXT," +
            "posttype TEXT," +
            "mfrom TEXT," +
            "firms TEXT," +
            "islike TEXT," +
            "likes TEXT," +
            "mcomment TEXT, " +
            "new_post TEXT" + ");";

    /**
     * Positions used by readers: id 0 through isNew 18 in declaration order, then new_post 19,
     * which returnPostStatus reads. getAll maps positions 0 to 18 into MediaModel setters.
     */
    private static final String NEWS_TBL = "CREATE TABLE IF NOT EXISTS news_tbl (id int PRIMARY KEY, " +
            "nws_title TEXT, " +
            "nws_datetime DATETIME, " +
            "avatar TEXT, " +
            "nws_author TEXT, " +
            "nws_authorID TEXT, " +
            "nws_picture TEXT, " +
            "nws_url TEXT, " +
            "nws_body LONGTEXT NULL, " +
            "layout INTEGER, " +
            "views TEXT, " +
            "isLike INTEGER, " +
            "likes TEXT, " +
            "comments TEXT, " +
            "lcIvUser TEXT, " +
            "lcTvUser TEXT, " +
            "lcTvComment TEXT, " +
            "lcID INTEGER, " +
            "isNew TEXT, " +
            "new_post TEXT)";

    /**
     * Positions: id 0, datetime 1, title 2, body 3, category 4, postBy 5, image 6, new_post 7,
     * which returnPostStatus reads.
     */
    private static final String RIFAQAT_TBL = "CREATE TABLE IF NOT EXISTS rifaqat_tbl (id int PRIMARY KEY, " +
            "datetime TEXT, " +
            "title TEXT, " +
            "body LONGTEXT, " +
            "category TEXT, " +
            "postBy TEXT, " +
            "image TEXT, " +
            "new_post TEXT)";
    /**
     * Raw lists of Integer ids, rebuilt by SyncPost, SyncMedia and SyncRifaqat and read by the
     * public SyncServer; they are null until those methods have run.
     */
    private ArrayList postArrayList;
    private ArrayList mediaArrayList;
    private ArrayList rifaqatArrayList;

    /**
     * These keys serve both as column names and as map keys in addUser and getUserDetails, so the
     * caller's map must use the same spellings.
     */
    private static final String KEY_LAYOUT_1 = "layout1";
    private static final String KEY_LAYOUT_2 = "layout2";
    private static final String KEY_LAYOUT_3 = "layout3";
    private static final String KEY_LAYOUT_4 = "layout4";

    /**
     * Passing DATABASE_VERSION lets the helper decide on the first get*Database call whether
     * onCreate or onUpgrade runs; the file is not opened here.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs only for a database file that does not exist yet; it builds all four tables at the
     * current schema, so onUpgrade does not run for a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(POSTS_EXT);
        db.execSQL(NEWS_TBL);
        db.execSQL(RIFAQAT_TBL);

        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        // The switch deliberately has no breaks. Each case applies its own step and then falls
        // through to every later one. A version-4 database therefore runs the steps for cases 4
        // through 10 in order. Any new step must go above default, in ascending version order.
        // posts_ext, news_tbl and rifaqat_tbl are created here with the current schema, which
        // already holds the columns that later steps add (and case 8 repeats the isNew of case 7),
        // so the steps on these tables add only the columns still missing.
        switch (oldVersion) {
            // IF NOT EXISTS in POSTS_EXT and NEWS_TBL makes these creates harmless when a table is
            // already present, so a database that enters at case 1 can fall through both.
            case VER_LAUNCH:
                db.execSQL(POSTS_EXT);
            case VER_OFFLINE_SUPPORT:
                db.execSQL(NEWS_TBL);
            case VER_MEDIA_SUPPORT:
                // These two steps use plain ALTER TABLE rather than addColumn, and SQLite rejects
                // adding a column that already exists, so they rely on the user table at version 3
                // lacking isKYC and isBlock. The same holds for the layout columns below.
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN isKYC TEXT");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN isBlock TEXT");
            case VER_MEDIA_SUPPORT_2:
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_LAYOUT_1 + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_LAYOUT_2 + " TEXT");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_LAYOUT_3 + " TEXT");
            case VER_MEDIA_SUPPORT_2_5:
                db.execSQL(RIFAQAT_TBL);
            case VER_RIFAQAT_SUPPORT:
                // From a version-6 database the run is: the seven news_tbl columns here, isNew,
                // the no-op repeat of isNew, new_post on the three content tables, then layout4 on
                // the user table.
                addColumn(db, "news_tbl", "isLike", "INTEGER");
                addColumn(db, "news_tbl", "likes", "TEXT");
                addColumn(db, "news_tbl", "comments", "TEXT");
                addColumn(db, "news_tbl", "lcIvUser", "TEXT");
                addColumn(db, "news_tbl", "lcTvUser", "TEXT");
                addColumn(db, "news_tbl", "lcTvComment", "TEXT");
                addColumn(db, "news_tbl", "lcID", "INTEGER");
            case VER_MEDIA_SUPPORT_3:
                addColumn(db, "news_tbl", "isNew", "TEXT");
            case VER_MEDIA_SUPPORT_31:
                addColumn(db, "news_tbl", "isNew", "TEXT");
            case VER_MEDIA_SUPPORT_32:
                addColumn(db, "news_tbl", "new_post", "TEXT");
                addColumn(db, "rifaqat_tbl", "new_post", "TEXT");
                addColumn(db, "posts_ext", "new_post", "TEXT");
            case VER_NEW_TAG_SUPPORT:
                // Plain ALTER again; a version-10 database is assumed not to have layout4 yet.
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + KEY_LAYOUT_4 + " TEXT");
            default:
                break;
        }
    }

    /**
     * Adds the column to the table unless the table already has it.
     */
    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
        // getColumnIndex can report presence; -1 means the column is absent.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        boolean exists = cursor.getColumnIndex(column) != -1;
        cursor.close();
        if (!exists) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }

    /**
     * Storing user details in database
     */
    public void addUser(HashMap<String, String> userDetails) {
        // Copies the caller's map into a new user row; a key that is missing from the map is
        // stored as a null column value.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_UID, userDetails.get("uid"));
        values.put(KEY_NAME, userDetails.get("name"));
        values.put(KEY_EMAIL, userDetails.get("email"));
        values.put("phone", userDetails.get("phone"));
        values.put("created_at", userDetails.get("created_at"));
        values.put("updated_at", userDetails.get("updated_at"));
        values.put("avatar", userDetails.get("avatar"));
        values.put("birthdate", userDetails.get("birthdate"));
        values.put("gender", userDetails.get("gender"));
        values.put("location", userDetails.get("location"));
        values.put("state", userDetails.get("state"));
        values.put("city", userDetails.get("city"));
        values.put("community", userDetails.get("community"));
        values.put("profileID", userDetails.get("profileID"));
        values.put("isKYC", userDetails.get("isKYC"));
        values.put("isBlock", userDetails.get("isBlock"));
        values.put(KEY_LAYOUT_1, userDetails.get(KEY_LAYOUT_1));
        values.put(KEY_LAYOUT_2, userDetails.get(KEY_LAYOUT_2));
        values.put(KEY_LAYOUT_3, userDetails.get(KEY_LAYOUT_3));
        values.put(KEY_LAYOUT_4, userDetails.get(KEY_LAYOUT_4));

        // The map must hold isKYC, isBlock and the four layout keys: a missing one makes get
        // return null and the equals call throws before the insert runs. isKYC and isBlock are
        // only ever switched on here, while each layout flag is set to true for "1" and to false
        // otherwise.
        if (userDetails.get("isKYC").equals("1")) {
            AppConfig.isKYC = true;
        }

        if (userDetails.get("isBlock").equals("1")) {
            AppConfig.isBlock = true;
        }

        if (userDetails.get(KEY_LAYOUT_1).equals("1")) {
            AppConfig.layoutOne = true;
        } else {
            AppConfig.layoutOne = false;
        }

        if (userDetails.get(KEY_LAYOUT_2).equals("1")) {
            AppConfig.layoutTwo = true;
        } else {
            AppConfig.layoutTwo = false;
        }

        if (userDetails.get(KEY_LAYOUT_3).equals("1")) {
            AppConfig.layoutThree = true;
        } else {
            AppConfig.layoutThree = false;
        }

        if (userDetails.get(KEY_LAYOUT_4).equals("1")) {
            AppConfig.layoutFour = true;
        } else {
            AppConfig.layoutFour = false;
        }

        // The AppConfig flags above are already set even if this insert fails, for example on a
        // duplicate email, in which case insert returns -1.
        long id = db.insert(TABLE_USER, null, values);
        db.close();

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Updates profile fields of the row whose uid equals the map's "id" entry. The map keys differ
     * from addUser: "fullname" goes to name, "contact" to phone and "datebirth" to birthdate.
     * Avatar, created_at and the flag columns are left as they are. Returns the number of rows
     * changed, 0 when no row has that uid.
     */
    public int updateUser(final HashMap<String, String> userDetails) {
        Log.i("uInfo", userDetails.toString());
        SQLiteDatabase db = this.getWritableDatabase();

        String selection = KEY_UID + " = ?";
        String[] selectionArgs = {userDetails.get("id")};

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, userDetails.get("fullname"));
        values.put(KEY_EMAIL, userDetails.get("email"));
        values.put("phone", userDetails.get("contact"));
        values.put("updated_at", userDetails.get("updated_at"));
        values.put("birthdate", userDetails.get("datebirth"));
        values.put("gender", userDetails.get("gender"));
        values.put("location", userDetails.get("location"));
        values.put("state", userDetails.get("state"));
        values.put("city", userDetails.get("city"));
        values.put("community", userDetails.get("community"));

        int count = db.update(
                TABLE_USER,
                values,
                selection,
                selectionArgs);

        return count;

    }

    /**
     * Rewrites only the avatar column, storing AppConfig.mainServer followed by the relative path
     * from the map, so readers get a full address. Returns the number of rows matched by the uid
     * in "id".
     */
    public int updateUserProfile(final HashMap<String, String> userDetails) {
        Log.i("uInfo", userDetails.toString());
        SQLiteDatabase db = this.getWritableDatabase();

        String selection = KEY_UID + " = ?";
        String[] selectionArgs = {userDetails.get("id")};

        ContentValues values = new ContentValues();
        values.put("avatar", AppConfig.mainServer + userDetails.get("avatar"));

        int count = db.update(
                TABLE_USER,
                values,
                selection,
                selectionArgs);

        return count;
    }

    /**
     * Getting user data from database
     */
    public HashMap<String, String> getUserDetails() {
        // Reads only the first row of the user table. When the table is empty the returned map is
        // empty and the AppConfig flags are left as they were.
        HashMap<String, String> user = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            // Positions follow CREATE_LOGIN_TABLE; position 0, the numeric id, is not copied into
            // the map.
            user.put("uid", cursor.getString(1));
            user.put("name", cursor.getString(2));
            user.put("email", cursor.getString(3));
            user.put("phone", cursor.getString(4));
            user.put("created_at", cursor.getString(5));
            user.put("updated_at", cursor.getString(6));
            user.put("avatar", cursor.getString(7));
            user.put("birthdate", cursor.getString(8));
            user.put("gender", cursor.getString(9));
            user.put("location", cursor.getString(10));
            user.put("state", cursor.getString(11));
            user.put("city", cursor.getString(12));
            user.put("community", cursor.getString(13));
            user.put("profileID", cursor.getString(14));
            user.put("isKYC", cursor.getString(15));
            user.put("isBlock", cursor.getString(16));
            user.put(KEY_LAYOUT_1, cursor.getString(17));
            user.put(KEY_LAYOUT_2, cursor.getString(18));
            user.put(KEY_LAYOUT_3, cursor.getString(19));
            user.put(KEY_LAYOUT_4, cursor.getString(20));

            // Columns 15 to 20 are null in a row stored before the upgrade that added them; a null
            // flag counts as not set.
            if ("1".equals(cursor.getString(15))) {
                AppConfig.isKYC = true;
            }

            if ("1".equals(cursor.getString(16))) {
                AppConfig.isBlock = true;
            }

            if ("1".equals(cursor.getString(17))) {
                AppConfig.layoutOne = true;
            } else {
                AppConfig.layoutOne = false;
            }

            if ("1".equals(cursor.getString(18))) {
                AppConfig.layoutTwo = true;
            } else {
                AppConfig.layoutTwo = false;
            }

            if ("1".equals(cursor.getString(19))) {
                AppConfig.layoutThree = true;
            } else {
                AppConfig.layoutThree = false;
            }

            if ("1".equals(cursor.getString(20))) {
                AppConfig.layoutFour = true;
            } else {
                AppConfig.layoutFour = false;
            }

            Log.d(TAG, "Fetching user from Sqlite: " + user.toString());
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Delete all data from database
     */
    public void deleteUsers() {
        // getRows is checked first so that an empty table is not opened for writing. After this
        // runs, the next addUser starts from an empty table, so its email cannot clash with an old
        // row.
        if (getRows() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Delete All Rows
            db.delete(TABLE_USER, null, null);
            db.close();
            Log.d(TAG, "Deleted all user info from sqlite");
        }
    }

    /**
     * Counts user rows with DatabaseUtils.queryNumEntries, which runs a SELECT COUNT(*) and
     * returns a long.
     */
    public long getRowsOld() {
        long rowCount;

        SQLiteDatabase db = this.getReadableDatabase();

        rowCount = DatabaseUtils.queryNumEntries(db, TABLE_USER);


        db.close();

        return rowCount;

    }

    /**
     * Counts user rows by running a full query and taking the cursor's row count.
     */
    public int getRows() {
        int count;

        SQLiteDatabase db = this.getReadableDatabase();


        Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, null);
        count = cursor.getCount();

        db.close();

        return count;

    }

    /**
     * Marks the new posts of a table (optionally of one post type) as read
     */
    public void markRead(String table, String post_type) {
        // An empty post_type marks every unread row of the table as read; any other value limits
        // the update to rows with that posttype, a column only posts_ext has. For example,
        // markRead("posts_ext", "3") clears the mark only on type "3" posts. A null post_type
        // throws on the equals call.
        SQLiteDatabase db = this.getReadableDatabase();
        int count;

        String sql;
        String[] args = null;
        if (post_type.equals("")) {
            sql = "UPDATE " +
                    table + " SET new_post = '0' WHERE new_post = '1'";
        } else {
            sql = "UPDATE " +
                    table + " SET new_post = '0' WHERE posttype = ? AND new_post = '1'";
            args = new String[]{post_type};
        }

        // the update only runs once the cursor is read
        Cursor cursor = db.rawQuery(sql, args);
        // Reading the count is what forces the statement to execute; an UPDATE yields no rows, so
        // count is 0.
        count = cursor.getCount();

        db.close();

    }

    /**
     * Counts unread rows (new_post '1') with the same empty-string rule as markRead: "" counts the
     * whole table, anything else only posts_ext rows of that posttype. The count is taken by
     * loading the matching rows into a cursor.
     */
    public int returnDataCount(String table, String post_type) {
        SQLiteDatabase db = this.getReadableDatabase();
        int count;

        String sql;
        String[] args = null;
        if (post_type.equals("")) {
            sql = "SELECT * FROM " +
                    table + " WHERE new_post = '1'";
        } else {
            sql = "SELECT * FROM " +
                    table + " WHERE posttype = ? AND new_post = '1'";
            args = new String[]{post_type};
        }

        Cursor cursor = db.rawQuery(sql, args);
        count = cursor.getCount();

        db.close();
        return count;
    }

    /**
     * Returns the stored new_post value of one item, read by column position (46, 19 or 7 for the
     * three tables). The result stays "0" when the row does not exist, when its new_post is null,
     * or when the table name is not one of the three. storeLocalFromRemote uses it to decide
     * whether an existing item keeps its unread mark.
     */
    private String returnPostStatus(String table, int postId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String status = "0";
        Cursor cursor;

        String sql;


        switch (table) {
            case "posts_ext":
                sql = "SELECT * FROM " +
                        table + " WHERE postid = " + postId;

                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getString(46) != null) {
                        status = cursor.getString(46);
                    }
                }
                break;

            case "news_tbl":
                sql = "SELECT * FROM " +
                        table + " WHERE id = " + postId;

                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getString(19) != null) {
                        status = cursor.getString(19);
                    }
                }
                break;

            case "rifaqat_tbl":
                sql = "SELECT * FROM " +
                        table + " WHERE id = " + postId;

                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getString(7) != null) {
                        status = cursor.getString(7);
                    }
                }
                break;

            default:
                break;
        }
        db.close();
        return status;
    }

    /**
     * Returns the largest id among items already marked read (new_post '0'): postid for posts,
     * filtered by posttype, and id for the other two tables. It returns 0 when no such row exists,
     * when the id is null, or for an unknown table name. Example: read posts with postid 7 and 9
     * of type "1" give 9.
     */
    public int returnLastRow(String table, String post_type) {
        SQLiteDatabase db = this.getReadableDatabase();
        int lastId = 0;
        Cursor cursor;

        String sql;
        switch (table) {
            case "posts_ext":
                sql = "SELECT * FROM " +
                        table + " WHERE posttype = ? AND new_post = '0' ORDER BY postid DESC LIMIT 1 ";

                cursor = db.rawQuery(sql, new String[]{post_type});
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getString(2) != null) {
                        lastId = cursor.getInt(2);
                    }
                }
                break;

            case "news_tbl":
                sql = "SELECT * FROM " +
                        table + " WHERE new_post = '0' ORDER BY id DESC LIMIT 1";

                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {

                    if (cursor.getString(0) != null) {
                        lastId = cursor.getInt(0);
                    }
                }
                break;

            case "rifaqat_tbl":
                sql = "SELECT * FROM " +
                        table + " WHERE new_post = '0' ORDER BY id DESC LIMIT 1";

                cursor = db.rawQuery(sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    if (cursor.getString(0) != null) {
                        lastId = cursor.getInt(0);
                    }
                }
                break;

            default:
                break;
        }
        db.close();
        return lastId;
    }


    /**
     * Store posts details in database
     */

    public void storeLocalFromRemote(PostModel postModel) {
        // Builds a full row from the model, then either inserts it or updates the existing row
        // with the same postid.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", postModel.getUid());
        values.put("postid", postModel.getPostid());
        values.put("avatar", postModel.getAvatar());
        values.put("picture", postModel.getPicture());
        values.put("username", postModel.getUsername());
        values.put("timeago", postModel.getTimeago());
        values.put("message", postModel.getMessage());
        values.put("datepost", postModel.getDatepost());
        values.put("name", postModel.getName());
        values.put("address", postModel.getAdd());
        values.put("time_janaza", postModel.getInteqalDateTime());
        values.put("tadfeen", postModel.getTadfeen());
        values.put("taziyat", postModel.getTaziyat());
        values.put("sender_name", postModel.getSender_name());
        values.put("sender_relation", postModel.getSender_relation());
        values.put("sender_cont", postModel.getSender_cont());
        values.put("witness_name", postModel.getWitness_name());
        values.put("witness_relation", postModel.getWitness_relation());
        values.put("witness_cont", postModel.getWitness_cont());
        values.put("docInfo", postModel.getDocInfo());
        values.put("relation", postModel.getRelation());
        values.put("reName", postModel.getReName());
        values.put("comOth", postModel.getComOth());
        values.put("community", postModel.getCommunity());
        values.put("age", postModel.getAge());
        values.put("tehOth", postModel.getTehOth());
        values.put("deathReason", postModel.getDeathReason());
        // A Boolean in ContentValues is stored as integer 1 or 0, which is the form getAll reads
        // back through getInt(28).
        values.put("admit", (postModel.isAdmit()));
        values.put("hospital", postModel.getHospital());
        values.put("require", postModel.getRequire());
        values.put("bankName", postModel.getBankName());
        values.put("bankAcName", postModel.getBankAcName());
        values.put("bankAcNum", postModel.getBankAcNum());
        values.put("bankAcType", postModel.getBankAcType());
        values.put("bankIFSC", postModel.getBankIFSC());
        values.put("bankMICR", postModel.getBankMICR());
        values.put("disease", postModel.getDisease());
        values.put("state", postModel.getState());
        values.put("city", postModel.getCity());
        values.put("posttype", postModel.getPosttype());
        values.put("mfrom", postModel.getFrom());
        values.put("firms", postModel.getFirms());
        values.put("islike", postModel.getIslike());
        values.put("likes", postModel.getLikes());
        values.put("mcomment", postModel.getComments());

        // Inserting Row
        if (!isPostExists(postModel.getPostid())) {
            values.put("new_post", postModel.getNew_post());
            long id = db.insert("posts_ext", null, values);
            Log.d(TAG, "New post inserted into sqlite: " + id);
        } else {
            if (returnPostStatus("posts_ext", postModel.getPostid()).equals("1")) {
                values.put("new_post", "1");
            } else {
                values.put("new_post", "0");
            }
            // values holds postid as the boxed int from getPostid, which updateLocalFromRemote
            // depends on when it casts the value to Integer.
            updateLocalFromRemote(values);
        }


        db.close();

    }


    /**
     * Store news details in database
     */
    public void storeLocalFromRemote(MediaModel mediaModel) {

        // Same insert-or-update rule as for posts, keyed on the news id and on news_tbl's new_post
        // column.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", mediaModel.getId());
        values.put("nws_title", mediaModel.getTitle());
        values.put("nws_datetime", mediaModel.getDatetime());
        values.put("avatar", mediaModel.getAvatar());
        values.put("nws_author", mediaModel.getAuthor());
        values.put("nws_authorID", mediaModel.getAuthorID());
        values.put("nws_picture", mediaModel.getPicture());
        values.put("nws_url", mediaModel.getUrl());
        values.put("nws_body", mediaModel.getBody());
        values.put("layout", mediaModel.getLayoutType());
        values.put("views", mediaModel.getViews());
        // isLike is stored as integer 1 or 0; getAll turns it back into a boolean by comparing
        // with 1.
        values.put("isLike", mediaModel.getLike() ? 1 : 0);
        values.put("likes", mediaModel.getLikes());
        values.put("comments", mediaModel.getComments());
        values.put("lcIvUser", mediaModel.getLcIvUser());
        values.put("lcTvUser", mediaModel.getLcTvUser());
        values.put("lcTvComment", mediaModel.getLcTvComment());
        values.put("lcID", mediaModel.getLcID());
        values.put("isNew", mediaModel.getIsNew());
        // Inserting Row
        if (!isMediaExists(mediaModel.getId())) {
            values.put("new_post", mediaModel.getNew_post());
            long id = db.insert("news_tbl", null, values);
            Log.d(TAG, "New media inserted into sqlite: " + id);
        } else {
            if (returnPostStatus("news_tbl", mediaModel.getId()).equals("1")) {
                values.put("new_post", "1");
            } else {
                values.put("new_post", "0");
            }
            updateMediaLocalFromRemote(values);
        }

        db.close();

    }


    /**
     * Store rifaqat details in database
     */
    public void storeLocalFromRemote(RifaqatModel rifaqatModel) {

        // Same insert-or-update rule, keyed on the rifaqat id, which the model exposes through
        // getPostid.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", rifaqatModel.getPostid());
        values.put("title", rifaqatModel.getTitle());
        values.put("datetime", rifaqatModel.getDatetime());
        values.put("body", rifaqatModel.getBody());
        values.put("category", rifaqatModel.getCategory());
        values.put("postBy", rifaqatModel.getPostBy());
        values.put("image", rifaqatModel.getImage());

        // Inserting Row
        if (!isRifaqatExists(rifaqatModel.getPostid())) {
            values.put("new_post", rifaqatModel.getNew_post());
            long id = db.insert("rifaqat_tbl", null, values);
            Log.d(TAG, "New media inserted into sqlite: " + id);
        } else {
            if (returnPostStatus("rifaqat_tbl", rifaqatModel.getPostid()).equals("1")) {
                values.put("new_post", "1");
            } else {
                values.put("new_post", "0");
            }
            updateRifaqatLocalFromRemote(values);
        }

        db.close();
    }


    /**
     * Re-checks that the row exists, then overwrites every column in newPost on the row whose
     * postid matches. newPost must hold "postid" as an Integer; any other type makes the cast
     * throw ClassCastException.
     */
    private void updateLocalFromRemote(ContentValues newPost) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (isPostExists((Integer) newPost.get("postid"))) {
            long count = db.update(
                    "posts_ext",
                    newPost,
                    "postid = " + newPost.get("postid"), null);
            Log.d(TAG, "Post updated into sqlite: " + count);
        }

        db.close();

    }

    /**
     * Same as updateLocalFromRemote for news_tbl, matching on id; "id" must be an Integer in
     * newMedia.
     */
    private void updateMediaLocalFromRemote(ContentValues newMedia) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (isMediaExists((Integer) newMedia.get("id"))) {
            long count = db.update(
                    "news_tbl",
                    newMedia,
                    "id = " + newMedia.get("id"), null);
            Log.d(TAG, "Post updated into sqlite: " + count);
        }

        db.close();

    }

    /**
     * Same as updateLocalFromRemote for rifaqat_tbl, matching on id; "id" must be an Integer in
     * newRifaqat.
     */
    private void updateRifaqatLocalFromRemote(ContentValues newRifaqat) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (isRifaqatExists((Integer) newRifaqat.get("id"))) {
            long count = db.update(
                    "rifaqat_tbl",
                    newRifaqat,
                    "id = " + newRifaqat.get("id"), null);
            Log.d(TAG, "Post updated into sqlite: " + count);
        }

        db.close();

    }

    /**
     * Getting posts data from database
     */
    // Select All Query
    public List<PostModel> getAll(String type) {
        // Returns every cached post of one posttype, highest postid first, mapping columns 1 to 45
        // into a PostModel by position. new_post at 46 is not copied into the model.
        String selectQuery = "SELECT  * FROM posts_ext WHERE posttype = ? ORDER BY postid DESC";
        List<PostModel> postArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{type});

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    // admit is stored as 1 or 0; a null admit reads as 0 and so gives false.
                    // isAdmit is a field, set once for each row just before the model is built.
                    if (cursor.getInt(28) == 0) {
                        isAdmit = false;
                    } else
                        isAdmit = true;

                    PostModel postModel = new PostModel();
                    postModel.setUid(cursor.getInt(1));
                    postModel.setPostid(cursor.getInt(2));
                    postModel.setAvatar(cursor.getString(3));
                    postModel.setPicture(cursor.getString(4));
                    postModel.setUsername(cursor.getString(5));
                    postModel.setTimeago(cursor.getString(6));
                    postModel.setMessage(cursor.getString(7));
                    postModel.setDatepost(cursor.getString(8));
                    postModel.setName(cursor.getString(9));
                    postModel.setAdd(cursor.getString(10));
                    postModel.setInteqalDateTime(cursor.getString(11));
                    postModel.setTadfeen(cursor.getString(12));
                    postModel.setTaziyat(cursor.getString(13));
                    postModel.setSender_name(cursor.getString(14));
                    postModel.setSender_relation(cursor.getString(15));
                    postModel.setSender_cont(cursor.getString(16));
                    postModel.setWitness_name(cursor.getString(17));
                    postModel.setWitness_relation(cursor.getString(18));
                    postModel.setWitness_cont(cursor.getString(19));
                    postModel.setDocInfo(cursor.getString(20));
                    postModel.setRelation(cursor.getString(21));
                    postModel.setReName(cursor.getString(22));
                    postModel.setComOth(cursor.getString(23));
                    postModel.setCommunity(cursor.getString(24));
                    postModel.setAge(cursor.getString(25));
                    postModel.setTehOth(cursor.getString(26));
                    postModel.setDeathReason(cursor.getString(27));
                    postModel.setAdmit(isAdmit);
                    postModel.setHospital(cursor.getString(29));
                    postModel.setRequire(cursor.getString(30));
                    postModel.setBankName(cursor.getString(31));
                    postModel.setBankAcName(cursor.getString(32));
                    postModel.setBankAcNum(cursor.getString(33));
                    postModel.setBankAcType(cursor.getString(34));
                    postModel.setBankIFSC(cursor.getString(35));
                    postModel.setBankMICR(cursor.getString(36));
                    postModel.setDisease(cursor.getString(37));
                    postModel.setState(cursor.getString(38));
                    postModel.setCity(cursor.getString(39));
                    postModel.setPosttype(cursor.getString(40));
                    postModel.setFrom(cursor.getString(41));
                    postModel.setFirms(cursor.getString(42));
                    postModel.setIslike(cursor.getString(43));
                    postModel.setLikes(cursor.getString(44));
                    postModel.setComments(cursor.getString(45));

                    postArrayList.add(postModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception mEx) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return postArrayList;
    }

    /**
     * Getting media data from database
     */
    // Select All Query
    public List<MediaModel> getAll() {
        // Returns every cached news item, sorted by nws_datetime descending rather than by id,
        // mapping columns 0 to 18 into a MediaModel.
        String selectQuery = "SELECT  * FROM news_tbl ORDER BY nws_datetime DESC";
        List<MediaModel> mediaArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setId(cursor.getInt(0));
                    mediaModel.setTitle(cursor.getString(1));
                    mediaModel.setDatetime(cursor.getString(2));
                    mediaModel.setAvatar(cursor.getString(3));
                    mediaModel.setAuthor(cursor.getString(4));
                    mediaModel.setAuthorID(cursor.getString(5));
                    mediaModel.setPicture(cursor.getString(6));
                    mediaModel.setUrl(cursor.getString(7));
                    mediaModel.setBody(cursor.getString(8));
                    mediaModel.setLayoutType(cursor.getInt(9));
                    mediaModel.setViews(cursor.getString(10));
                    // Only 1 gives true; 0 or a null isLike gives false.
                    mediaModel.setLike(cursor.getInt(11) == 1);
                    mediaModel.setLikes(cursor.getString(12));
                    mediaModel.setComments(cursor.getString(13));
                    mediaModel.setLcIvUser(cursor.getString(14));
                    mediaModel.setLcTvUser(cursor.getString(15));
                    mediaModel.setLcTvComment(cursor.getString(16));
                    // lcID is null in a row stored before the upgrade that added it; it reads as 0.
                    mediaModel.setLcID(cursor.getInt(17));
                    mediaModel.setIsNew(cursor.getString(18));

                    mediaArrayList.add(mediaModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception mEx) {
            Log.d(TAG, "Error while trying to get media from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return mediaArrayList;
    }

    /**
     * Getting rifaqat data from database
     */
    // Select All Query
    public List<RifaqatModel> getAllRifaqat() {
        // Returns every cached rifaqat item, highest id first; new_post at position 7 is not
        // copied into the model.
        String selectQuery = "SELECT  * FROM rifaqat_tbl ORDER BY id DESC";
        List<RifaqatModel> rifaqatArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    RifaqatModel rifaqatModel = new RifaqatModel();
                    rifaqatModel.setPostid(cursor.getInt(0));
                    rifaqatModel.setDatetime(cursor.getString(1));
                    rifaqatModel.setTitle(cursor.getString(2));
                    rifaqatModel.setBody(cursor.getString(3));
                    rifaqatModel.setCategory(cursor.getString(4));
                    rifaqatModel.setPostBy(cursor.getString(5));
                    rifaqatModel.setImage(cursor.getString(6));

                    rifaqatArrayList.add(rifaqatModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception mEx) {
            Log.d(TAG, "Error while trying to get media from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return rifaqatArrayList;
    }

    /**
     * cur holds the cursor from the latest existence check; isAdmit is scratch state for getAll's
     * row loop.
     */
    private Cursor cur;
    private boolean isAdmit;

    /**
     * True when at least one posts_ext row has this postid. The id is quoted as text, but postid
     * has INTEGER affinity, so SQLite converts the literal to a number before comparing.
     */
    private boolean isPostExists(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        cur = db.rawQuery("SELECT * FROM posts_ext WHERE postid = '" + id + "'",
                null);
        return cur.getCount() > 0;
    }

    /**
     * Same check on news_tbl.id, which also has INTEGER affinity, so the quoted number still
     * matches.
     */
    private boolean isMediaExists(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        cur = db.rawQuery("SELECT * FROM news_tbl WHERE id = '" + id + "'",
                null);
        return cur.getCount() > 0;
    }

    /**
     * Same check on rifaqat_tbl.id.
     */
    private boolean isRifaqatExists(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        cur = db.rawQuery("SELECT * FROM rifaqat_tbl WHERE id = '" + id + "'",
                null);
        return cur.getCount() > 0;
    }

    /**
     * The three collectors must run first, because the request built by the private SyncServer
     * reads the lists they fill. Deletions happen later, when the server replies.
     */
    public void SyncServer() {
        SyncPost();
        SyncMedia();
        SyncRifaqat();
        SyncServer(postArrayList, mediaArrayList, rifaqatArrayList);
    }

    /**
     * Rebuilds postArrayList from scratch with the postid (position 2) of every posts_ext row,
     * boxed as Integer; an empty table gives an empty list.
     */
    private void SyncPost() {

        String selectQuery = "SELECT  * FROM posts_ext";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        postArrayList = new ArrayList<>();

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    postArrayList.add(cursor.getInt(2));
                } while (cursor.moveToNext());
            }
        } catch (Exception mEx) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Rebuilds mediaArrayList with the id (position 0) of every news_tbl row.
     */
    private void SyncMedia() {

        String selectQuery = "SELECT  * FROM news_tbl";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        mediaArrayList = new ArrayList<>();

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    mediaArrayList.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception mEx) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Rebuilds rifaqatArrayList with the id (position 0) of every rifaqat_tbl row.
     */
    private void SyncRifaqat() {

        String selectQuery = "SELECT  * FROM rifaqat_tbl";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        rifaqatArrayList = new ArrayList<>();

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    rifaqatArrayList.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception mEx) {
            Log.d(TAG, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * delete returns the number of rows removed, so the result is true when at least one post with
     * that postid was deleted.
     */
    private boolean deletePost(int postID) {
        return getReadableDatabase().delete("posts_ext", "postid =" + postID, null) > 0;
    }

    /**
     * True when at least one news row with that id was removed.
     */
    private boolean deleteMedia(int mediaID) {
        return getReadableDatabase().delete("news_tbl", "id =" + mediaID, null) > 0;
    }

    /**
     * True when at least one rifaqat row with that id was removed.
     */
    private boolean deleteRifaqat(int rifaqatID) {
        return getReadableDatabase().delete("rifaqat_tbl", "id =" + rifaqatID, null) > 0;
    }

    /**
     * Posts the three id lists to AppConfig.SRV_SYNC_DELETE through the shared Volley queue, and
     * deletes locally each item the server reports back. The network call runs asynchronously, so
     * this method returns before any row is deleted.
     */
    private void SyncServer(final ArrayList postID, final ArrayList mediaID, final ArrayList rifaqatID) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.SRV_SYNC_DELETE, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                // A body of exactly "[]" means there is nothing to delete. Any other body must be
                // a JSON object holding the arrays "sync" (posts), "media" and "rifaqat", each
                // made of objects with an int "id" and a boolean "sync".
                if (!(response.equals("[]"))) {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray postSync = jObj.getJSONArray("sync");
                        if (postSync.length() > 0) {

                            for (int i = 0; i < postSync.length(); i++) {
                                JSONObject c = postSync.getJSONObject(i);
                                // Only entries with sync true are deleted. For example,
                                // {"sync":[{"id":12,"sync":true}],"media":[],"rifaqat":[]} removes
                                // post 12 and nothing else.
                                if (c.getBoolean("sync")) {
                                    deletePost(c.getInt("id"));
                                }
                            }
                        }

                        JSONArray mediaSync = jObj.getJSONArray("media");
                        if (mediaSync.length() > 0) {

                            for (int i = 0; i < mediaSync.length(); i++) {
                                JSONObject c = mediaSync.getJSONObject(i);
                                if (c.getBoolean("sync")) {
                                    deleteMedia(c.getInt("id"));
                                }
                            }
                        }
                        
                        JSONArray rifaqatSync = jObj.getJSONArray("rifaqat");
                        if (rifaqatSync.length() > 0) {

                            for (int i = 0; i < rifaqatSync.length(); i++) {
                                JSONObject c = rifaqatSync.getJSONObject(i);
                                if (c.getBoolean("sync")) {
                                    deleteRifaqat(c.getInt("id"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("postID", String.valueOf(postID));
                params.put("mediaID", String.valueOf(mediaID));
                params.put("rifaqatID", String.valueOf(rifaqatID));

                return params;
            }
        };

        // The request is queued when any of the lists has entries.
        if (!postID.isEmpty() || !mediaID.isEmpty() || !rifaqatID.isEmpty()) {
            AppController.getInstance().addToRequestQueue(strReq);
        }

    }

}
