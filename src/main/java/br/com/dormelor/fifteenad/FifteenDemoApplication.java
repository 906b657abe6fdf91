/*
 * Sets up crash reporting with ACRA and gives the game framework everything specific to this game:
 * layout resources, view lookups on the puzzle activity, a resource resolver and in-app billing
 * start-up. The framework reaches all of it through the single context returned by getGameContext.
 * For billing, doInit binds a BillingService to the activity and registers InitPurchaseObserver.
 * When billing is supported and the "billing" preferences lack the restored flag, the observer
 * asks for a RestoreTransactions. On the response it stores the flag if it succeeded, then
 * unregisters itself and unbinds. mBillingService is shared between doInit and the observer's
 * callbacks.
 */
package br.com.dormelor.fifteenad;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import br.com.dormelor.activity.GameApplication;
import br.com.dormelor.activity.PuzzleActivity;
import br.com.dormelor.board.billing.BillingService;
import br.com.dormelor.board.billing.Consts;
import br.com.dormelor.board.billing.PurchaseObserver;
import br.com.dormelor.board.billing.ResponseHandler;
import br.com.dormelor.board.graphics.Tabuleiro;
import br.com.dormelor.board.graphics.TabuleiroSolucao;
import br.com.dormelor.board.infra.util.ContextResourceResolver;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
		formUri = "http://www.bugsense.com/api/acra?api_key=YOUR_API_KEY" )
public class FifteenDemoApplication extends Application implements GameApplication {

	/**
	 * Built once with the application and handed out unchanged by getGameContext, so every caller
	 * shares its cached resolver, layouts and billing service.
	 */
	GameContext gameContext = new GameContextImplementation();

	/**
	 * Each getter calls findViewById on the activity it is given, so it yields null until that
	 * activity has set a layout holding the id. The cast fixes which widget class each id must map
	 * to.
	 */
	GameLayout gameLayout = new GameLayout() {
		
		@Override
		public Button getBtUndo(PuzzleActivity puzzleActivity) {
			return (Button) puzzleActivity.findViewById(R.id.bt_undo);
		}
		
		@Override
		public Button getBtGoal(PuzzleActivity puzzleActivity) {
			return (Button) puzzleActivity.findViewById(R.id.bt_goal);
		}
		
		@Override
		public TextView getTextStatus(PuzzleActivity puzzleActivity) {
			return (TextView) puzzleActivity.findViewById(R.id.txt_status);
		}
		
		@Override
		public TextView getTextTarget(PuzzleActivity puzzleActivity) {
			return (TextView) puzzleActivity.findViewById(R.id.txt_target);
		}
		
		@Override
		public TextView getTextBestMoves(PuzzleActivity puzzleActivity) {
			return (TextView) puzzleActivity.findViewById(R.id.txt_best_moves);
		}
		
		@Override
		public TextView getTextCreditos(PuzzleActivity puzzleActivity) {
			return (TextView) puzzleActivity.findViewById(R.id.txt_creditos);
		}
		
		@Override
		public int getLayoutQuadrado() {
			return R.layout.tabuleiro_quadrado;
		}
		
		@Override
		public Tabuleiro getTabuleiro(PuzzleActivity puzzleActivity) {
			return (Tabuleiro) puzzleActivity.findViewById(R.id.tabuleiro);
		}
		
		@Override
		public TabuleiroSolucao getTabuleiroSolucao(
				PuzzleActivity puzzleActivity) {
			return (TabuleiroSolucao) puzzleActivity.findViewById(R.id.tabuleiroSolucao);
		}
	};
	
	@Override
	public void onCreate() {
		 // Initialising ACRA before the rest of start-up lets crashes that happen later in
		 // application creation be reported.
		 ACRA.init(this);
		 super.onCreate();
	}
	
	@Override
	public GameContext getGameContext() {
		return gameContext;
	}

	private final class GameContextImplementation extends GameContext {

		ContextResourceResolver contextResourceResolver;
		/**
		 * A no-argument Handler binds to the Looper of the thread building this object, which for
		 * the Application is the main thread, so billing callbacks passed through it run there.
		 */
		final Handler handler = new Handler();
		
