package com.solleren.clusterfinder.main;

import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.GridLayout;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class RestoreDerby {

	private static String home = ("." + File.separator + "etc"
			+ File.separator);

	private static String dbName = home + "database" + File.separator
			+ "DSDB";

	private static String user = "cfuser";
	private static String password = "<db-password>";

	/** Directory storing icons */
	public static String iconDir = home + "icons";

	/** Directory storing help files */
	public static String helpDir = home + "help";

	/**
	 * main
	 * 
	 * @param args
	 *            Command Line Arguments
	 */
	public static void main(String[] args) {
		// The locale is set before any dialog is built, so standard Swing texts are in English.
		Locale.setDefault(new Locale("en", "US"));

		// USER INFO FOR LICENSE CHECKING

		boolean licenseValid = false;
		String pass;
		Object[] options = { " Here it is " };

		pass = "";

		// The field starts with the text "Response", which the user must overwrite.
		JTextField response = new JTextField("Response");
		JPanel panel1 = new JPanel(new GridLayout(2, 2));
		panel1.add(new JLabel("Please supply password"));
		panel1.add(response);
		JOptionPane.showOptionDialog(null, panel1,
				"First get User Info", JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		pass = response.getText();

		// Use the supplied password to open the database and reset the license

		if (response.getText().equalsIgnoreCase(password)) {

			try {

				DatabaseManager.initDatabase(dbName, user, pass, false);

				// Removes every row, so the stored user data is cleared.
				String query = "DELETE FROM CLUSTERFINDER.USER_DATA";

				DatabaseManager.executeUpdate(query);
				licenseValid = true;

			} catch (Exception e1) {
				e1.printStackTrace();

				MessageBox.showInfoMsg("Database opening failed " + "\n "
						+ "Exiting badly. . . ");

			}

			if (licenseValid == false) {
				MessageBox.showInfoMsg("Your license has expired.\n Exiting badly . . .");
			}

			MessageBox.showInfoMsg("The license has been reset to first use.  Exiting well");


			try {
				// This shuts down the whole Derby engine, not a single database. A successful
				// shutdown still throws, which is why the catch checks for the expected code.
				DriverManager.getConnection("jdbc:derby:;shutdown=true");
			} catch (SQLException se) {
				if ((se.getErrorCode() == 50000)
						&& ("XJ015".equals(se.getSQLState()))) {
					// we got the expected exception
					System.out.println("Derby shut down normally");
					// Note that for single database shutdown, the expected
					// SQL state is "08006", and the error code is 45000.
				} else {
					// if the error code or SQLState is different, we have
					// an unexpected exception (shutdown failed)
					System.err.println("Derby did not shut down normally");
				}
			}

		} else {
			MessageBox.showInfoMsg("The passeword was not correct.");

		}

		// Every path, including success and a wrong password, ends here with status 1.
		System.exit(1);

	}
}
