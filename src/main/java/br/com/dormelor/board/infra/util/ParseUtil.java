/*
 * Reads and writes the game's XML formats with XmlPull. parseGame builds a Game's size, pieces,
 * blocks, start and solution positions and fills the BoardTheme's painters, calling parseTheme
 * when a theme tag appears. saveGameState writes the definition file name, absolute piece
 * positions and move history. loadGameState reads that back by calling parseGame on the stored
 * name first, then moving pieces and rebuilding history. loadGames reads games.xml into catalogue
 * entries. Each parser opens a StringBuffer on a start tag, collects TEXT into it, and consumes it
 * at the matching end tag.
 */
package br.com.dormelor.board.infra.util;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import br.com.dormelor.board.game.Game;
import br.com.dormelor.board.game.Piece;
import br.com.dormelor.board.graphics.BoardTheme;
import br.com.dormelor.board.graphics.PiecePainter;
import br.com.dormelor.board.infra.db.Category;
import br.com.dormelor.board.infra.math.Vector2;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlSerializer;

/**
 * Responsavel por ler arquivos xml associados aos jogos,
 * configura objetos do jogo e tema para realizar a pintura.
 *
 */
public final class ParseUtil {

	/**
	 * Efetua o processo de gravacao do jogo
	 * @param context	contexto para resolucao de objetos
	 * @param out 		saida xml
	 * @param game		jogo original
	 * @param theme		tema associado ao jogo
	 */
	public static void saveGameState(ResourceResolver context,OutputStream out, Game game, BoardTheme theme)
	throws org.xmlpull.v1.XmlPullParserException, IllegalArgumentException, IllegalStateException, java.io.IOException {
		// Plain ASCII digits and minus sign, with no grouping, so loadGameState's parseInt reads
		// them under any locale.
		NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
		nf.setGroupingUsed(false);

		org.xmlpull.v1.XmlPullParserFactory factory = org.xmlpull.v1.XmlPullParserFactory.newInstance();
		XmlSerializer serializer = factory.newSerializer();

		serializer.setOutput(out,"UTF-8");

		serializer.startDocument("UTF-8", true);

		serializer.startTag(null, "gamestate");

		serializer.startTag(null, "game");
		// game.origin was set by parseGame, so loadGameState can parse the same definition again
		// before restoring positions.
		serializer.attribute(null, "filename", game.origin);
		serializer.endTag(null, "game");
		
		serializer.startTag(null, "posicao");

		// Only the first piecesn slots of pieces are live; each piece is written with its number
		// and absolute column and row.
		for (int i = 0; i < game.piecesn; i++) {
			Piece aPiece = game.pieces[i];
			serializer.startTag(null,"componente");
			serializer.attribute(null,"numero",nf.format(aPiece.number));
			serializer.attribute(null,"col",nf.format(aPiece.position.x));
			serializer.attribute(null,"row",nf.format(aPiece.position.y));
			serializer.endTag(null,"componente");
		}
		serializer.endTag(null,"posicao");
		
		serializer.startTag(null,"historico");
		// Works on a clone so popping leaves the game's own history intact. Popping writes the
		// newest move first: with history A, B, C (C on top), the file holds C, B, A.
		Stack<Game.HistoryElement> history = (Stack<Game.HistoryElement>) game.history.clone();
		while (! history.isEmpty() ) {
			Game.HistoryElement historyElement = history.pop();
			serializer.startTag(null, "movimento");
			// A move with no piece gets no numero attribute, and loadGameState then leaves
			// thePiece null.
			if (historyElement.thePiece != null) {
				serializer.attribute(null,"numero",nf.format(historyElement.thePiece.number));
			}
			// Moves store the delta applied, not an absolute position.
			serializer.attribute(null,"col",nf.format(historyElement.delta.x));
			serializer.attribute(null,"row",nf.format(historyElement.delta.y));
			serializer.endTag(null,"movimento");
		}
		
		serializer.endTag(null,"historico");
		serializer.endTag(null,"gamestate");
		serializer.endDocument();

	}

