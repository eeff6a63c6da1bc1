/*
 * Accepts TCP connections on a user-entered IPv4 address and fixed port. It wraps each connection
 * in a Client, adds it to a shared static list and starts a traitement thread for it. The static
 * helpers are synchronized on the class; they send a line to one client or to all, look a client
 * up by character name, or remove one. The list is copy-on-write, so loops see a snapshot while
 * players join or leave. The fair lock mutex guards additions and some loops in traitement.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Serveur {
	
	
	// parcourue par les threads des joueurs pendant qu'un autre arrive ou part
	public static List<Client> listeClients = new CopyOnWriteArrayList<Client>();
	/**
	 * Incremented after each accepted connection, so clients get ids 0, 1, 2 in arrival order.
	 */
	private static int numClient;
	private ServerSocket socketServeur;
	/**
	 * Fair lock: waiting threads acquire it in the order they asked.
	 */
	public static ReentrantLock mutex=new ReentrantLock(true);
	final static int PORT = 2009;

	public Serveur(){};
	
	public Serveur(int port, String addr) {
		System.out.println("Constructeur du serveur");
		try {
			
			System.out.println("Bind server");
			InetAddress adresse = InetAddress.getByName(addr);
			System.out.println("Création socketServeur");
			// A backlog of 0 makes ServerSocket use its default queue length.
			this.socketServeur = new ServerSocket(port,0,adresse);
			System.out.println("SocketServeur créé");
			System.out.println("Serveur Bound :"+this.socketServeur.isBound());
			System.out.println("toString du Serveur : "+this.socketServeur.toString());
		} catch (IOException e) {
			System.out.println("Erreur dans la création du serveur");
		}
		System.out.println("Fin du constructeur");
	}
	
	public static synchronized void enleverClient(Client client) {
		listeClients.remove(client);
	}

	public static synchronized void envoyerMessage(Client to, String msg) {
		to.getOut().println(msg);
		to.getOut().flush();
	}
	
	public static synchronized void envoyerATous(String msg) {
		for (Client c : listeClients) {
			envoyerMessage(c, msg);
		}
	}
	
	public static synchronized List getListe() {
		return listeClients;
	}

	/**
	 * Scans the whole list and keeps the last match, so with duplicate names the most recently
	 * added client wins; returns null when none matches.
	 */
	public static synchronized Client trouverDest(String dest) {
		Client d=null;
		for (Client c : listeClients) {
			if (dest.equals(c.getNomPerso())) {
				d = c;
			}
		}
		return d;
	}

	public static void main(String[] args) {
		Scanner sc = new Scanner(System.in);
		String IP = "";
		
		String pattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
				"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
		
		
		
		// IP starts empty, which fails the pattern, so the prompt is shown at least once.
		while (IP.matches(pattern)==false){
			System.out.println("Veuillez entrer une adresse IP valide pour le serveur (127.0.0.1 pour un serveur local) : ");
			IP = sc.nextLine();
		}
		
		Serveur S = new Serveur(Serveur.PORT,IP);
		
		while (true) {
			try {
				// accept blocks until a connection arrives; the Client is built before taking the
				// lock, so only the list add and counter bump are locked.
				Client cli = new Client(S.socketServeur.accept(), numClient);
				mutex.lock();
				listeClients.add(cli);
				numClient++;
				mutex.unlock();
				Thread th = new Thread(new traitement(cli));
				th.start();
			} catch (IOException e) {System.out.println("Erreur dans l'accept");e.printStackTrace();}
		}
	}
}
