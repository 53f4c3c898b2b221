/*
 * Keeps pushed messages in one SQLite table, reached through the single helper that getInstance
 * creates. insert fills in a missing time and title, writes the row and puts the new row id back
 * on the message. query reads one user's rows back into new message objects, highest row id first.
 */
package com.ixvivel.charmmite.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixvivel.charmmite.bean.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the pushed messages, one row per message, kept per user (uid).
 */
public class MessageStore extends SQLiteOpenHelper {
	private static final String DB_NAME = "push_message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "push_message";
	private static MessageStore instance;

	/**
	 * Synchronized so that two threads cannot each create a helper; the application context is
	 * kept so the lasting instance does not hold on to the caller's activity.
	 */
	public static synchronized MessageStore getInstance(Context context) {
		if (instance == null)
			instance = new MessageStore(context.getApplicationContext());
		return instance;
	}

	private MessageStore(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " serverid TEXT, uid TEXT, title TEXT, content TEXT, link TEXT, type TEXT,"
				+ " time INTEGER)");
	}

	/**
	 * Any version change drops the table, so every stored message is lost, then recreates it
	 * empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** Stores the message; a message without a title gets the same text the notification shows. */
	public long insert(PushMessage message) {
		// A time of 0 counts as unset and becomes the current wall-clock time in milliseconds; the
		// passed message itself is changed.
		if (message.getTime() == 0)
			message.setTime(System.currentTimeMillis());
		if (TextUtils.isEmpty(message.getTitle()))
			message.setTitle("你有一条新消息");
		ContentValues values = new ContentValues();
		values.put("serverid", message.getServerid());
		values.put("uid", message.getUid());
		values.put("title", message.getTitle());
		values.put("content", message.getContent());
		values.put("link", message.getLink());
		values.put("type", message.getType());
		values.put("time", message.getTime());
		long id = getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 when the row could not be written, and that value is
		// then set on the message and returned as well.
		message.setId(id);
		return id;
	}

	/** The messages of one user, newest first. */
	public List<PushMessage> query(String uid) {
		List<PushMessage> list = new ArrayList<PushMessage>();
		Cursor c = getReadableDatabase().query(TABLE, null, "uid = ?",
				new String[] { uid }, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				PushMessage m = new PushMessage();
				m.setId(c.getLong(c.getColumnIndex("_id")));
				m.setServerid(c.getString(c.getColumnIndex("serverid")));
				m.setUid(c.getString(c.getColumnIndex("uid")));
				m.setTitle(c.getString(c.getColumnIndex("title")));
				m.setContent(c.getString(c.getColumnIndex("content")));
				m.setLink(c.getString(c.getColumnIndex("link")));
				m.setType(c.getString(c.getColumnIndex("type")));
				m.setTime(c.getLong(c.getColumnIndex("time")));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
