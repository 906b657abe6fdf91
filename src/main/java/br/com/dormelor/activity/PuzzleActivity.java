/*
 * Empty Activity subclass that the GameLayout view lookups take as their argument.
 */
package br.com.dormelor.activity;

import android.app.Activity;

public class PuzzleActivity extends Activity {
}