		@Override
		public Class<?> getMainActivityClass() {
			return SlidingPuzzleMain.class;
		}

		@Override
		public ContextResourceResolver getResourceResolver() {
			// Created lazily on first use
			if(contextResourceResolver == null){
				// The application context is used, so the cached resolver holds no reference to
				// any activity.
				contextResourceResolver = new ContextResourceResolver(FifteenDemoApplication.this.getApplicationContext(), R.class);
			}
			return contextResourceResolver;
		}

		GoalDialogLayout goalDialogLayout = new GoalDialogLayoutImplementation(); 
		@Override
		public GoalDialogLayout getGoalLayout() {
			return goalDialogLayout;
		}

		CreditsLayout creditsLayout = new CreditsLayoutImplementation();  
		@Override
		public CreditsLayout getCreditsLayout() {
			return creditsLayout;
		}

		GameApplication.SplashLayout splashLayout = new GameApplication.SplashLayout() {
			@Override
			public int getSplashLayout() {
				return R.layout.splash;
			}
		};
		
		@Override
		public SplashLayout getSplashLayout() {
			return splashLayout;
		}

		@Override
		public GameLayout getGameLayout() {
			return gameLayout;
		}
		
		/**
		 * Also read by InitPurchaseObserver at callback time, so it restores and unbinds whichever
		 * service the latest doInit created.
		 */
		private BillingService mBillingService;

		@Override
		public void doInit(Activity activity) {
			// The context is set and the observer registered before checkBillingSupported, so the
			// asynchronous answer can reach onBillingSupported.
			InitPurchaseObserver initPurchaseObserver = new InitPurchaseObserver(activity, handler);

			// Register an observer with the MarketBillingService and the ResponseHandler
			// so that we can call back the activity when IAB messages arrive.
			mBillingService = new BillingService();
			mBillingService.setContext(activity);
			ResponseHandler.register(initPurchaseObserver);

			// Check if billing is supported.  If not, then unbind the MarketBillingService
			if (!mBillingService.checkBillingSupported()) {
				// Billing is not supported so unbind the MarketBillingService.
				ResponseHandler.unregister(initPurchaseObserver);
				mBillingService.unbind();
			}
		}
		
		/**
		 * A {@link PurchaseObserver} used for initialization of the transaction database at
		 * startup.
		 */
		class InitPurchaseObserver extends PurchaseObserver {
			static final String TAG = "INITPurchaseObserver";

			public InitPurchaseObserver(Activity activity, Handler handler) {
				super(activity, handler);
			}

			@Override
			public void onBillingSupported(boolean supported) {
				if (supported) {
					SharedPreferences settings = FifteenDemoApplication.this.getSharedPreferences("billing", MODE_PRIVATE);
					// The flag defaults to false, so the first run with billing supported asks for
					// a restore; once it is stored as true, later runs skip it.
					boolean dbReconciled = settings.getBoolean(GameConst.DB_INITIALIZED, false);
					if (!dbReconciled) {
						mBillingService.restoreTransactions();
					}
				} else {
					// Billing not supported.
					ResponseHandler.unregister(this);
					mBillingService.unbind();
				}
			}

			/**
			 * This is called when we receive a response code from Android Market for a
			 * RestoreTransactions request.
			 */
			@Override
			public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
					Consts.ResponseCode responseCode) {
				if (responseCode == Consts.ResponseCode.RESULT_OK) {
					Log.d(TAG, "completed RestoreTransactions request");
					// Update the shared preferences so that we don't perform
					// a RestoreTransactions again.
					SharedPreferences settings = FifteenDemoApplication.this.getSharedPreferences("billing", MODE_PRIVATE);
					SharedPreferences.Editor edit = settings.edit();
					edit.putBoolean(GameConst.DB_INITIALIZED, true);
					// The flag is written only on RESULT_OK, so success is recorded before the
					// observer is removed.
					edit.commit();
				} else {
					// On an error the flag stays false, so the next doInit that finds billing
					// supported requests the restore again.
					Log.d(TAG, "RestoreTransactions error: " + responseCode);
				}

				// Remove InitPurchaseObserver and unbind from MarketBillingService.
				ResponseHandler.unregister(this);
				mBillingService.unbind();
			}
		}

	}

}
