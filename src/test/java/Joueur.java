import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

// Un joueur de test : une vraie socket sur le port 2009 du serveur local.
class Joueur implements AutoCloseable {
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;
	// ce que le serveur a envoyé avant la propre ligne de connexion du joueur
	final List<String> avantConnexion;

	Joueur(String connexion) throws Exception {
		Socket s = null;
		for (int essai = 0; s == null; essai++) {
			try {
				s = new Socket("127.0.0.1", Serveur.PORT);
			} catch (ConnectException e) {
				if (essai == 100) throw e;
				Thread.sleep(100);
			}
		}
		this.socket = s;
		this.socket.setSoTimeout(5000);
		this.in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		this.out = new PrintWriter(s.getOutputStream(), true);
		envoyer("connexion|" + connexion);
		this.avantConnexion = lireJusqua("connexion|" + connexion);
	}

	void envoyer(String ligne) {
		this.out.println(ligne);
	}

	// lit jusqu'à cette ligne et rend les lignes reçues avant elle
	List<String> lireJusqua(String ligne) throws IOException {
		List<String> avant = new ArrayList<String>();
		for (String l = this.in.readLine(); !ligne.equals(l); l = this.in.readLine()) {
			if (l == null) throw new IOException("connexion fermée avant : " + ligne);
			avant.add(l);
		}
		return avant;
	}

	@Override
	public void close() throws IOException {
		this.socket.close();
	}
}
