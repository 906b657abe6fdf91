package br.com.dormelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class Splash extends Activity {
	/** Duração em milisegundos que a splash ficará visivel para o usuário */
	private final int SPLASH_DISPLAY_LENGHT = 2000;

	/** Holds the pending launch, dropped when the splash is destroyed before it runs */
	private Handler handler;

	/**
	 * Depends on the Application implementing GameApplication.
	 */
	private GameApplication.GameContext getGameApplication () {
		return GameApplication.class.cast(getApplication()).getGameContext();
	}

	/** Chamada quando a activity é inicializada. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		/* Removendo a barra de título */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Tela cheia, ocultando a barra de status */
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/*A classe Handler permite realizar alguns controles de tempos e execução
		de 'threads'*/
		setContentView(getGameApplication().getSplashLayout().getSplashLayout());
		/* Um Handler controla o quanto tempo a Splash ficará visivel */
		handler = new Handler();
		// Queued rather than called directly, so it runs after onCreate returns and the layout is
		// up, always before the delayed launch below.
		handler.post(new Runnable(){
			public void run() {
				doInit();
			}});

		/* Executa a Runnable após o tempo definido inicialmente */
		handler.postDelayed(new Runnable(){
			// Runs on the main thread about 2000 ms after onCreate.
			public void run() {
				/* Cria um Intend que representa a proxima tela e inicializa uma
				nova activity de acordo com a Intend criada*/
				Intent mainIntent = new Intent(Splash.this, getGameApplication().getMainActivityClass());
				Splash.this.startActivity(mainIntent);
				/* Destroi a activity para não ser mais acessada pelo aplicativo */
				Splash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT); /* Tempo em milisegundos */
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void doInit () {
		getGameApplication().doInit(this);
	}
}
