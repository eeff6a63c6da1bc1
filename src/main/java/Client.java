/*
 * Holds the server-side state of one connected player: its socket, a reader and a writer on that
 * socket's streams, an id, an account name, a character name, a skin and an integer map position.
 * Both socket constructors open the reader and writer. If opening a stream fails, the error is
 * printed and that field stays null. The position is changed either absolutely or by an offset,
 * and the distance test compares the Euclidean distance to a caller-given radius.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class Client {
	
	private final int rayon = 10;
	private int id;
	/**
	 * Stays null until the session's first message sets it; the broadcast loops in traitement skip
	 * clients whose name is still null.
	 */
	private String nomPerso;
	private String nomCompte;
	private int coorX;
	private int coorY;
	private String skin;
	private Socket maSocket;
	private BufferedReader buff;
	private PrintWriter out;
	
	public Client(){}
	
	public Client(Socket sock, String compte, int id) {
		this.maSocket = sock;
		this.nomCompte = compte;
		this.id = id;
		
		try {
			this.buff = new BufferedReader(new InputStreamReader(this.maSocket.getInputStream()));
		} catch (IOException e) {
			System.out.println("Erreur dans la création du BufferedReader");
			e.printStackTrace();
		}
		
		try {
			// This writer does not flush on println, so Serveur.envoyerMessage flushes after each
			// line.
			this.out = new PrintWriter(this.maSocket.getOutputStream());
		} catch (IOException e) {
			System.out.println("Erreur dans la création du PrintWriter");
			e.printStackTrace();
		}
		
		// A new client has no character name and sits at the origin until its handshake line
		// supplies name, position and skin.
		this.nomPerso = null;
		this.coorX = 0;
		this.coorY = 0;
	}

	public Client(Socket sock, int id) {
		this.maSocket = sock;
		this.id = id;
		
		try {
			this.buff = new BufferedReader(new InputStreamReader(this.maSocket.getInputStream()));
		} catch (IOException e) {
			System.out.println("Erreur dans la création du BufferedReader");
			e.printStackTrace();
		}
		
		try {
			this.out = new PrintWriter(this.maSocket.getOutputStream());
		} catch (IOException e) {
			System.out.println("Erreur dans la création du PrintWriter");
			e.printStackTrace();
		}
		
		this.nomPerso = null;
		this.coorX = 0;
		this.coorY = 0;
	}

	/**
	 * Inclusive test that uses the parameter, not the field of the same name: from (0,0), point
	 * (3,4) with radius 5 gives distance 5.0, so true.
	 */
	public boolean estProche(int x, int y, int rayon) {
		if (rayon >= Math.sqrt(Math.pow(this.coorX - x , 2.0) + Math.pow(this.coorY - y , 2.0)))
			return true;
		else return false;
	}
	
	public void majPosition(int x, int y) {
		this.setCoorX(x);
		this.setCoorY(y);
	}
	
	/**
	 * Adds an offset to the current position, e.g. (10,20) moved by (-3,5) gives (7,25); int
	 * overflow wraps without error.
	 */
	public void majPositionV(int vx, int vy) {
		this.coorX+=vx;
		this.coorY+=vy;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNomPerso() {
		return nomPerso;
	}

	public void setNomPerso(String nomPerso) {
		this.nomPerso = nomPerso;
	}

	public String getNomCompte() {
		return nomCompte;
	}

	public void setNomCompte(String nomCompte) {
		this.nomCompte = nomCompte;
	}

	public int getCoorX() {
		return coorX;
	}

	public void setCoorX(int coorX) {
		this.coorX = coorX;
	}

	public int getCoorY() {
		return coorY;
	}

	public void setCoorY(int coorY) {
		this.coorY = coorY;
	}

	public Socket getMaSocket() {
		return maSocket;
	}

	public void setMaSocket(Socket maSocket) {
		this.maSocket = maSocket;
	}

	public BufferedReader getBuff() {
		return buff;
	}

	public void setBuff(BufferedReader buff) {
		this.buff = buff;
	}

	public PrintWriter getOut() {
		return out;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	public void setSkin(String skin) {
		this.skin=skin;
		
	}
	public String getSkin() {
		return this.skin;
	}
	
}
