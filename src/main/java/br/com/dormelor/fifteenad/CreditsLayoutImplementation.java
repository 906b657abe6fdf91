/*
 * Supplies the credits screen's title string, its layout resource and lookups of the credits text
 * and close button inside that inflated layout view, so the game framework can fill the text and
 * wire the button.
 */
package br.com.dormelor.fifteenad;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.dormelor.activity.GameApplication;

final class CreditsLayoutImplementation implements GameApplication.CreditsLayout {
	
	@Override
	public int getTitle() {
		return R.string.app_name;
	}

	@Override
	public int getLayout() {
		return R.layout.credits;
	}

	@Override
	public TextView getCreditosText(View layout) {
		return (TextView) layout.findViewById(R.id.txt_creditos_geral);
	}

	@Override
	public Button getBtClose(View layout) {
		return (Button) layout.findViewById(R.id.btn_close);
	}

}
