/*
 * Runs one sliding-piece puzzle screen around a shared Game and BoardTheme, which are filled
 * either from the saved "currentgame.xml" state or from the XML game file named by the intent's
 * "game" extra. Game listener callbacks drive the move sounds, the undo button, the status text
 * and the finish dialog. checkRatioAndSetTabuleiro must run after parsing and before doNewGame or
 * setTargetText, because it binds the views those methods update. Progress is written back on
 * pause unless a quit path set userQuit. A purchased license item removes the ad banner and the
 * buy menu entry.
 */
package br.com.dormelor.fifteenad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dormelor.board.billing.BillingService;
import br.com.dormelor.board.billing.Consts;
import br.com.dormelor.board.billing.PurchaseDatabase;
import br.com.dormelor.board.billing.PurchaseObserver;
import br.com.dormelor.board.billing.ResponseHandler;
import br.com.dormelor.board.game.Game;
import br.com.dormelor.board.graphics.BoardTheme;
import br.com.dormelor.board.graphics.Tabuleiro;
import br.com.dormelor.board.graphics.TabuleiroSolucao;
import br.com.dormelor.board.infra.db.GameDatabase;
import br.com.dormelor.board.infra.util.AccelerometerHelper;
import br.com.dormelor.board.infra.util.AndroidAudio;
import br.com.dormelor.board.infra.util.AndroidAudio.AndroidSound;
import br.com.dormelor.board.infra.util.ContextResourceResolver;
import br.com.dormelor.board.infra.util.ParseUtil;
import br.com.dormelor.board.infra.util.ResourceResolver;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.acra.ErrorReporter;
import org.xmlpull.v1.XmlPullParserException;

public class PuzzleActivity extends br.com.dormelor.activity.PuzzleActivity implements Game.GameListener {

	/**
	 * Angle in radians of the diagonal of a board with as many rows as columns;
	 * checkRatioAndSetTabuleiro compares atan2(rows, columns) against it.
	 */
	private static final double QUARENTA_CINCO_GRAUS = Math.PI/4;

	/**
	 * Tolerance of pi/36 radians (five degrees) around that angle: a 4x4 board gives exactly pi/4,
	 * while 4x5 gives atan2(4,5) ≈ 0.675, which is 0.110 away and so outside 0.087.
	 */
	private static final double CINCO_GRAUS = Math.PI/36;

	AndroidAudio androidAudio;
	private Game game;
	private String filename;
	private Tabuleiro tabuleiro;
	private TabuleiroSolucao tabuleiroSolucao;
	private Button btnGoal;
	private Button btnUndo;

	private GameDatabase helper;

	private SharedPreferences preference;
	private Editor editor;
	private boolean soundEnabled;

	AndroidSound doSound;
	AndroidSound undoSound;
	AndroidSound doneSound;

	Handler handler;

	private TextView txtStatus;

	private TextView txtTarget;

	private TextView txtBestMove;

	private TextView txtCreditos;

	private Resources resources;

	/**
	 * Fewest moves stored for game.origin, or Integer.MAX_VALUE when none is stored, so any
	 * finishing count counts as a new best in gameFinished.
	 */
	private int bestMoves;

	private AccelerometerHelper accelerometerHelper;

	private BoardTheme theme;

	private Menu menu;

	ResourceResolver resolver;

	GoogleAnalyticsTracker tracker;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	protected static final int DLG_SHOW_GOAL = 1;

	protected static final int DLG_SHOW_CREDITS = 2;

	protected static final int DLG_THANKS = 3;

	/**
	 * Purchase state read each time the board is built; onCreateOptionsMenu uses it to hide the
	 * buy item.
	 */
	private boolean comprada;

	private POObserver simpleObserver;

	/**
	 * When true, onPause skips writing the saved game; the quit paths set it, and onResume clears
	 * it.
	 */
	boolean userQuit = false;

