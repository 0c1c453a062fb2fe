/*
 * Keeps the SDK's tokens, client credentials and a queue of analytics events in one SQLite file,
 * shared through getInstance. Lookups go through getValue by name. Events are appended by
 * addEvent, read back oldest first as JSON by getEvents, and dropped by removeEvents once a sender
 * has delivered them, so event ids act as queue positions.
 */
package ly.warp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ly.warp.sdk.utils.WarpJSONParser;

/**
 * The SDK's database: the user's tokens (auth), the client credentials (client), and the
 * analytics events kept until the server has them (events).
 */
public class WarplyDBHelper extends SQLiteOpenHelper {

    private static WarplyDBHelper sInstance;

    private final Context mContext;

    public static synchronized WarplyDBHelper getInstance(Context context) {
        // The cached helper is replaced only when the application context differs; any Activity of
        // the same app maps to the same application context and so reuses it.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new WarplyDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private WarplyDBHelper(Context context) {
        super(context, "warply.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE auth (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE client (name TEXT PRIMARY KEY, value TEXT)");
        // AUTOINCREMENT keeps each new id above every id ever used, even after deletes, so
        // removing by id cannot reach rows logged later.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, params TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param name "access_token" or "refresh_token"
     */
    public String getAuthValue(String name) {
        return getValue("auth", name);
    }

    /**
     * @param name "client_id" or "client_secret"
     */
    public String getClientValue(String name) {
        return getValue("client", name);
    }

    private String getValue(String table, String name) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM " + table + " WHERE name = ?", new String[]{name})) {
            // A missing row gives "" rather than null.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void addEvent(String event, JSONObject params) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("params", params.toString());
        getWritableDatabase().insert("events", null, values);
    }

    /**
     * The kept events in the order they were logged, each as {"id", "event", "params"}.
     */
    public JSONArray getEvents() {
        JSONArray events = new JSONArray();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, event, params FROM events ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // Params that no longer parse become null, and putting null removes the key, so
                // such an entry has only "event" and "id".
                JSONObject event = WarpJSONParser.createJSONObjectFromString("event", cursor.getString(1));
                try {
                    event.put("id", cursor.getLong(0));
                    event.put("params", WarpJSONParser.getJSONFromString(cursor.getString(2)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                events.put(event);
            }
        }
        return events;
    }

    /**
     * Removes the events up to and including lastId, once the server has them.
     */
    public void removeEvents(long lastId) {
        // For example, getEvents read ids 4 to 9 and event 10 was logged meanwhile: lastId 9
        // deletes 4 to 9 and keeps 10.
        getWritableDatabase().delete("events", "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
