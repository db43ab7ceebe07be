/*
 * Opens the vshield_chat SQLite file, which has one messages table keyed by a text message id.
 * SQLiteOpenHelper opens the file on the first getWritableDatabase or getReadableDatabase call. It
 * runs onCreate for a new file and onUpgrade when DATABASE_VERSION rises.
 */
package com.obtezo.visitorshield.chat.Handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: one table of messages, each with its id and its text (an image message's
 * text is its image link).
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "vshield_chat";
    public static final String TABLE_MESSAGES = "messages";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_MESSAGE = "message";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (" + KEY_MESSAGE_ID + " TEXT PRIMARY KEY, "
                + KEY_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops and recreates the table, so every stored message is lost on a version
        // change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Sets the text of the message with this id.
     */
    public void updateMessage(String message_id, String message) {
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, message);
        // The id is bound as a ? argument; an unknown id updates no row and raises nothing.
        getWritableDatabase().update(TABLE_MESSAGES, values, KEY_MESSAGE_ID + " = ?", new String[]{message_id});
    }

    /**
     * Empties the chat data.
     */
    public void resetDatabase() {
        // A null where clause removes every row but keeps the table, so later inserts still work.
        getWritableDatabase().delete(TABLE_MESSAGES, null, null);
    }
}
