/*
 * Opens or creates the game progress database, building its one table from GameUserData's schema
 * when the database is first created.
 */
package br.com.dormelor.board.infra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabaseHelper extends SQLiteOpenHelper {

	private final static String DATABASE_NAME = "GAME_DATABASE";
	private final static int VERSION = 2;

	public GameDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(GameDatabase.GameUserData.CREATE_TABLE);
	}

	/**
	 * With no upgrade steps, raising VERSION leaves an existing table unchanged; onCreate runs
	 * only for a new database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
