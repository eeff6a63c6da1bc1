/*
 * Listens on Serveur.PORT on every interface and stores each accepted socket in a Vector. For each
 * socket it starts a traitement thread through the socket-based constructor. Broadcasting wraps
 * each stored socket's output stream in a new PrintWriter, kept in the shared static out.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class server {

	
	static int nbclients = 0;
	static PrintWriter out;
	static Vector<Socket> socketduserveur;
	
	
	public static void envoyerATous(String message) throws IOException{
    	for (int x=0;x<socketduserveur.size();x++){
    		envoyer(socketduserveur.get(x),message);
    	}
	}
	
    private static void envoyer(Socket destination, String message) throws IOException{
        out = new PrintWriter(destination.getOutputStream());
        out.println(message);
        out.flush();
    }

	
	public static void main(String[] args) {
		
		
		socketduserveur = new Vector<Socket>();
		
		try {
			ServerSocket socketserver = new ServerSocket(Serveur.PORT);
			
			
			while (true){
				socketduserveur.add(socketserver.accept());
				// nbclients equals the index of the socket just added, because one socket is added
				// per loop and the counter is bumped afterwards.
				Thread t = new Thread(new traitement(socketduserveur.get(nbclients), nbclients));
				t.start();
				System.out.println("Nouveau client : "+nbclients);
				nbclients++;
			}
			
		} catch (IOException e) {e.printStackTrace();}
		
		
		
		
	}

	
	
}
