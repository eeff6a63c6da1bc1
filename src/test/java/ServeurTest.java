/*
 * Starts Serveur.main once for the whole class on a daemon thread, with scripted standard input
 * and captured standard output. Each test then connects Joueur sockets and checks one part of the
 * line protocol: connexion, global, local, position, prive, redemande and deconnexion. lireJusqua
 * blocks until the expected line arrives, so lines the server sends in order double as
 * synchronisation points.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bdd.Requetes;

// Serveur.main tel que le programme le démarre : l'adresse vient de l'entrée standard.
class ServeurTest {
	/**
	 * Holds everything the server prints, so the prompt count can be checked.
	 */
	private static final ByteArrayOutputStream sortie = new ByteArrayOutputStream();

	@BeforeAll
	static void demarrer() {
		// Two inputs the server should reject, then a loopback address it should accept.
		System.setIn(new ByteArrayInputStream("abc\n300.1.1.1\n127.0.0.1\n".getBytes()));
		// Redirected before the thread starts, so no prompt escapes the capture.
		System.setOut(new PrintStream(sortie, true));
		Thread t = new Thread(() -> Serveur.main(new String[0]));
		t.setDaemon(true);
		t.start();
	}

	@Test
	void redemandeLAdresseJusquaUneValide() throws Exception {
		// Joueur retries the socket until the server listens, so by now all three address lines
		// have been read.
		try (Joueur j = new Joueur("Ines:0:0:s")) {
			// split returns one more piece than there are separators when text follows the last
			// prompt: "P a P b P c" gives 4 pieces, so 3 prompts.
			assertEquals(3, sortie.toString().split("Veuillez entrer une adresse IP valide").length - 1);
		}
	}

	@Test
	void connexionAnnonceLesJoueurs() throws Exception {
		try (Joueur a = new Joueur("Alba:1:2:s1"); Joueur b = new Joueur("Bert:3:4:s2")) {
			a.lireJusqua("connexion|Bert:3:4:s2");
			// The newcomer is told about players already present before its own connexion echo.
			assertTrue(b.avantConnexion.contains("connexion|Alba:1:2:s1"));
		}
	}

	@Test
	void globalVaATous() throws Exception {
		try (Joueur a = new Joueur("Gael:0:0:s"); Joueur b = new Joueur("Gina:900:900:s")) {
			a.envoyer("global|bonjour tout le monde");
			// The sender also receives its own global line, prefixed with its pseudo.
			a.lireJusqua("global|Gael:bonjour tout le monde");
			b.lireJusqua("global|Gael:bonjour tout le monde");
		}
	}

	@Test
	void localNeVaQuAuxProches() throws Exception {
		// Luc is 100 away from Lea, Loin about 1414 (the square root of 1000² + 1000²).
		try (Joueur a = new Joueur("Lea:0:0:s"); Joueur b = new Joueur("Luc:100:0:s"); Joueur c = new Joueur("Loin:1000:1000:s")) {
			a.envoyer("local|salut");
			// Sent after the local line, so once c reads it, any local line would already have
			// arrived.
			a.envoyer("global|fin");
			b.lireJusqua("local|Lea:salut");
			assertFalse(c.lireJusqua("global|Lea:fin").contains("local|Lea:salut"));
		}
	}

	@Test
	void positionEstDiffuseeEtGardee() throws Exception {
		try (Joueur a = new Joueur("Paul:0:0:s"); Joueur b = new Joueur("Pia:1000:1000:s")) {
			b.envoyer("position|Pia:100:0");
			a.lireJusqua("position|Pia:100:0");
			a.envoyer("local|te voila");
			// Pia only hears this local line if the server kept her new position, 100:0.
			b.lireJusqua("local|Paul:te voila");
		}
	}

	@Test
	void priveVaAuDestinataireOuRenvoieUneErreur() throws Exception {
		try (Joueur a = new Joueur("Remi:0:0:s"); Joueur b = new Joueur("Rose:0:0:s")) {
			a.envoyer("prive|Remi:Rose:salut toi");
			b.lireJusqua("prive|Remi:salut toi ");
			// The first field claims the sender is Rose, yet Rose receives it from Remi.
			a.envoyer("prive|Rose:Rose:c'est Rose");
			b.lireJusqua("prive|Remi:c'est Rose ");
			a.envoyer("prive|Remi:Personne:salut");
			a.lireJusqua("err|Envoi impossible, pas de destinataire du nom de 'Personne'");
		}
	}

	@Test
	void unArrivantMuetOuMalFormeNeBloquePersonne() throws Exception {
		// muet never sends anything. casse sends a connexion line without the position fields and
		// reads until the server closes it.
		try (Joueur v = new Joueur("Vic:0:0:s"); Socket muet = new Socket("127.0.0.1", Serveur.PORT); Socket casse = new Socket("127.0.0.1", Serveur.PORT)) {
			casse.setSoTimeout(5000);
			new PrintWriter(casse.getOutputStream(), true).println("connexion|Zoe");
			BufferedReader in = new BufferedReader(new InputStreamReader(casse.getInputStream()));
			while (in.readLine() != null);
			try (Joueur w = new Joueur("Wes:0:0:s")) {
				// No player built from the malformed line may be announced.
				assertFalse(w.avantConnexion.contains("connexion|null:0:0:null"));
				v.envoyer("prive|Vic:Wes:tu es la");
				w.lireJusqua("prive|Vic:tu es la ");
			}
		}
	}

	@Test
	void redemandeRenvoieTousLesJoueurs() throws Exception {
		try (Joueur a = new Joueur("Ugo:1:1:s1"); Joueur b = new Joueur("Una:2:2:s2")) {
			a.envoyer("redemande|");
			assertTrue(a.lireJusqua("redemande|Una:2:2:s2").contains("redemande|Ugo:1:1:s1"));
		}
	}

	@Test
	void deconnexionPrevientRetireEtSauveLaPosition() throws Exception {
		// nanoTime makes the account and pseudo new on each run.
		String compte = "dora" + System.nanoTime();
		String pseudo = "Dora" + System.nanoTime();
		assertTrue(Requetes.ajoutDansLaBase(compte, "pw"));
		Requetes.upDatePseudo(compte, pseudo);
		try (Joueur a = new Joueur("Anna:0:0:s")) {
			try (Joueur d = new Joueur(pseudo + ":5:5:s")) {
				d.envoyer("position|" + pseudo + ":42:-7");
				a.lireJusqua("position|" + pseudo + ":42:-7");
			}
			a.lireJusqua("deconnexion|" + pseudo);
			// la connexion suivante attend la fin de la déconnexion, sauvegarde comprise
			try (Joueur c = new Joueur("Cyd:0:0:s")) {
				assertFalse(c.avantConnexion.contains("connexion|" + pseudo + ":42:-7:s"));
			}
		}
		// The last position sent, 42:-7, is stored rather than the 5:5 it joined with.
		assertEquals(42, Requetes.getX(compte));
		assertEquals(-7, Requetes.getY(compte));
	}
}
