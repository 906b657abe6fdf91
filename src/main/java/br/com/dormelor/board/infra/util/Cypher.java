/*
 * Obscures text by XOR-ing its bytes with a key repeated along the message and Base64-encoding the
 * result; decript reverses both steps. Byte i uses key byte i modulo the key length, so with a
 * 3-byte key, byte 5 uses key byte 2. Null input, or text that isn't valid Base64, yields null.
 */
package br.com.dormelor.board.infra.util;

public class Cypher {

    public static String decript(String b64message) {
	String privKey = "PLACEHOLDER_KEY";
	return Cypher.decript(b64message, privKey);
    }

    public static String decript(String b64EncodedMessage, String privKey) {
	String result = null;
	if (b64EncodedMessage != null) {
		byte[] keyArray = privKey.getBytes();
	    byte[] msgArray;
	    try {
		msgArray = Base64.decode(b64EncodedMessage);
	    } catch (Base64DecoderException e) {
		return result;
	    }
	    int i;
	    for (i = 0; i < msgArray.length; i++) {
		msgArray[i] ^= keyArray[i % keyArray.length];
	    }
	    return new String(msgArray);
	}
	return result;
    }

    public static String encript(String message, String privKey) {
	if (message != null) {
	    byte[] msgArray = message.getBytes();
	    byte[] keyArray = privKey.getBytes();
	    int i;
	    for (i = 0; i < msgArray.length; i++) {
		msgArray[i] ^= keyArray[i % keyArray.length];
	    }
	    return Base64.encode(msgArray);
	}
	return null;
    }
}
