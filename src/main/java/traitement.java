/*
 * Runs one client session on its own thread. It reads a "name:x:y:skin" handshake, exchanges
 * announcements with the named players, then loops over "type|contenu" lines. Each line is
 * dispatched to a global broadcast, a broadcast within radius 250, a position update, a private
 * message or a replay of the player list. On end of stream or a read error, it broadcasts the
 * departure, saves the last position to the clients table and removes the player. The instance
 * fields type and message are scratch state written by traitementMessage and read by the handlers.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;

import bdd.ConnexionBDD;

public class traitement implements Runnable{
	private Socket socket;
	private BufferedReader in;
	private Connection conn;
	private int ncli;
	private String type;
	private String message;
	private boolean connecte;
	private Client client;
	private static ReentrantLock mutex_traitement=new ReentrantLock(true);
	
	public traitement(Socket socketduserveur, int ncli) {
		// Builds the Client first, then adds it to Serveur.listeClients itself under the shared
		// lock.
		this(new Client(socketduserveur, ncli));
		this.socket = socketduserveur;
		this.ncli = ncli;	
		Serveur.mutex.lock();
		Serveur.listeClients.add(this.client);
		Serveur.mutex.unlock();
	}
	
	public traitement(Client client) {
		this.client = client;
		this.connecte = true;
		this.type = null;
		this.message = null;
	}
	
	public synchronized void fermeture() {
		try {
			this.client.getBuff().close();
		} catch (IOException e) {
			System.out.println("Erreur dans la fermeture du BufferedReader");
			e.printStackTrace();
		}
		Serveur.enleverClient(this.client);
		try {
			this.client.getMaSocket().close();
		} catch (IOException e) {
			System.out.println("Erreur dans la fermeture du Socket client");
			e.printStackTrace();
		}
		this.connecte = this.client.getMaSocket().isConnected();
	}
	
	public synchronized void connexion(){
		try {
			// For "connexion|Bob:10:20:s1", type becomes "connexion" and message "Bob:10:20:s1". A
			// missing field or a non-numeric coordinate throws a RuntimeException, and run then
			// closes the session.
			this.message = traitementMessage(this.client.getBuff().readLine());
		} catch (IOException e) {
			System.out.println("Erreur dans le readLine()");
			e.printStackTrace();
		}
		
		String[] tokens = this.message.split("\\:");
		this.client.setNomPerso(tokens[0]);
		this.client.setCoorX(Integer.valueOf(tokens[1]));
		this.client.setCoorY(Integer.valueOf(tokens[2]));
		this.client.setSkin(tokens[3]); 
		
		mutex_traitement.lock();
		Serveur.mutex.lock();
		// This client is in the list too, with its name now set, so it also receives its own
		// announcement.
		for (Client c : Serveur.listeClients) {
			if (c.getNomPerso() == null) continue;
			Serveur.envoyerMessage(this.client, "connexion|"+c.getNomPerso()+":"+c.getCoorX()+":"+c.getCoorY()+":"+c.getSkin());
			Serveur.envoyerMessage(c, "connexion|"+this.client.getNomPerso()+":"+this.client.getCoorX()+":"+this.client.getCoorY()+":"+this.client.getSkin());
		}
		Serveur.mutex.unlock();
		mutex_traitement.unlock();
	}
	
	// Splits "type|contenu": stores the type and returns the remaining tokens joined together.
	public synchronized String traitementMessage(String msg){
		StringTokenizer strtk = new StringTokenizer(msg,"|",false);
		
		this.type = strtk.nextToken();
		
		String aEnvoyer = "";
		// Delimiters are dropped, so "a|b|c" returns "bc", and an empty line has no first token
		// and throws.
		while(strtk.hasMoreTokens()){
			aEnvoyer += strtk.nextToken();
		}
		
		return aEnvoyer;
	}
	
	public synchronized void traitementPosition(){
		// Expects "name:x:y"; the name token is ignored and message becomes "x:y", e.g. "Bob:5:7"
		// gives "5:7" and moves the client to (5,7).
		String[] tokens = this.message.split("\\:");
		this.message= tokens[1]+":"+tokens[2];
		this.client.majPosition(Integer.valueOf(tokens[1]), Integer.valueOf(tokens[2]));
	}
	
	public synchronized void envoyerProche(String msg) {
		for (Client c : Serveur.listeClients) {
			// Distance is measured from each client to this client's position, so the sender
			// itself, at distance 0, also receives the message.
			if (c.estProche(this.client.getCoorX(), this.client.getCoorY(), 250) ) { 
				Serveur.envoyerMessage(c, msg);
			}
		}
	}
	
	public synchronized void traitementMP() {
		// Expects "name:dest:word:word"; "Bob:Ann:hi:there" sends "prive|<sender>:hi there " to
		// Ann, since colons in the text turn into spaces.
		String[] tokens = this.message.split(":");
		String contenu = "";
		String dest = tokens[1];
		for (int i=2;i<tokens.length;i++) {
			contenu+=tokens[i]+" ";
		}
		String envoyer = "prive|"+this.client.getNomPerso()+":"+contenu;
		Client desti = Serveur.trouverDest(dest);
		if (desti != null) {
			Serveur.envoyerMessage(desti, envoyer);
		} else {
			Serveur.envoyerMessage(this.client, "err|Envoi impossible, pas de destinataire du nom de '"+dest+"'");
		}
	}
	/**
	 * Answers a redemande with one line per named player, the requester included, while holding
	 * Serveur.mutex.
	 */
	public synchronized void reenvoie() {
		Serveur.mutex.lock();
		for (Client c : Serveur.listeClients) {
			if (c.getNomPerso() == null) continue;
			Serveur.envoyerMessage(this.client, "redemande|"+c.getNomPerso()+":"+c.getCoorX()+":"+c.getCoorY() + ":" + c.getSkin());
		}
		Serveur.mutex.unlock();
	}
	
	@Override
	public void run() {
		try {
			connexion();
		} catch (RuntimeException e) {
			System.out.println("Erreur dans la connexion");
			fermeture();
			return;
		}
		while (this.connecte) {	
			try {
				String ligne = this.client.getBuff().readLine();
				if (ligne == null) {
					this.connecte = false;
					break;
				}
				this.message = traitementMessage(ligne);
			} catch (IOException e) {
				System.out.println("Erreur dans le readLine()");
				this.connecte = false;
				break;
			}
			// Lines whose type matches no branch are ignored.
			if (this.type!=null){	
				if (this.type.equals("global")) {
					Serveur.envoyerATous("global|"+this.client.getNomPerso()+":"+this.message);
				}
				else if (this.type.equals("local")) {
					envoyerProche("local|"+this.client.getNomPerso()+":"+this.message);
				}
				else if (this.type.equals("position")){
					traitementPosition();
					Serveur.envoyerATous("position|"+this.client.getNomPerso()+":"+this.message);
				}
				else if (this.type.equals("prive")){
					traitementMP();
				}
				else if (this.type.equals("redemande")) {
					reenvoie();
				}
			}
			
		}	
		// Departure is broadcast while this client is still listed, and the position is saved
		// before removal. The shared lock keeps this step from interleaving with another session's
		// handshake announcements.
		mutex_traitement.lock();
		Serveur.envoyerATous("deconnexion|"+this.client.getNomPerso());
		majPosition();
		Serveur.enleverClient(this.client);
		mutex_traitement.unlock();
		try {
			this.client.getMaSocket().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private Connection newConnection()throws SQLException{
		return new ConnexionBDD().getConnection();
	}
	
	private void majPosition(){
		try{
			this.conn=newConnection();
			// Parameterized update keyed on the character name as login; if no row matches,
			// nothing changes.
			PreparedStatement st= this.conn.prepareStatement("UPDATE clients SET x=?,y=? WHERE login=?");
			st.setInt(1, this.client.getCoorX());
			st.setInt(2, this.client.getCoorY());
			st.setString(3, this.client.getNomPerso());
			st.executeUpdate();
		}catch(SQLException e) {
			e.printStackTrace();
		}finally {
			try {
				if (this.conn != null) this.conn.close();
			} catch (SQLException e) {
				System.out.println("Erreur dans close()");
			}
		}
	}

}
