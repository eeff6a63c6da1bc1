import org.junit.jupiter.api.Test;

// server.main tel que le programme le démarre, dans sa propre JVM (même port et état statique que Serveur).
class ServerTest {

	@Test
	void serverSertLesJoueurs() throws Exception {
		Thread t = new Thread(() -> server.main(new String[0]));
		t.setDaemon(true);
		t.start();
		try (Joueur a = new Joueur("Ana:0:0:s1")) {
			try (Joueur b = new Joueur("Bob:10:10:s2")) {
				a.lireJusqua("connexion|Bob:10:10:s2");
				a.envoyer("global|salut");
				b.lireJusqua("global|Ana:salut");
				a.envoyer("prive|Ana:Bob:rien que pour toi");
				b.lireJusqua("prive|Ana:rien que pour toi ");
			}
			a.lireJusqua("deconnexion|Bob");
		}
	}
}
