/*
 * Stores finished or saved games in a local SQLite table and reads them back as GameRecord
 * objects. A DbOpenHelper creates the table on first open. save inserts a row and writes the new
 * id back into the record. update then rewrites that row by id, and getRecords lists rows newest
 * first. Every method opens and closes the database itself, so calls need no set order beyond
 * construction; close releases the helper.
 */
package vpoint.game.gopro;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.badlogic.gdx.utils.Array;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import vpoint.game.obj.GameRecord;

public class DBManager {
	
	private final static String DATABASE_NAME = "gameRecordDB";
	/**
	 * The helper compares this to the version stored in the database file; onCreate runs only when
	 * no file exists, so any change to the schema below reaches existing installs only through
	 * onUpgrade.
	 */
	private static int DATABASE_VERSION = 1;
	public final static String TABLE_RECORD = "GameRecord";

	// game record
	public final static String KEY_ID = "id";
	public final static String KEY_RECORD_RESULT = "result";
	public final static String KEY_RECORD_OPPONENT = "opponent";
	/**
	 * Stored column names differ from the constant names: the player's name is column player1 and
	 * the opponent's name is player2. These strings are the schema, so changing one stops existing
	 * rows from being read.
	 */
	public final static String KEY_RECORD_PLAYER_NAME = "player1";
	public final static String KEY_RECORD_OPPONENT_NAME = "player2";
	public final static String KEY_RECORD_TIME = "time";
	public final static String KEY_RECORD_STEP_DETAILS = "stepDetails";
	public final static String KEY_RECORD_PLAY_TIME = "playTime";
	public final static String KEY_RECORD_TIME_REMAIN_1 = "remain1";
	public final static String KEY_RECORD_TIME_REMAIN_2 = "remain2";
	public final static String KEY_RECORD_N1 = "n1";
	public final static String KEY_RECORD_N2 = "n2";
	public final static String KEY_RECORD_SETUP_TIME = "setupTime";
	public final static String KEY_RECORD_MODE = "mode";
	public final static String KEY_RECORD_THEME_INDEX = "themeIndex";
	public final static String KEY_RECORD_COLOR = "color";
	public final static String KEY_RECORD_BOARDSIZE = "boardSize";

	/**
	 * KEY_ID is declared integer primary key, which in SQLite aliases the rowid, so insert assigns
	 * it when save leaves it out. The three float columns and n1, n2 allow null; every other
	 * column is not null, so a null name, step text or time makes the insert fail.
	 */
	public final static String TABLE_RECORD_CREATE = "create table "
			+ TABLE_RECORD + " (" + KEY_ID + " integer primary key, "
			+ KEY_RECORD_RESULT + " integer not null, "
			+ KEY_RECORD_OPPONENT + " integer not null, "
			+ KEY_RECORD_PLAYER_NAME + " text not null, "
			+ KEY_RECORD_OPPONENT_NAME + " text not null, "
			+ KEY_RECORD_TIME + " text not null, "
			+ KEY_RECORD_STEP_DETAILS + " text not null, "
			+ KEY_RECORD_PLAY_TIME + " float, "
			+ KEY_RECORD_TIME_REMAIN_1 + " float, "
			+ KEY_RECORD_TIME_REMAIN_2 + " float, "
			+ KEY_RECORD_N1 + " integer, "
			+ KEY_RECORD_N2 + " integer, "
			+ KEY_RECORD_SETUP_TIME + " integer not null, "
			+ KEY_RECORD_MODE + " integer not null, "
			+ KEY_RECORD_THEME_INDEX + " integer not null, "
			+ KEY_RECORD_COLOR + " integer not null, "
			+ KEY_RECORD_BOARDSIZE + " integer not null" + ")";


