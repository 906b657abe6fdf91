/*
 * Key names shared by billing code, including the restored-purchases preference flag.
 */
package br.com.dormelor.fifteenad;

public class GameConst {

	public static final String GAME_ITEM_ID = "15puzzle.license";
	public static final String DB_INITIALIZED = "db_initialized";

}
