/*
 * Builds a static sample 3x3 game and a matching board theme when the class loads. Eight pieces
 * numbered 1 to 8 each get one block at offset (0,0) and are inserted into the game. Their stored
 * initial position and their solution are the same layout, filled in reading order with the
 * bottom-right cell left empty. The game is then started with newGame. The theme is filled with
 * paint colours and size ratios, and each piece is mapped to its own NumberedPiecePainter.
 */
package br.com.dormelor.board.game;

import android.graphics.Color;
import android.graphics.Paint;

import br.com.dormelor.board.graphics.BoardTheme;
import br.com.dormelor.board.graphics.NumberedPiecePainter;
import br.com.dormelor.board.graphics.PiecePainter;
import br.com.dormelor.board.infra.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class DesignGame {
    public static Game DESIGN_GAME = new Game();
    public static BoardTheme DESIGN_THEME = new BoardTheme();

    static {
        // Rows and columns are both assigned before createStruct is called.
        DESIGN_GAME.rows=3;
        DESIGN_GAME.columns=3;
        DESIGN_GAME.createStruct();

        // The second argument is the piece number that the strategies match against the shuffled
        // cell values. Each piece gets one block at offset (0,0), so it fills a single cell.
        Piece one = new Piece(DESIGN_GAME, 1, 1, 1);
        one.createBlock(0, 0);
        DESIGN_GAME.inserePiece(one);


        Piece two = new Piece(DESIGN_GAME, 2, 1, 1);
        two.createBlock(0, 0);
        DESIGN_GAME.inserePiece(two);


        Piece three = new Piece(DESIGN_GAME, 3, 1, 1);
        three.createBlock(0, 0);
        DESIGN_GAME.inserePiece(three);


        Piece four = new Piece(DESIGN_GAME, 4, 1, 1);
        four.createBlock(0, 0);
        DESIGN_GAME.inserePiece(four);


        Piece five = new Piece(DESIGN_GAME, 5, 1, 1);
        five.createBlock(0, 0);
        DESIGN_GAME.inserePiece(five);


        Piece six = new Piece(DESIGN_GAME, 6, 1, 1);
        six.createBlock(0, 0);
        DESIGN_GAME.inserePiece(six);

        Piece seven = new Piece(DESIGN_GAME, 7, 1, 1);
        seven.createBlock(0, 0);
        DESIGN_GAME.inserePiece(seven);


        Piece eight = new Piece(DESIGN_GAME, 8, 1, 1);
        eight.createBlock(0, 0);
        DESIGN_GAME.inserePiece(eight);

        // The start-up strategy is chosen by name, and it is set before newGame runs.
        DESIGN_GAME.setEstrategiaInicial("embaralhar");
        HashMap<Piece, Vector2> posicaoAtual = new HashMap<Piece, Vector2>();
        HashMap<Piece, Vector2> solucaoAtual = new HashMap<Piece, Vector2>();
        // Each Vector2 is (column, row), which is the same order the strategies use. So `two` at
        // (1,0) sits in column 1 of row 0, and cell (2,2) holds no piece.
        posicaoAtual.put(one, new Vector2(0, 0));
        solucaoAtual.put(one, new Vector2(0, 0));
        posicaoAtual.put(two, new Vector2(1, 0));
        solucaoAtual.put(two, new Vector2(1, 0));
        posicaoAtual.put(three, new Vector2(2, 0));
        solucaoAtual.put(three, new Vector2(2, 0));
        posicaoAtual.put(four, new Vector2(0, 1));
        solucaoAtual.put(four, new Vector2(0, 1));
        posicaoAtual.put(five, new Vector2(1, 1));
        solucaoAtual.put(five, new Vector2(1, 1));
        posicaoAtual.put(six, new Vector2(2, 1));
        solucaoAtual.put(six, new Vector2(2, 1));
        posicaoAtual.put(seven, new Vector2(0, 2));
        solucaoAtual.put(seven, new Vector2(0, 2));
        posicaoAtual.put(eight, new Vector2(1, 2));
        solucaoAtual.put(eight, new Vector2(1, 2));
        // The map is stored directly, and EstrategiaRecarregar later reads posicaoInicial to
        // restore these positions.
        DESIGN_GAME.posicaoInicial = posicaoAtual;
        DESIGN_GAME.setSolucao(solucaoAtual);
        // newGame is called only after the pieces, the initial positions, the solution and the
        // strategy are all set.
        DESIGN_GAME.newGame();

        // The margin, shade and block-spacing values are ratios, not pixel sizes.
        DESIGN_THEME.boardMargimRatio = 0.5f;
        DESIGN_THEME.boardFrontColor = new Paint();
        DESIGN_THEME.boardFrontColor.setColor(Color.parseColor("#E8BF8F"));
        DESIGN_THEME.boardMarginColor = new Paint();
        DESIGN_THEME.boardMarginColor.setColor(Color.parseColor("#000000"));
        DESIGN_THEME.boardMarginColor.setStyle(Paint.Style.STROKE);
        DESIGN_THEME.boardBackColor = new Paint();
        DESIGN_THEME.boardBackColor.setColor(Color.parseColor("#E3B074"));
        DESIGN_THEME.boardDarkerShade = new Paint();
        DESIGN_THEME.boardDarkerShade.setColor(Color.parseColor("#B27125"));
        DESIGN_THEME.boardLightShade = new Paint();
        DESIGN_THEME.boardLightShade.setColor(Color.parseColor("#DDA15B"));
        DESIGN_THEME.blockFaceShadeLower = new Paint();
        DESIGN_THEME.blockFaceShadeLower.setColor(Color.parseColor("#A9B9CF"));
        DESIGN_THEME.blockFaceShadeRight = new Paint();
        DESIGN_THEME.blockFaceShadeRight.setColor(Color.parseColor("#A9B9CF"));
        DESIGN_THEME.blockMarginColor = new Paint();
        DESIGN_THEME.blockMarginColor.setColor(Color.parseColor("#000000"));
        DESIGN_THEME.blockMarginColor.setStyle(Paint.Style.STROKE);
        DESIGN_THEME.blockLowerColor = new Paint();
        DESIGN_THEME.blockLowerColor.setColor(Color.parseColor("#A5B1C1"));
        DESIGN_THEME.blockUpperColor = new Paint();
        DESIGN_THEME.blockUpperColor.setColor(Color.parseColor("#DFE5ED"));
        DESIGN_THEME.boardShadeRatio = 0.2f;
        DESIGN_THEME.blockShadeRatio = 0.2f;
        DESIGN_THEME.blockDistanceRatio=0.05f;

        // The painters are keyed by the same Piece instances that were inserted into DESIGN_GAME.
        Map<Piece, PiecePainter> piecePainters = new HashMap<Piece, PiecePainter>();
        setPainter(one, piecePainters);
        setPainter(two, piecePainters);
        setPainter(three, piecePainters);
        setPainter(four, piecePainters);
        setPainter(five, piecePainters);
        setPainter(six, piecePainters);
        setPainter(seven, piecePainters);
        setPainter(eight, piecePainters);
        DESIGN_THEME.piecePainters=piecePainters;
    }

    /**
     * Creates a separate NumberedPiecePainter for each piece, binds it to that piece with
     * setPiece, and stores it under the piece.
     */
    private static void setPainter(Piece piece, Map<Piece, PiecePainter> piecePainters) {
        PiecePainter value = new NumberedPiecePainter();
        value.setPiece(piece);
        piecePainters.put(piece, value);
    }
}
