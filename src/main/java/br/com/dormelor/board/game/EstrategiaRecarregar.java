/*
 * Resets the game by moving each piece listed in jogo.posicaoInicial back to its stored Vector2.
 * Pieces that are not in the map keep their current position.
 */
package br.com.dormelor.board.game;

import br.com.dormelor.board.infra.math.Vector2;

import java.util.Iterator;
import java.util.Map;

public class EstrategiaRecarregar implements EstrategiaNovoJogo {
    @Override
    public void setupNovoJogo(Game jogo) {
        Map<Piece, Vector2> posicaoInicial = jogo.posicaoInicial;
        for (Iterator<Map.Entry<Piece, Vector2>> iterator = posicaoInicial.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Piece, Vector2> entry = iterator.next();
            entry.getKey().setPosition(entry.getValue());
        }
    }
}
