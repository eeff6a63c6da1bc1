/*
 * Static helpers read and write player rows in the jeu table, with each row keyed by the compte
 * column. Every method opens its own ConnexionBDD, runs one parameterized statement and closes the
 * connection in finally, so calls share no state and need no order. Errors are printed and
 * absorbed: the boolean methods then return false, the position getters return -1000, and the
 * update methods return normally.
 */
package bdd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Requetes {
	public static void majPosition(String compte,int x,int y) {
		ConnexionBDD cnx=new ConnexionBDD();
		try {
			// An unknown compte matches no row, so nothing changes and no error is raised.
			PreparedStatement stm=cnx.getConnection().prepareStatement("UPDATE jeu SET posX = ? , posY = ? WHERE compte = ?");
			stm.setObject(1, x);
			stm.setObject(2, y);
			stm.setObject(3,compte);
			stm.execute();
		}catch(SQLException e) {
			System.out.println("Erreur dans majPosition()");
			e.printStackTrace();
		}finally {
			cnx.close();
		}
	}
	public static boolean estDansLaBase(String compte,String mdp){
		boolean enBase =false;
		ConnexionBDD cnx=new ConnexionBDD();
		try {
			// The method returns true when at least one row matches both compte and mdp, and false
			// if none match or the query fails.
			PreparedStatement stm=cnx.getConnection().prepareStatement("SELECT * FROM jeu WHERE compte = ? && mdp = ?");
			stm.setObject(1, compte);
			stm.setObject(2, mdp);
			stm.execute();
			ResultSet rs=stm.getResultSet();
			if(rs.next()) {
				enBase=true;
			}
		}catch(SQLException e) {
			System.out.println("erreur dans estDansLasBase()");
			e.printStackTrace();
		}finally {
			cnx.close();
		}
		return enBase;
	}
	public static boolean ajoutDansLaBase(String compte,String mdp) {
		boolean ajoute =false;
		ConnexionBDD cnx=new ConnexionBDD();
		try {
			PreparedStatement stm=cnx.getConnection().prepareStatement("INSERT INTO jeu (compte, mdp) VALUES (?, ?)");
			stm.setObject(1, compte);
			stm.setObject(2, mdp);
			stm.execute();
			// This line is reached only if execute did not throw, so true means the insert went
			// through.
			ajoute=true;
		}catch(SQLException e) {
			System.out.println("Erreur dans ajoutDansLaBase()");
			e.printStackTrace();
		}finally {
			cnx.close();
		}
		return ajoute;
	}
	public static void upDatePseudo(String compte,String pseudo) {
		ConnexionBDD cnx=new ConnexionBDD();
		try {
			PreparedStatement stm=cnx.getConnection().prepareStatement("UPDATE jeu SET pseudo = ? WHERE compte = ?");
			stm.setObject(1, pseudo);
			stm.setObject(2, compte);
			stm.execute();
		}catch(SQLException e) {
			System.out.println("Erreur dans upDatePseudo()");
			e.printStackTrace();
		}finally {
			cnx.close();
		}
	}
	public static int getX(String compte){
		ConnexionBDD cnx=new ConnexionBDD();
		try {
			PreparedStatement stm=cnx.getConnection().prepareStatement("SELECT posX FROM jeu WHERE compte = ?");
			stm.setObject(1, compte);
			stm.execute();
			ResultSet rs=stm.getResultSet();
			// If no row matches, next() returns false and getInt then throws SQLException, which
			// leads to the -1000 result below.
			rs.next();
			// The finally block still closes the connection after this value is read and before it
			// reaches the caller.
			return rs.getInt(1);
			
		}catch(SQLException e) {
			System.out.println("Erreur dans getX()");
			e.printStackTrace();
		}finally {
			cnx.close();
		}
		// valeur renvoyée en cas d'erreur
		return -1000;
	}
	public static int getY(String compte){
		ConnexionBDD cnx=new ConnexionBDD();
		try {
			PreparedStatement stm=cnx.getConnection().prepareStatement("SELECT posY FROM jeu WHERE compte = ?");
			stm.setObject(1, compte);
			stm.execute();
			ResultSet rs=stm.getResultSet();
			// As in getX, a missing account makes getInt throw and ends in the -1000 fallback.
			rs.next();
			return rs.getInt(1);
		}catch(SQLException e) {
			System.out.println("Erreur dans getY()");
			e.printStackTrace();
		}finally {
			cnx.close();
		}
		// valeur renvoyée en cas d'erreur
		return -1000;
	}

}