	private SQLiteOpenHelper helper;
	/**
	 * The same pattern formats time for storage and parses it back in getRecords. Its fields are
	 * zero-padded and run from year down to second, so text order of stored times matches time
	 * order, which the order by in getRecords relies on.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DBManager(Context context) {
		helper = new DbOpenHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	public void close() {
		helper.close();
	}

	// update a game record
	public void update(GameRecord record) {
		// Builds the same column set as save; the row to change is chosen only by the record's id,
		// so a record whose id matches no row changes nothing.
		ContentValues value = new ContentValues();

		value.put(DBManager.KEY_RECORD_RESULT, record.getResult());
		value.put(DBManager.KEY_RECORD_OPPONENT, record.getOpponent());
		value.put(DBManager.KEY_RECORD_PLAYER_NAME, record.getPlayer1Name());
		value.put(DBManager.KEY_RECORD_OPPONENT_NAME, record.getPlayer2Name());
		value.put(DBManager.KEY_RECORD_TIME, sdf.format(record.getTime()));
		value.put(DBManager.KEY_RECORD_STEP_DETAILS, record.getStepDetails());
		value.put(DBManager.KEY_RECORD_PLAY_TIME, record.getPlayTime());
		value.put(DBManager.KEY_RECORD_TIME_REMAIN_1, record.getTimeRemain1());
		value.put(DBManager.KEY_RECORD_TIME_REMAIN_2, record.getTimeRemain2());
		value.put(DBManager.KEY_RECORD_N1, record.getN1());
		value.put(DBManager.KEY_RECORD_N2, record.getN2());
		value.put(DBManager.KEY_RECORD_SETUP_TIME, record.getSetupTime());

		value.put(DBManager.KEY_RECORD_MODE, record.getMode());
		value.put(DBManager.KEY_RECORD_THEME_INDEX, record.getThemeIndex());
		value.put(DBManager.KEY_RECORD_COLOR, record.getColor());
		value.put(DBManager.KEY_RECORD_BOARDSIZE, record.getBoardSize());
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(TABLE_RECORD, value, KEY_ID + "=" + record.getId(), null);
		db.close();
	}

	// save a game record
	public void save(GameRecord record) {

		ContentValues value = new ContentValues();

		value.put(DBManager.KEY_RECORD_RESULT, record.getResult());
		value.put(DBManager.KEY_RECORD_OPPONENT, record.getOpponent());
		value.put(DBManager.KEY_RECORD_PLAYER_NAME, record.getPlayer1Name());
		value.put(DBManager.KEY_RECORD_OPPONENT_NAME, record.getPlayer2Name());
		value.put(DBManager.KEY_RECORD_TIME, sdf.format(record.getTime()));
		value.put(DBManager.KEY_RECORD_STEP_DETAILS, record.getStepDetails());
		value.put(DBManager.KEY_RECORD_PLAY_TIME, record.getPlayTime());
		value.put(DBManager.KEY_RECORD_TIME_REMAIN_1, record.getTimeRemain1());
		value.put(DBManager.KEY_RECORD_TIME_REMAIN_2, record.getTimeRemain2());
		value.put(DBManager.KEY_RECORD_N1, record.getN1());
		value.put(DBManager.KEY_RECORD_N2, record.getN2());
		value.put(DBManager.KEY_RECORD_SETUP_TIME, record.getSetupTime());

		value.put(DBManager.KEY_RECORD_MODE, record.getMode());
		value.put(DBManager.KEY_RECORD_THEME_INDEX, record.getThemeIndex());
		value.put(DBManager.KEY_RECORD_COLOR, record.getColor());
		value.put(DBManager.KEY_RECORD_BOARDSIZE, record.getBoardSize());

		SQLiteDatabase db = helper.getWritableDatabase();
		// insert returns the new rowid, or -1 if the row is rejected, and that value becomes the
		// record's id used by later update calls.
		long id = db.insert(TABLE_RECORD, null, value);
		record.setId(id);
		db.close();
	}
	
	/**
	 * Returns records newest first by stored time; a positive number caps the count, while zero or
	 * negative returns every row. For example getRecords(5) on a table of 8 rows yields the 5 rows
	 * with the latest time text.
	 */
	public Array<GameRecord> getRecords(int number) {
		Array<GameRecord> list = new Array<GameRecord>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c;
		
		if (number > 0) {
			c = db.rawQuery("select * from " + TABLE_RECORD + " order by " + KEY_RECORD_TIME
					+ " desc limit " + number, null);
		} else {
			c = db.rawQuery("select * from " + TABLE_RECORD + " order by " + KEY_RECORD_TIME
					+ " desc", null);
		}
		
		try {
			// An empty result skips the loop and returns an empty array.
			if (c.moveToFirst()) {
				do {
					GameRecord r = new GameRecord();

					// Columns are found by name, so the column order of select * does not matter.
					r.setId(c.getInt(c.getColumnIndex(KEY_ID)));
					r.setResult(c.getInt(c.getColumnIndexOrThrow(KEY_RECORD_RESULT)));
					r.setOpponent(c.getInt(c.getColumnIndexOrThrow(KEY_RECORD_OPPONENT)));
					r.setPlayer1Name(c.getString(c.getColumnIndex(KEY_RECORD_PLAYER_NAME)));
					r.setPlayer2Name(c.getString(c.getColumnIndex(KEY_RECORD_OPPONENT_NAME)));
					// A time that fails to parse is logged and left unset, but the record is still
					// added to the list.
					try {
						r.setTime(sdf.parse(c.getString(c.getColumnIndexOrThrow(KEY_RECORD_TIME))));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					r.setStepDetails(c.getString(c.getColumnIndexOrThrow(KEY_RECORD_STEP_DETAILS)));
					r.setPlayTime(c.getFloat(c.getColumnIndexOrThrow(KEY_RECORD_PLAY_TIME)));
					r.setTimeRemain1(c.getFloat(c.getColumnIndex(KEY_RECORD_TIME_REMAIN_1)));
					r.setTimeRemain2(c.getFloat(c.getColumnIndex(KEY_RECORD_TIME_REMAIN_2)));
					r.setN1(c.getInt(c.getColumnIndex(KEY_RECORD_N1)));
					r.setN2(c.getInt(c.getColumnIndex(KEY_RECORD_N2)));
					r.setSetupTime(c.getInt(c.getColumnIndex(KEY_RECORD_SETUP_TIME)));
					r.setMode(c.getInt(c.getColumnIndex(KEY_RECORD_MODE)));
					r.setThemeIndex(c.getInt(c.getColumnIndex(KEY_RECORD_THEME_INDEX)));
					r.setColor(c.getInt(c.getColumnIndex(KEY_RECORD_COLOR)));
					r.setBoardSize(c.getInt(c.getColumnIndex(KEY_RECORD_BOARDSIZE)));
					list.add(r);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// Any other failure stops the scan; records built before it stay in the list, and
			// finally still closes the cursor and the database.
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	/**
	 * onCreate builds the single table the first time the file is opened; onUpgrade leaves an
	 * existing table as it is.
	 */
	private class DbOpenHelper extends SQLiteOpenHelper {
		public DbOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_RECORD_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
