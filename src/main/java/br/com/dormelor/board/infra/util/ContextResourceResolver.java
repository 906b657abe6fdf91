/*
 * Resolves names from game data into Android assets and resources. Files open from the asset
 * folder. String, string-array and drawable names become resource ids through reflection over the
 * supplied resource class and its nested classes.
 */
package br.com.dormelor.board.infra.util;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;

public class ContextResourceResolver implements ResourceResolver {

	Context context;
	Class rclass;

	public ContextResourceResolver(Context context, Class rclass) {
		this.context = context;
		this.rclass = rclass;
	}

	@Override
	public InputStream resolveFile(String filename) throws IOException {
		return context.getAssets().open(filename);
	}

	@Override
	public Pair<Integer, String> resolveString(String attributeValue) {
		int idString = resolveLongId(attributeValue, "string");
		return new Pair<Integer, String>(idString, context.getResources().getString(idString));
	}

	@Override
	public Pair<Integer, String> resolveString(String attributeValue, int arrayPos) {
		int idArray = resolveLongId(attributeValue, "array");
		// The pair's first value is the array index passed in, not a resource id, and an index
		// past the array's end throws.
		return new Pair<Integer, String>(arrayPos, context.getResources().getStringArray(idArray)[arrayPos]);
	}

	@Override
	public int resolveDrawable(String attributeValue) {
		return resolveLongId(attributeValue, "drawable");
	}

	/**
	 * Picks the first nested class whose name ends with the kind, such as string, then reads the
	 * static field named attributeValue as an int. With no matching nested class the field is
	 * looked up on the outer class, and any failure is rethrown unchecked.
	 */
	private int resolveLongId (String attributeValue, String clazz){
		try {
			Class<?> rclass2 = this.rclass;
			Class<?>[] classes = rclass2.getClasses();
			for (int i = 0; i < classes.length; i++) {
				if(classes[i].getName().endsWith(clazz)){
					rclass2 = classes[i];
					break;
				}
			}
			return ((Number)rclass2.getDeclaredField(attributeValue).get(null)).intValue();
		} catch (Exception e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public Context getAndroidContext() {	
		return context;
	}
}