	/**
	 * Efetua o processo de leitura de um jogo a partir de outro realizado
	 * @param context	contexto para resolucao de objetos
	 * @param in 		stream de entrada
	 * @param game		jogo original
	 * @param theme		tema associado ao jogo
	 */
	public static void loadGameState(ResourceResolver context,InputStream in, Game game, BoardTheme theme)
	throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
		org.xmlpull.v1.XmlPullParserFactory factory = org.xmlpull.v1.XmlPullParserFactory.newInstance();
		org.xmlpull.v1.XmlPullParser xpp = factory.newPullParser();
		// UTF-8 matches the encoding saveGameState writes.
		xpp.setInput(in,"UTF-8");

		int eventType = xpp.getEventType();
		Stack<Game.HistoryElement> historyTemp = new Stack<Game.HistoryElement>();
		while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			if(eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
				if ("game".equalsIgnoreCase(xpp.getName())) {
					// The game tag comes first in saved files, so parseGame creates the pieces
					// before any componente tag needs resolvePiece to find them.
					parseGame(context,xpp.getAttributeValue(null,"filename"), game, theme);
				}
				else if ("componente".equalsIgnoreCase(xpp.getName())) {
					// The saved absolute position replaces the piece's current one.
					Piece thePiece = resolvePiece(game, Integer.parseInt(xpp.getAttributeValue(null,"numero")));
					Vector2 position = new Vector2(Integer.parseInt(xpp.getAttributeValue(null,"col")),Integer.parseInt(xpp.getAttributeValue(null,"row")));
					thePiece.setPosition(position);
				}
				else if ("movimento".equalsIgnoreCase(xpp.getName())) {
					Piece thePiece = null;
					// numero is optional here, mirroring how saveGameState omits it for moves
					// without a piece.
					if (xpp.getAttributeValue(null,"numero")!=null) thePiece = resolvePiece(game, Integer.parseInt(xpp.getAttributeValue(null,"numero")));
					Vector2 delta = new Vector2(Integer.parseInt(xpp.getAttributeValue(null,"col")),Integer.parseInt(xpp.getAttributeValue(null,"row")));
					Game.HistoryElement element = new Game.HistoryElement();
					element.delta = delta;
					element.thePiece = thePiece;
					// add appends at the top like push. File order C, B, A leaves A on top of
					// historyTemp.
					historyTemp.add(element);
				}
			}
			eventType = xpp.next();
		}
		// Popping historyTemp reverses the file order again. A, B, C are pushed in that order, so
		// C ends on top as it was when saved.
		while (! historyTemp.isEmpty()) {
			game.history.push(historyTemp.pop());
		}
	}

	/**
	 * Resolve cada peca do jogo pelo numero
	 * @param game		jogo
	 * @param number	numero da peca
	 * @return			retorna a peca correspondente
	 */
	private static Piece resolvePiece(Game game, int number) {
		// Linear scan over the live slots. The first piece with a matching number wins, and null
		// is returned when none matches.
		Piece piece = null;
		for (int i = 0; i < game.piecesn; i++) {
			piece = game.pieces[i];
			if (piece.number == number)
				return piece;
		}
		return null;
	}

	/**
	 * Efetua a carga do jogo
	 * @param context	contexto de resolucao de arquivos
	 * @param filename	arquivo xml
	 * @param game		jogo original
	 * @param theme		tema que podera vir associado na leitura do arquivo
	 */
	public static void parseGame(ResourceResolver context,String filename, Game game, BoardTheme theme)
	throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
		// Recorded first so saveGameState can later write which definition the game came from.
		game.origin = filename;

		org.xmlpull.v1.XmlPullParserFactory factory = org.xmlpull.v1.XmlPullParserFactory.newInstance();
		org.xmlpull.v1.XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(context.resolveFile(filename),"UTF-8");

		Piece currentPiece = null;
		// Stays null until an inicial or solucao tag opens a map. posicao tags fill whichever map
		// the most recent of those opened.
		Map<Piece,Vector2> posicaoAtual = null;
		
		int eventType = xpp.getEventType();
		// Null until an unrecognised start tag such as name, creditos, input or painter resets it.
		// Later TEXT events, including whitespace between tags, append to it.
		StringBuffer sb = null;
		while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {

			if(eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
				
				if ("size".equalsIgnoreCase(xpp.getName())) {
					game.columns = Integer.parseInt(xpp.getAttributeValue(null,"columns"));
					game.rows = Integer.parseInt(xpp.getAttributeValue(null,"rows"));
					// createStruct runs once both dimensions have been read from this tag.
					game.createStruct();
				}
				else if ("theme".equalsIgnoreCase(xpp.getName())) {
					if (theme != null) {
						// The theme name is resolved by parseTheme; when no theme object is given,
						// the tag is skipped.
						parseTheme(context,xpp.getAttributeValue(null,"name"), theme);
					}
				}

				else if ("componente".equalsIgnoreCase(xpp.getName())) {
					// cols and rows default to 1 when absent, so a bare componente gives a 1x1
					// piece. The constructor takes rows before cols.
					int cols = (xpp.getAttributeValue(null,"cols") == null)	? 1 : Integer.parseInt(xpp.getAttributeValue(null,"cols"));
					int rows = (xpp.getAttributeValue(null,"rows") == null)	? 1 : Integer.parseInt(xpp.getAttributeValue(null,"rows"));
					currentPiece = new Piece(game, Integer.parseInt(xpp.getAttributeValue(null,"numero")),rows,cols);
					// currentPiece stays set until the componente end tag, so nested bloco, style
					// and painter tags apply to this piece.
					game.inserePiece(currentPiece);
				}
				else if ("bloco".equalsIgnoreCase(xpp.getName())) {
					String outside = xpp.getAttributeValue(null,"outside");
					if (outside == null) outside = "false";
					// outside="true" in any case attaches the block to the game at col,row. A
					// missing or other value attaches it to the current piece.
					if ("true".equalsIgnoreCase(outside)) game.insertOutsideBlock(Integer.parseInt(xpp.getAttributeValue(null,"col")),Integer.parseInt(xpp.getAttributeValue(null,"row")));
					else currentPiece.createBlock(Integer.parseInt(xpp.getAttributeValue(null,"col")),Integer.parseInt(xpp.getAttributeValue(null,"row")));
				}
				else if ("inicial".equalsIgnoreCase(xpp.getName())) {
					game.setEstrategiaInicial(xpp.getAttributeValue(null,"estrategia"));
					// A fresh map per inicial section; it is stored on the game at the matching
					// end tag.
					posicaoAtual = new java.util.HashMap<Piece,Vector2>();
				}
				else if ("solucao".equalsIgnoreCase(xpp.getName())) {
					String aux = xpp.getAttributeValue(null,"movimentos");
					// An absent or empty movimentos leaves movimentosOtimosSolucao unchanged.
					if (aux != null && ! "".equals(aux)) game.movimentosOtimosSolucao = Integer.parseInt(aux);
					posicaoAtual = new java.util.HashMap<Piece,Vector2>();
				}
				else if ("posicao".equalsIgnoreCase(xpp.getName())) {
					int numero = Integer.parseInt(xpp.getAttributeValue(null,"numero"));
					int col = Integer.parseInt(xpp.getAttributeValue(null,"col"));
					int row = Integer.parseInt(xpp.getAttributeValue(null,"row"));
					Vector2 posicao = new Vector2(col,row);
					// No break, so every live piece carrying this number gets the same position.
					for (int i = 0; i < game.piecesn; i++) {
						if (game.pieces[i].number == numero) {
							posicaoAtual.put(game.pieces[i],posicao);
						}
					}
				}
				else if ("style".equalsIgnoreCase(xpp.getName())) {
					String name = xpp.getAttributeValue(null,"name");
					String value = xpp.getAttributeValue(null,"value");
					// Styles apply to the enclosing componente.
					currentPiece.setStyleValue(name,value);
				}
				else {
					sb = new StringBuffer();
				}

			}
			else if(eventType == org.xmlpull.v1.XmlPullParser.TEXT) {
				// Appends rather than assigns, since the parser may deliver one element's text as
				// several TEXT events.
				if (sb != null) sb.append(xpp.getText());
			}
			else if(eventType == org.xmlpull.v1.XmlPullParser.END_TAG) {
				if ("name".equalsIgnoreCase(xpp.getName())) {
					// Only the string half of the resolved pair is kept for the game name.
					game.name = context.resolveString(sb.toString()).second;
				}
				else if ("componente".equalsIgnoreCase(xpp.getName())) {

					// A painter tag inside the componente is handled before this end tag, so an
					// explicit painter wins over the default. Otherwise the theme's defaultPainter
					// class is instantiated per piece, falling back to NumberedPiecePainter.
					if (theme.piecePainters.get(currentPiece) == null) {

						PiecePainter painter;

						if (theme.defaultPainter != null) {
							try {
								painter = theme.defaultPainter.newInstance();
							}
							catch (Exception x) {
								// Reflection failures are rethrown unchecked, aborting the whole
								// parse.
								throw new RuntimeException(x);
							}
						}
						else {
							painter = new br.com.dormelor.board.graphics.NumberedPiecePainter();
						}

						painter.setPiece(currentPiece);
						painter.setContext(context.getAndroidContext());

						theme.piecePainters.put(currentPiece,painter);
					}

					// Cleared so tags after this component cannot attach to it.
					currentPiece = null;

				}
				else if ("inicial".equalsIgnoreCase(xpp.getName())) {
					// Stores the map filled by posicao tags since the inicial start tag.
					game.posicaoInicial = posicaoAtual;
				}
				else if ("solucao".equalsIgnoreCase(xpp.getName())) {
					game.setSolucao(posicaoAtual);
				}
				else if ("creditos".equalsIgnoreCase(xpp.getName())) {
					// The full pair is kept here, unlike name. The buffer is reset so later text
					// does not pile onto the credits.
					game.textoCreditos = context.resolveString(sb.toString());
					sb = new StringBuffer();
				}
				else if ("input".equalsIgnoreCase(xpp.getName())) {
					// The value "accelerometer", in any case, gives ACCELEROMETER; anything else
					// gives TOUCH.
					game.inputType = "accelerometer".equalsIgnoreCase(sb.toString()) ? Game.ACCELEROMETER : Game.TOUCH;
				}
				else if ("painter".equalsIgnoreCase(xpp.getName())) {
					PiecePainter painter;
					try {
						// The element text is a fully qualified class name, instantiated through
						// its no-argument constructor. The result replaces any painter already
						// mapped for the piece.
						painter = (PiecePainter)Class.forName(sb.toString()).newInstance();
					}
					catch (Exception x) {
						throw new RuntimeException(x);
					}
					painter.setPiece(currentPiece);
					painter.setContext(context.getAndroidContext());

					theme.piecePainters.put(currentPiece,painter);
				}
			}
			eventType = xpp.next();
		}

	}

	/**
	 * Efetua a carga de um tema a partir de um arquivo xml
	 * @param context 	contexto de resolucao de arquivos
	 * @param aFilename	arquivo xml
	 * @param theme		objeto do tema
	 */
	public static void parseTheme(ResourceResolver context, String aFilename, BoardTheme theme)
	throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
		// origin keeps the name as given, before path expansion.
		theme.origin = aFilename;

		String filename = aFilename;
		// A bare name such as dark becomes themes/dark.xml. Any name containing a slash is used as
		// the path unchanged.
		if (! filename.contains("/")) {
			filename = "themes/" + filename + ".xml";
		}

		org.xmlpull.v1.XmlPullParserFactory factory = org.xmlpull.v1.XmlPullParserFactory.newInstance();
		org.xmlpull.v1.XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(context.resolveFile(filename),"UTF-8");

		int eventType = xpp.getEventType();
		Paint currentPaint = null;
		StringBuffer sb = null;
		while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			if(eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
				if ("theme".equalsIgnoreCase(xpp.getName())) {
					// showshade can only turn shading on; if it is absent or not true, the current
					// value is kept.
					if ("true".equalsIgnoreCase(xpp.getAttributeValue(null,"showshade"))) {
						theme.showShade = true;
					}
				}
				else {
					// Every non-root start tag gets a new anti-aliased Paint and buffer. The Paint
					// is used only if the end tag turns out to be a colour tag.
					currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					sb = new StringBuffer();
				}
			}
			else if(eventType == org.xmlpull.v1.XmlPullParser.TEXT) {
				if (sb != null) sb.append(xpp.getText());
			}
			else if(eventType == org.xmlpull.v1.XmlPullParser.END_TAG) {
				// sb is null again after each element is handled, so end tags with no open buffer,
				// such as the theme root, are ignored.
				if (sb != null) {
					String tagname = xpp.getName();
					if ("boardMargimRatio".equalsIgnoreCase(tagname)) {
						// Ratios are whole percentages: text 15 gives 0.15f. Non-integer text
						// makes parseInt throw.
						theme.boardMargimRatio = Integer.parseInt(sb.toString()) / 100f;
					}
					else if ("boardShadeRatio".equalsIgnoreCase(tagname)) {
						theme.boardShadeRatio = Integer.parseInt(sb.toString()) / 100f;
					}
					else if ("blockShadeRatio".equalsIgnoreCase(tagname)) {
						theme.blockShadeRatio = Integer.parseInt(sb.toString()) / 100f;
					}
					else if ("blockDistanceRatio".equalsIgnoreCase(tagname)) {
						theme.blockDistanceRatio = Integer.parseInt(sb.toString()) / 100f;
					}
					else if ("defaultPainter".equalsIgnoreCase(tagname)) {
						try {
							// Only the class is stored here; parseGame instantiates it once per
							// piece lacking an explicit painter.
							theme.defaultPainter = (Class<PiecePainter>)Class.forName(sb.toString());
						}
						catch (ClassNotFoundException x) {
							throw new RuntimeException(x);
						}
					}
					else if ("foregroundImage".equalsIgnoreCase(tagname)) {
						// The text is a numeric Android resource id, decoded into a Bitmap.
						theme.foregroundImage = BitmapFactory.decodeResource(context.getAndroidContext().getResources(), Integer.parseInt(sb.toString()));
					}
					else {
						// Any other tag is treated as a colour string accepted by
						// Color.parseColor. A tag not matched below still parses its colour, but
						// the Paint is dropped.
						currentPaint.setColor(Color.parseColor(sb.toString()));
						if ("boardFrontColor".equalsIgnoreCase(tagname)) {
							theme.boardFrontColor = currentPaint;
						}
						else if ("blockLowerColor".equalsIgnoreCase(tagname)) {
							theme.blockLowerColor = currentPaint;
						}
						else if ("blockMarginColor".equalsIgnoreCase(tagname)) {
							theme.blockMarginColor = currentPaint;
							// Margin paints draw outlines only; a stroke width of 0 draws a
							// one-pixel hairline.
							theme.blockMarginColor.setStrokeWidth(0f);
							theme.blockMarginColor.setStyle(Paint.Style.STROKE);
						}
						else if ("blockUpperColor".equalsIgnoreCase(tagname)) {
							theme.blockUpperColor = currentPaint;
						}
						else if ("boardBackColor".equalsIgnoreCase(tagname)) {
							theme.boardBackColor = currentPaint;
						}
						else if ("boardDarkerShade".equalsIgnoreCase(tagname)) {
							theme.boardDarkerShade = currentPaint;
						}
						else if ("boardFrontColor".equalsIgnoreCase(tagname)) {
							theme.boardFrontColor = currentPaint;
						}
						else if ("boardLightShade".equalsIgnoreCase(tagname)) {
							theme.boardLightShade = currentPaint;
						}
						else if ("boardMarginColor".equalsIgnoreCase(tagname)) {
							theme.boardMarginColor = currentPaint;
							// Same outline setup as the block margin paint.
							theme.boardMarginColor.setStrokeWidth(0f);
							theme.boardMarginColor.setStyle(Paint.Style.STROKE);
						}
						else if ("blockFaceShadeLower".equalsIgnoreCase(tagname)) {
							theme.blockFaceShadeLower = currentPaint;
						}
						else if ("blockFaceShadeRight".equalsIgnoreCase(tagname)) {
							theme.blockFaceShadeRight = currentPaint;
						}
						// Nulled so each Paint object is assigned to at most one theme field.
						currentPaint = null;
					}
					sb = null;
				}
			}
			eventType = xpp.next();
		}
	}
	
	/**
	 * Le o arquivo com informacoes dos jogos
	 * @param context 	objeto para resolucao de arquivos
	 * @return 			lista de jogos
	 */
	public static List<Category.SimpleGame> loadGames(ResourceResolver context)
	throws Exception {
		// Entries are appended in the order their game tags appear in the file.
		List<Category.SimpleGame> result = new java.util.LinkedList<Category.SimpleGame>();
		
		// A fixed catalogue file, opened through the resolver like the other XML files.
		String filename = "games.xml";

		org.xmlpull.v1.XmlPullParserFactory factory = org.xmlpull.v1.XmlPullParserFactory.newInstance();
		org.xmlpull.v1.XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(context.resolveFile(filename),"UTF-8");

		int eventType = xpp.getEventType();
		StringBuffer sb = null;
		Category.SimpleGame currentGame = null;
		while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
			
			if(eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
				
				if ("game".equalsIgnoreCase(xpp.getName())) {
					// Each game tag starts a new entry. Child end tags fill the most recent one,
					// so children must follow their game tag.
					currentGame = new Category.SimpleGame();
					result.add(currentGame);
				}
				else {
					sb = new StringBuffer();
				}
			}
			else if(eventType == org.xmlpull.v1.XmlPullParser.TEXT) {
				if (sb != null) sb.append(xpp.getText());
			}
			else if(eventType == org.xmlpull.v1.XmlPullParser.END_TAG) {
				if ("name".equalsIgnoreCase(xpp.getName())) {
					// first holds the resolved id and second the display text; both are kept.
					android.util.Pair<Integer,String> pair = context.resolveString(sb.toString());
					currentGame.name = pair.second;
					currentGame.nameid = pair.first;
				}
				else if ("marksolve".equalsIgnoreCase(xpp.getName())) {
					// marksolved is only ever set to true; any other text leaves the default.
					if ("true".equalsIgnoreCase(sb.toString())) {
						currentGame.marksolved = true;
					}
				}
				else if ("icon".equalsIgnoreCase(xpp.getName())) {
					currentGame.icon = context.resolveDrawable(sb.toString());
				}
				else if ("xml".equalsIgnoreCase(xpp.getName())) {
					currentGame.xmlpath = sb.toString();
				}
				else if ("orientation".equalsIgnoreCase(xpp.getName())) {
					// portrait and landscape are matched in any case; anything else gives
					// ORIENTATION_UNDEFINED.
					if ("portrait".equalsIgnoreCase(sb.toString())) {
						currentGame.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
					}
					else if ("landscape".equalsIgnoreCase(sb.toString())) {
						currentGame.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
					}
					else {
						currentGame.orientation = android.content.res.Configuration.ORIENTATION_UNDEFINED;
					}
				}
				else if ("group".equalsIgnoreCase(xpp.getName())) {
					// The text is a numeric index resolved against the groups identifier, yielding
					// both an id and a label.
					android.util.Pair<Integer,String> pair = context.resolveString("groups",Integer.parseInt(sb.toString()));
					currentGame.group = pair.second;
					currentGame.groupid = pair.first;
				}
				else if ("difficulty".equalsIgnoreCase(xpp.getName())) {
					// Same index lookup as group, against the difficulty identifier.
					android.util.Pair<Integer,String> pair = context.resolveString("difficulty",Integer.parseInt(sb.toString()));
					currentGame.difficulty = pair.second;
					currentGame.difficultyid = pair.first;
				}
			}
			eventType = xpp.next();
		}
		
		return result;
	}
	
}//ParseUtil
