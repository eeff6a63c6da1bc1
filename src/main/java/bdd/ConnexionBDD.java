/*
 * Opens a JDBC connection to the database named by the bdd.url system property on the first
 * getConnection() call and returns that same connection on later calls until close().
 */
package bdd;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnexionBDD {
	// adresse de la base, changeable par -Dbdd.url=...
	private static final String URL = System.getProperty("bdd.url", "jdbc:mysql://localhost:3306/meuporg");
	private Connection connexion;

	public Connection getConnection() throws SQLException {
		// If opening throws, the field stays null, so the next call tries again.
		if (this.connexion == null) {
			this.connexion = DriverManager.getConnection(URL, "client", "PASSWORD");
		}
		return this.connexion;
	}

	public void close() {
		try {
			if (this.connexion != null) this.connexion.close();
		} catch (SQLException e) {
			System.out.println("Erreur dans close()");
			e.printStackTrace();
		}
	}
}
