package br.com.dormelor.board.infra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks that text encrypted by Cypher decrypts back with the same key, and that decript returns
 * null for input that is not Base64 or is null.
 */
@RunWith(RobolectricTestRunner.class)
public class CypherTest {

	@Test
	public void encriptedTextDecriptsWithTheSameKey() {
		String secret = Cypher.encript("sliding puzzle", "key");
		// The encrypted form has to differ from the plain text, so a pass-through would fail here.
		assertNotEquals("sliding puzzle", secret);
		assertEquals("sliding puzzle", Cypher.decript(secret, "key"));
	}

	@Test
	public void textThatIsNotBase64DecriptsToNull() {
		assertNull(Cypher.decript("not base64!", "key"));
		assertNull(Cypher.decript(null, "key"));
	}
}
