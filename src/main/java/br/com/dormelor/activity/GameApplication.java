/*
 * The Android Application object implements this interface so that screens can reach the
 * game-specific GameContext: Splash casts getApplication() to it. GameContext must supply the
 * resource resolver, the main activity class and the game layout; the splash, goal and credits
 * accessors return null and doInit does nothing unless a subclass overrides them. The nested
 * layout interfaces give a layout resource id plus lookups for the views inside a dialog, activity
 * or inflated view.
 */
package br.com.dormelor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dormelor.board.graphics.Tabuleiro;
import br.com.dormelor.board.graphics.TabuleiroSolucao;
import br.com.dormelor.board.infra.util.ContextResourceResolver;

public interface GameApplication {

	/* Interfaces layouts */
	static interface SplashLayout {
		public int getSplashLayout();
	}

	static interface GoalDialogLayout {
		public int getLayout();

		public TabuleiroSolucao getTabuleiro(Dialog dlg);

		public TextView getTextCreditos(Dialog dlg);

		public Button getBtClose(Dialog dlg);
	}

	static interface GameLayout {
		public int getLayoutQuadrado();

		public Tabuleiro getTabuleiro(PuzzleActivity act);

		public TabuleiroSolucao getTabuleiroSolucao(PuzzleActivity act);

		public TextView getTextBestMoves(PuzzleActivity act);

		public TextView getTextTarget(PuzzleActivity act);

		public TextView getTextStatus(PuzzleActivity act);

		public Button getBtUndo(PuzzleActivity act);

		public Button getBtGoal(PuzzleActivity act);

		public TextView getTextCreditos(PuzzleActivity act);
	}

	static interface CreditsLayout {
		public int getLayout();

		public int getTitle();

		public TextView getCreditosText(View view);

		public Button getBtClose(View view);
	}

	/**
	 * Contains objects related to specific game that can be changed to create
	 * an application that can play many different games.
	 */
	public static abstract class GameContext {

		public abstract ContextResourceResolver getResourceResolver();

		/**
		 * Splash starts this class with an Intent once its display delay has passed, then finishes
		 * itself.
		 */
		public abstract Class getMainActivityClass();

		/**
		 * Splash calls getSplashLayout().getSplashLayout() with no null check, so a context used
		 * with Splash has to override this.
		 */
		public SplashLayout getSplashLayout() {
			return null;
		}

		/**
		 * Splash posts this call to its Handler after setting the content view, so it runs on the
		 * main thread while the splash is showing.
		 */
		public void doInit(Activity act) {
		};

		public GoalDialogLayout getGoalLayout() {
			return null;
		}

		public Dialog getGoalDialog() {
			return null;
		}

		public CreditsLayout getCreditsLayout() {
			return null;
		}

		public Dialog getCreditsDialog() {
			return null;
		}

		public abstract GameLayout getGameLayout();
	}

	/**
	 * Returns this application's GameContext.
	 */
	public GameContext getGameContext();

}
