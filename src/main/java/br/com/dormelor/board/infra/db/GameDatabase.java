/*
 * Stores per-game progress in one SQLite table keyed by the game's XML path: whether it was
 * solved, its best move count and its stars. Every method reaches the database through the shared
 * helper. The write methods close the database when done, while getGameUserData hands an open
 * cursor to the caller. Writes try an update first and insert only when no row changed, so each
 * path keeps a single row.
 */
package br.com.dormelor.board.infra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GameDatabase {

	Context context;
	GameDatabaseHelper helper;

	public GameDatabase(Context context) {
		this.context = context;
		helper = new GameDatabaseHelper(context);
	}

	public void close() {
		helper.close();
	}

	public boolean isGameSolved(String xml) {
		Cursor query = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Counts only rows for this path whose SOLVED is 1, so a row first created by
			// setGameBest, which writes SOLVED 0, reports false.
			query = db.query(GameUserData.TABLE_NAME, GameUserData.READ_PROJECTION, GameUserData.XML + " = ? AND " + GameUserData.SOLVED + " = 1", new String[] { String.valueOf(xml) }, null, null, null);
			// caso seja maior que zero, ja foi resolvido
			return query.getCount() > 0;
		} finally {
			if (query != null)
				query.close();
		}
	}

	/**
	 * Não esquecer de fechar o cursor !
	 */
	public Cursor getGameUserData(String xml) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Yields zero rows for a game never stored; columns come back in READ_PROJECTION order, so
		// indices 0 to 3 follow that array.
		return db.query(GameUserData.TABLE_NAME, GameUserData.READ_PROJECTION, GameUserData.XML + " = ?", new String[] { String.valueOf(xml) }, null, null, null);
	}

	public void setGameSolved(String xml) {
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(GameUserData.XML, xml);
			// Only XML and SOLVED are put, so an update leaves BEST_MOVES and STARS as they were.
			values.put(GameUserData.SOLVED, 1);
			// tenta atualizar
			int updated = db.update(GameUserData.TABLE_NAME, values, GameUserData.XML + " = ?", new String[] { String.valueOf(xml) });
			// se nao foi atualizado, entao nao existe, portanto, insere
			if (updated == 0) {
				db.insert(GameUserData.TABLE_NAME, null, values);
			}			
		}finally{
			if(db != null)
				db.close();
		}
	}

	public void setGameBest(String xml, int moviments, int stars) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(GameUserData.XML, xml);
		values.put(GameUserData.BEST_MOVES, moviments);
		values.put(GameUserData.STARS, stars);
		// tenta atualizar
		int updated = db.update(GameUserData.TABLE_NAME, values, GameUserData.XML + " = ? AND " + GameUserData.BEST_MOVES + " > " + moviments, new String[] { String.valueOf(xml) });
		// se nao foi atualizado, entao nao existe, portanto, insere
		if (updated == 0) {
			// nunca foi resolvido ainda
			values.put(GameUserData.SOLVED, 0);
			// The update matches only when the stored best is larger than the new count, so 12
			// moves replace a stored 15 but not a stored 10. In the latter case no row changes and
			// this insert meets the existing primary key, leaving the stored row as it is.
			db.insert(GameUserData.TABLE_NAME, null, values);
		}
		db.close();
	}

	public static class GameUserData {
		public static String TABLE_NAME = "GAME";
		public static String XML = "XML";
		public static String BEST_MOVES = "BEST_MOVES";
		public static String STARS = "STARS";
		public static String SOLVED = "SOLVED";
		public static String READ_PROJECTION[] = { XML, SOLVED, BEST_MOVES, STARS };
		/**
		 * XML is the primary key, so a second row for the same path can't be added.
		 */
		public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " + XML + " STRING PRIMARY KEY, " + BEST_MOVES + " INTEGER, " + STARS + " INTEGER, " + SOLVED + " INTEGER )";
	}

}
