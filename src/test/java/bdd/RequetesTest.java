/*
 * Runs the static Requetes methods against a live database. Creating an existing login is refused,
 * and estDansLaBase needs both the login and the password to match. getX/getY read back what
 * majPosition wrote and return -1000 for an unknown login.
 */
package bdd;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Sur la vraie base meuporg (voir .ci/run) ; chaque test prend un compte neuf.
class RequetesTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own login.
	 */
	private final String compte = "alice" + System.nanoTime();

	@Test
	void creationDUnCompteUneSeuleFois() {
		assertTrue(Requetes.ajoutDansLaBase(compte, "pw"));
		assertFalse(Requetes.ajoutDansLaBase(compte, "autre"));
		assertFalse(Requetes.estDansLaBase(compte, "autre"));
	}

	@Test
	void verificationDuMotDePasse() {
		Requetes.ajoutDansLaBase(compte, "pw");
		assertTrue(Requetes.estDansLaBase(compte, "pw"));
		assertFalse(Requetes.estDansLaBase(compte, "faux"));
		assertFalse(Requetes.estDansLaBase("inconnu" + compte, "pw"));
	}

	@Test
	void positionEnregistreeEtRelue() {
		Requetes.ajoutDansLaBase(compte, "pw");
		Requetes.majPosition(compte, 12, -34);
		assertEquals(12, Requetes.getX(compte));
		assertEquals(-34, Requetes.getY(compte));
		assertEquals(-1000, Requetes.getX("inconnu" + compte));
		assertEquals(-1000, Requetes.getY("inconnu" + compte));
	}
}
