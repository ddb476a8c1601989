/*
 * Checks Token's instance and static forms: both make the same token from the same source key and
 * label, rebuilding from it gives GROUP_KEY, and each store form writes a row that the lookups
 * find by level.
 */
package clientFunction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TokenTest extends DatabaseTest {

	@Test
	void tokenRebuildsTheKeyAndIsFoundInTheDatabase() throws Throwable {
		byte[] source = CryptoFunction.createKey();
		Token token = new Token("7-8", "7-8-9", "l");
		token.createToken(source, CryptoFunction.createKey());
		// The two calls pass different second keys yet give equal tokens, so here the token
		// depends only on the source key and the label.
		assertArrayEquals(Token.createToken(source, CryptoFunction.createKey(), "l"), token.getToken());
		assertArrayEquals(GROUP_KEY, Token.rebuildKey(source, token.getToken(), token.getLabel()));

		closesItsConnections(() -> {
			assertTrue(token.putTokenInDB());
			assertTrue(Token.existTokenBEL("7-8", "7-8-9"));
		});
		assertFalse(Token.existTokenBEL("7-9", "7-8-9"));
		assertEquals(Conversion.toStr(token.getToken()),
				query("SELECT token from tokentable where groupidsource = '7-8' and level = 'BEL'"));
	}

	@Test
	void staticFormsStoreTheirLevel() throws Throwable {
		byte[] token = Token.createToken(GROUP_KEY, GROUP_KEY, "l");
		closesItsConnections(() -> {
			// The four-argument form stores level BEL. existTokenBEL finds only BEL rows, so the
			// SEL token from 1-3 is not reported.
			assertTrue(Token.putTokenInDB("1-2", "1-2-3", token, "l"));
			assertTrue(Token.putTokenInDB("1-3", "1-2-3", token, "l", "SEL"));
		});
		assertEquals("BEL", query("SELECT level from tokentable where groupidsource = '1-2'"));
		assertEquals("SEL", query("SELECT level from tokentable where groupidsource = '1-3'"));
		assertTrue(Token.existTokenBEL("1-2", "1-2-3"));
		assertFalse(Token.existTokenBEL("1-3", "1-2-3"));
	}
}
