/*
 * Supplies the Android lookups the parsers rely on: opening named files, mapping string and
 * drawable identifiers to ids and text, and exposing the Context.
 */
package br.com.dormelor.board.infra.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resolve objetos do Android a partir de seus ids
 *
 */
public interface ResourceResolver {

	Context getAndroidContext();

	int resolveDrawable(String drawableId);

	android.util.Pair<Integer,String> resolveString(String identifier,int index);

	android.util.Pair<Integer,String> resolveString(String stringId);

	InputStream resolveFile(String filename) throws IOException;

}
