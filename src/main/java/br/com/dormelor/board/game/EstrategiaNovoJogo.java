/*
 * Contract for strategies that set piece positions on a given Game.
 */
package br.com.dormelor.board.game;

public interface EstrategiaNovoJogo {
    public void setupNovoJogo(Game jogo);
}
