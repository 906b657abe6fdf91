/*
 * Describes the goal dialog for the framework: the layout resource it is built from and lookups of
 * its credits text and solution board inside the shown dialog.
 */
package br.com.dormelor.fifteenad;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import br.com.dormelor.activity.GameApplication;
import br.com.dormelor.board.graphics.TabuleiroSolucao;

final class GoalDialogLayoutImplementation implements GameApplication.GoalDialogLayout {
	
	@Override
	public TextView getTextCreditos(Dialog dialog) {
		return (TextView) dialog.findViewById(R.id.txt_creditos);
	}

	@Override
	public TabuleiroSolucao getTabuleiro(Dialog dialog) {
		return (TabuleiroSolucao) dialog.findViewById(R.id.tabuleiroSolucao);
	}

	@Override
	public int getLayout() {
		// The credits text and solution board lookups above return null unless this layout holds
		// their ids.
		return R.layout.dlg_quadrado_solucao;
	}

	@Override
	public Button getBtClose(Dialog dialog) {
		return null;
	}

}