	/**
	 * Previous history size seen by internalHistoryChange; a smaller new size means an undo, so
	 * the undo sound plays instead of the move sound.
	 */
	int lastHistorySize = 0;

	private PowerManager powerManager;

	private WakeLock mWakeLock;

	/**
	 * Holds the ad banner; confirmadoCompra hides it after a purchase.
	 */
	private RelativeLayout adContainer;
	
	/**
	 * Replaces the game and theme with fresh objects parsed from the new intent's file, ignoring
	 * any saved state, then rebuilds the content view so every view points at the new Game.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		game = new Game();
		theme = new BoardTheme();
		filename = intent.getStringExtra("game");
		if (filename == null) filename = "classic/9_pieces.xml";
		try {
			ParseUtil.parseGame(resolver, filename, game, theme);
			game.setPosicaoInicial();
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		checkRatioAndSetTabuleiro();
		doNewGame();
		setCreditsText();
	}
	
	/**
	 * Ends the analytics session started in onCreate and unregisters the purchase observer
	 * registered there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
		ResponseHandler.unregister(simpleObserver);
	}

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before any setContentView call, which happens later in checkRatioAndSetTabuleiro.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Cria o wake lock
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A screen-bright lock keeps the display on; it is acquired in onResume and released in
		// onPause, so it is held only while the screen is in front.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		tracker = GoogleAnalyticsTracker.getInstance();
		// The second argument is the dispatch period in seconds, so queued hits are sent every 20
		// seconds.
		tracker.startNewSession(getString(R.string.google_analyticskey), 20, getApplicationContext());
		
		tracker.setCustomVar(1, "vendor", getString(R.string.vendor));
		// With the debug resource set to "Y", the tracker logs hits and does not send them.
		if ("Y".equals(getString(R.string.google_analytics_debug))) {
			tracker.setDebug(true);
			tracker.setDryRun(true);
		}
		
		// Activity-scoped preferences; the editor is kept for the sound toggles in the menu.
		preference = getPreferences(MODE_PRIVATE);
		editor = preference.edit();

		androidAudio = new AndroidAudio(this);
		doSound = androidAudio.newSound("audio/move.wav");
		undoSound = androidAudio.newSound("audio/undo.wav");
		doneSound = androidAudio.newSound("audio/success.wav");
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		resolver = new ContextResourceResolver(this, R.class);
		helper = new GameDatabase(getApplicationContext());

		handler = new Handler();
		game = new Game();
		theme = new BoardTheme();

		InputStream in = null;
		// A missing file leaves in null, which selects loading from the intent below.
		try {
			in = openFileInput("currentgame.xml");
		} catch (FileNotFoundException e1) {
		}
		
		boolean isrecovering = false;
		if (in != null) {
			try {
				ParseUtil.loadGameState(resolver, in, game, theme);
				in.close();
				// With frominit true, the restored move count refreshes the undo button and status
				// without a sound; the posted runnable runs after onCreate returns, when the views
				// are bound.
				internalHistoryChange(game.history.size(), true);
				// Keeps doNewGame from resetting the position just restored.
				isrecovering = true;
			} catch (XmlPullParserException e) {
				in = null;
			} catch (IOException e) {
				in = null;
			}
		} 

		// Reached when there was no saved file or it failed to load; the intent's file is used,
		// defaulting to classic/9_pieces.xml.
		if (in == null) {
			filename = getIntent().getStringExtra("game");
			if (filename == null) filename = "classic/9_pieces.xml";
			try {
				ParseUtil.parseGame(resolver, filename, game, theme);
				game.setPosicaoInicial();
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
		}
		
		checkRatioAndSetTabuleiro();
		
		if (!isrecovering) doNewGame();
		setTargetText();
		setCreditsText();

		// Sound defaults to on when the preference has never been written.
		soundEnabled = preference.getBoolean("SOUND_ENABLED", true);
		androidAudio.setSoundEnabled(soundEnabled);
		
		// Two seconds after creation, and only if the license is not owned, the rating prompt gets
		// a chance to run.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!aplicacaoComprada()) {
					AppRater.app_launched(PuzzleActivity.this);
				}					
			}
		}, 2000);

		// Purchase results reach this observer through ResponseHandler and are posted on the
		// shared handler.
		simpleObserver = new POObserver(this, handler);
		ResponseHandler.register(simpleObserver);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
      switch (id) {
      // Builds a borderless dialog whose solution board shows the current game's goal with the
      // shared theme, drawn non-opaque over the dialog.
      case DLG_SHOW_GOAL: {
    	  result = new Dialog(this);
    	  result.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	  result.setContentView(R.layout.dlg_quadrado_solucao);
    	  // Local view inside the dialog, distinct from the tabuleiroSolucao field on the main
    	  // layout.
    	  TabuleiroSolucao tabuleiroSolucao = (TabuleiroSolucao) result.findViewById(R.id.tabuleiroSolucao);
    	  tabuleiroSolucao.setGame(game);
    	  tabuleiroSolucao.theme = theme;
    	  tabuleiroSolucao.setOpaque(false);
    	  
    	  TextView txtCreditos = (TextView) result.findViewById(R.id.txt_creditos);
    	  setGameCredits(txtCreditos);
    	  	  
    	  result.setCancelable(true);
    	  
    	  Button btn_close = (Button) result.findViewById(R.id.btn_close);
          // The close button is optional in the layout, so its listener is attached only when
          // present.
          if (btn_close != null) {
        	  final Dialog dialog = result;
        	  btn_close.setOnClickListener(new OnClickListener() {
        		  public void onClick(View v) {
        			  dialog.dismiss();
        		  }
        	  });
          }
    	  break;
      }
      
      case DLG_SHOW_CREDITS:
    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
          LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          View layout = inflater.inflate(R.layout.credits, null);
          TextView txtCreditosGeral = (TextView) layout.findViewById(R.id.txt_creditos_geral);
          // Makes links in the general credits text clickable.
          txtCreditosGeral.setMovementMethod(LinkMovementMethod.getInstance());  
    	  builder.setTitle(R.string.app_name);	  
          builder.setView(layout);
          builder.setCancelable(true);
          
          final Dialog dialog = builder.create();
          result = dialog;
          // Matches the full-screen flag of the activity window so the dialog does not bring back
          // the status bar.
          dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		  					  WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	  Button btn_close = (Button) layout.findViewById(R.id.btn_close);
          if (btn_close != null) {
        	  btn_close.setOnClickListener(new OnClickListener() {
        		  public void onClick(View v) {
        			  dialog.dismiss();
        		  }
        	  });
          }
    	  break;
	// Plain thank-you message shown by confirmadoCompra.
	case DLG_THANKS:
		builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.thank_you);
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		result = builder.create();
		break;
	// Unknown ids fall back to the base class.
	default:
		result = super.onCreateDialog(id);
	}
      return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the release in onPause.
		mWakeLock.acquire();
		 userQuit = false;
		if (accelerometerHelper != null) accelerometerHelper.start();
		// A restored game that was already finished shows its finish dialog again.
		if (game.isFinished()) gameFinished();
		
		// Each resume records a page view at "/" plus the game's origin.
		tracker.trackPageView("/" + game.origin);
		
	}

	/**
	 * Inflates the board layout, binds the board and optional goal view to the shared game and
	 * theme, registers this activity as the game's listener, sets up ads unless the license is
	 * owned, and looks up the optional buttons and texts.
	 */
	private void checkRatioAndSetTabuleiro() {
		double gameOmega = Math.atan2(game.rows, game.columns);
		if (Math.abs(QUARENTA_CINCO_GRAUS - gameOmega) < CINCO_GRAUS) {
			setContentView(R.layout.tabuleiro_quadrado);	    	
		} else {
			setContentView(R.layout.tabuleiro_quadrado);	    	
		}

		tabuleiro = (Tabuleiro) findViewById(R.id.tabuleiro);
		tabuleiroSolucao = (TabuleiroSolucao) findViewById(R.id.tabuleiroSolucao);

		tabuleiro.setStrictSize(true);
		tabuleiro.setGame(game);
		tabuleiro.theme = theme;


		// The goal view is optional in the layout; when present, tapping it opens the same goal
		// dialog as the goal button.
		if (tabuleiroSolucao != null) {
			tabuleiroSolucao.setGame(game);
			tabuleiroSolucao.setStrictSize(true);
			tabuleiroSolucao.theme = theme;
			tabuleiroSolucao.setOpaque(true);
			tabuleiroSolucao.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DLG_SHOW_GOAL);
				}
			});
		}

		// Lets the Game's listener callbacks reach this activity.
		game.registerListener(this);

		adContainer = (RelativeLayout) findViewById(R.id.ad_container);
		
		comprada = aplicacaoComprada();
		if (!comprada){	
			// AdWhirl configuration expires after 1000*60*5 = 300000 ms, that is five minutes.
			AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
			AdWhirlTargeting.setTestMode(false);
			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, getString(R.string.ad_key));
			   
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
	        // Banner spans the full display width with a fixed height of 75 pixels.
	        RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(width,  75);  
	        adContainer.addView(adWhirlLayout, adWhirlLayoutParams);
	        adContainer.invalidate();
		}else{
			adContainer.setVisibility(View.GONE);
		}

		btnGoal = (Button) findViewById(R.id.bt_goal);
		if (btnGoal != null) {
			btnGoal.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(DLG_SHOW_GOAL);
				}
			});
		}

		btnUndo = (Button) findViewById(R.id.bt_undo);
		if (btnUndo != null) {
			btnUndo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					undo();
				}
			});
		}

		txtStatus = (TextView) findViewById(R.id.txt_status);
		txtTarget = (TextView) findViewById(R.id.txt_target);
		txtBestMove = (TextView) findViewById(R.id.txt_best_moves);
		txtCreditos = (TextView) findViewById(R.id.txt_creditos);
		// Cached for the formatted status and best-move strings.
		resources = getResources();
		
		// A rebuilt board of a touch game drops the earlier helper
		accelerometerHelper = game.inputType == Game.ACCELEROMETER ? new AccelerometerHelper(this, tabuleiro) : null;
	}

	@Override
	protected void onPause() {
		// Stops the accelerometer and releases the wake lock first; onResume restarts and
		// reacquires them.
		if (accelerometerHelper != null) accelerometerHelper.stop();

		mWakeLock.release();
		
		if (!userQuit) {
			// Serializar o jogo em andamento
			try {
				FileOutputStream out = openFileOutput("currentgame.xml", MODE_PRIVATE);
				ParseUtil.saveGameState(resolver, out, game, theme);
				out.flush();
				out.close();
			} catch (Exception e) {
				// Any failure while writing the save is rethrown unchecked.
				throw new RuntimeException(e);
			}
		}

		// Bitmaps are released after saving and before super.onPause.
		tabuleiro.releaseBitmaps();
		if (tabuleiroSolucao != null) tabuleiroSolucao.releaseBitmaps();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Asks only when the game is unfinished and has at least one move; a finished or untouched
		// game quits at once and deletes the save.
		if (!game.isFinished() && game.history.size() != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dlg_confirm_quit)
			.setCancelable(false)
			.setPositiveButton(R.string.bt_quit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteFile("currentgame.xml");
					userQuit = true;
					finish();
				}
			})
			.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setNeutralButton(R.string.bt_quit_save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					userQuit = false;
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			deleteFile("currentgame.xml");
			userQuit = true;
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so onOptionsItemSelected can swap the sound items later.
		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jogo, menu);
		// Shows only the item that switches away from the current sound state.
		if (soundEnabled) {
			menu.findItem(R.id.mnu_sound_enable).setVisible(false);
			menu.findItem(R.id.mnu_sound_disable).setVisible(true);
		} else {
			menu.findItem(R.id.mnu_sound_enable).setVisible(true);
			menu.findItem(R.id.mnu_sound_disable).setVisible(false);
		}

		// Uses the state cached when the board was built.
		if (comprada) menu.findItem(R.id.mnu_buy_it).setVisible(false);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mnu_new_game:
			doNewGame();
			break;
		case R.id.mnu_quit_save:
			// Leaves userQuit false so onPause saves the game; the plain quit below deletes the
			// save and skips writing.
			userQuit = false;
			finish();
			break;
		case R.id.mnu_quit:
			deleteFile("currentgame.xml");
			userQuit = true;
			finish();
			break;
		// Both sound items update the audio, persist SOUND_ENABLED for the next onCreate, and swap
		// which menu item is visible.
		case R.id.mnu_sound_enable:
			soundEnabled = true;
			tracker.trackEvent("ui_interaction", game.origin, "sound_enabled", 0);
			androidAudio.setSoundEnabled(soundEnabled);
			editor.putBoolean("SOUND_ENABLED", soundEnabled);
			editor.commit();
			if (soundEnabled) {
				menu.findItem(R.id.mnu_sound_enable).setVisible(false);
				menu.findItem(R.id.mnu_sound_disable).setVisible(true);
			} else {
				menu.findItem(R.id.mnu_sound_enable).setVisible(true);
				menu.findItem(R.id.mnu_sound_disable).setVisible(false);
			}
			break;
		case R.id.mnu_sound_disable:
			tracker.trackEvent("ui_interaction", game.origin, "no_sound", 0);
			soundEnabled = false;
			androidAudio.setSoundEnabled(soundEnabled);
			editor.putBoolean("SOUND_ENABLED", soundEnabled);
			editor.commit();
			if (soundEnabled) {
				menu.findItem(R.id.mnu_sound_enable).setVisible(false);
				menu.findItem(R.id.mnu_sound_disable).setVisible(true);
			} else {
				menu.findItem(R.id.mnu_sound_enable).setVisible(true);
				menu.findItem(R.id.mnu_sound_disable).setVisible(false);
			}
			break;
		case R.id.mnu_undo:
			undo();
			break;
		case R.id.mnu_goal:
			tracker.trackEvent("ui_interaction", game.origin, "show_goal", 0);
			showDialog(DLG_SHOW_GOAL);
			break;
		case R.id.mnu_credits:
			tracker.trackEvent("ui_interaction", game.origin, "show_credits", 0);
			showDialog(DLG_SHOW_CREDITS);
			break;
		case R.id.mnu_buy_it:
			comprarAplicacao();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Resets the game, redraws the board and refreshes the title and best-move text; the game's
	 * newGame callback resets the move display.
	 */
	private void doNewGame() {
		game.newGame();
		tabuleiro.invalidate();
		setTargetText();
	}

	/**
	 * Builds the title as app name, " - ", game name and, when an optimum is known, " : " plus
	 * that count and the moves label, then loads the stored best for game.origin.
	 */
	private void setTargetText() {
		StringBuffer sb = new StringBuffer(getText(R.string.app_name));
		sb.append(" - ");
		sb.append(game.name);
		// Crash reports carry the current game's origin.
		ErrorReporter.getInstance().putCustomData("currentGame", game.origin);

		if (game.movimentosOtimosSolucao > 0) {
			sb.append(" : ");
			sb.append(game.movimentosOtimosSolucao);
			sb.append(getText(R.string.movimentos));
		}

		
		if (txtTarget != null) { 
			txtTarget.setVisibility(View.GONE); 
		}
		
		setTitle(sb.toString());
		
		Cursor gameUserData = helper.getGameUserData(game.origin);
		// No row for this origin means no best yet, so bestMoves becomes MAX_VALUE.
		if (gameUserData.moveToFirst()) {
			bestMoves = gameUserData.getInt(gameUserData.getColumnIndex(GameDatabase.GameUserData.BEST_MOVES));
			if (txtBestMove != null) { 
				String txt = resources.getString(R.string.best_moves, bestMoves);
				txtBestMove.setVisibility(View.VISIBLE);
				txtBestMove.setText(txt);
			}
		} else {
			bestMoves = Integer.MAX_VALUE;
		}
		// The cursor is closed on both paths once the value is read.
		gameUserData.close();
	}

	
	private void setCreditsText() {
		if (txtCreditos != null) setGameCredits(txtCreditos);
	}
	
	private void setGameCredits(TextView txtCreditos) {
		txtCreditos.setVisibility(View.VISIBLE);
		// Shows the first credits text of the game.
		txtCreditos.setText(game.textoCreditos.first);
	}

	private void undo() {
		// Redraws only when the game reports that an undo happened.
		if (game.undo()) tabuleiro.invalidate();
	}

	public void historySizeChanged(int historySize) {
		// Crash reports carry the current move count.
		ErrorReporter.getInstance().putCustomData("currentMove", "" + historySize);
		internalHistoryChange(historySize, false);	
	}
	
	/**
	 * Posts to the handler so the sounds and view updates run on the UI thread; frominit
	 * suppresses the sound for restores and resets. Example: last size 5 and new size 4 plays the
	 * undo sound, new size 6 plays the move sound.
	 */
	private void internalHistoryChange(final int historySize, final boolean frominit) {

		handler.post(new Runnable() {
			public void run() {
				if (!frominit) {
					if (lastHistorySize > historySize) {
						undoSound.play();
					} else {
						doSound.play();
					}
				}
				lastHistorySize = historySize;

				if (btnUndo != null) {
					// Undo is enabled only while at least one move is recorded.
					btnUndo.setEnabled(historySize > 0);
				}
				if (txtStatus!= null) {
					if (historySize > 0) {
						txtStatus.setText(resources.getString(R.string.status_movimento, historySize));
					} else {
						txtStatus.setText(resources.getString(R.string.status_inicio));
					}
				}
			}
		});
	}


	/**
	 * Game callback for a reset: silently shows zero moves and sets lastHistorySize to 0.
	 */
	public void newGame() {
		internalHistoryChange(0, true);
		tracker.trackEvent("ui_interaction", game.origin, "new_game", 0);
	}

	/**
	 * Answers true to every request.
	 */
	public boolean confirmNewGame() {
		return true;
	}

	/**
	 * Posted to the handler; plays the success sound, rates the solution, stores bests and shows a
	 * dialog that cannot be cancelled, offering replay or quit.
	 */
	public void gameFinished() {
		handler.post(new Runnable() {
			public void run() {
				doneSound.play();

				int stars;
				// With a known optimum of 20: exactly 20 moves earns 3 stars, 29 earns 2 (below
				// 30), and 30 or more earns 1. Without an optimum, under 100 moves earns 3, under
				// 200 earns 2.
				if (game.movimentosOtimosSolucao > 0) {
					if (game.history.size() == game.movimentosOtimosSolucao) {
						stars = 3;
					} else if (game.history.size() < 1.5 * game.movimentosOtimosSolucao) {
						stars = 2;
					} else {
						stars = 1;
					}
				} else {
					if (game.history.size() < 100) {
						stars = 3;
					} else if (game.history.size() < 200) {
						stars = 2;
					} else {
						stars = 1;	
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.finish_dialog, null);

				builder.setTitle(R.string.dlg_finish_puzzle_done);

				// The layout has on and off images for the second and third stars; hiding one of
				// each pair shows the rating.
				switch (stars) {
				case 2:
					layout.findViewById(R.id.start_3_on).setVisibility(View.GONE);
					layout.findViewById(R.id.start_2_off).setVisibility(View.GONE);
					break;
				case 3:
					layout.findViewById(R.id.start_3_off).setVisibility(View.GONE);					
					layout.findViewById(R.id.start_2_off).setVisibility(View.GONE);
					break;
				default:
					layout.findViewById(R.id.start_3_on).setVisibility(View.GONE);
					layout.findViewById(R.id.start_2_on).setVisibility(View.GONE);
					break;
				}
				
				TextView new_best_mark = (TextView) layout.findViewById(R.id.txt_new_best_mark);
				
				// Only a count below the stored best is saved, together with its stars; otherwise
				// the new-best label is hidden.
				if (game.history.size() < bestMoves) {
					helper.setGameBest(game.origin, game.history.size(), stars);
				} else {
					new_best_mark.setVisibility(View.GONE);
				}

				ImageView solved_mark = (ImageView) layout.findViewById(R.id.img_best_solution);				
				// The solved mark stays only when an optimum exists and the count does not exceed
				// it; that case also marks the game solved and sends "game_solved".
				if (game.history.size() > game.movimentosOtimosSolucao && game.movimentosOtimosSolucao >= 1) {
					tracker.trackEvent("ui_interaction", game.origin, "game_finished", 0);
					solved_mark.setVisibility(View.GONE);
				} else {
					if (game.movimentosOtimosSolucao > 0) {
						helper.setGameSolved(game.origin);
						tracker.trackEvent("ui_interaction", game.origin, "game_solved", 0);
					} else {
						solved_mark.setVisibility(View.GONE);						
					}
					tracker.trackEvent("ui_interaction", game.origin, "game_finished", 0);
				}

				builder.setView(layout);
				builder.setCancelable(false);
				
				final Dialog dialog = builder.create();
				Button btn_replay = (Button) layout.findViewById(R.id.btn_replay);
				btn_replay.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						doNewGame();
						dialog.dismiss();
					}
				});

				// Quitting from the finish dialog deletes the save and sets userQuit, so onPause
				// does not write the finished game back.
				Button btn_quit = (Button) layout.findViewById(R.id.btn_quit);
				btn_quit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						deleteFile("currentgame.xml");
						userQuit = true;
						finish();
					}
				});

				dialog.show();
			}
		});
	}

	/**
	 * Reports whether the license item is recorded, opening the purchase database only after the
	 * "billing" preferences mark it initialized; otherwise it answers false.
	 */
	protected boolean aplicacaoComprada() {
		boolean result = false;
		SharedPreferences prefs = getSharedPreferences("billing", MODE_PRIVATE);
		boolean intialized = prefs.getBoolean("db_initialized", false);
		if (intialized) {
			PurchaseDatabase db = new PurchaseDatabase(PuzzleActivity.this);
			result = db.contemCompra("15puzzle.license");
			db.close();
		}
		return result;
	}


	/**
	 * Requests the license item with no developer payload; the outcome arrives later through
	 * POObserver.
	 */
	protected void comprarAplicacao() {
		BillingService mBillingService = new BillingService();
		mBillingService.setContext(this);
		mBillingService.requestPurchase("15puzzle.license", null);
		mBillingService.unbind();
	}

	/**
	 * Purchase observer bound to this activity and the shared handler.
	 */
	class POObserver extends PurchaseObserver {
		public POObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			// Acts only on the license item reaching the purchased state; other items and states
			// are ignored.
			if ("15puzzle.license".equals(itemId)) {
				if (purchaseState == Consts.PurchaseState.PURCHASED) {
					confirmadoCompra();
				}
			}
		}
	}

	/**
	 * Hides the ad banner if it was bound and shows the thank-you dialog.
	 */
	protected void confirmadoCompra() {
		if (adContainer != null){
			adContainer.setVisibility(View.GONE);
		}
		showDialog(DLG_THANKS);
	}
}
