/*
 * Shows a Swing dialog for editing the keystore passwords and either a file-based or a MySQL
 * database configuration, all held in one Properties object passed in by the caller. initDialog
 * builds the form and fills every field from that object, so each expected key must already be
 * present. actionPerformed handles the three buttons. OK and Initialize Database first check the
 * port with checkNewSettings, then compare the form against the stored values with
 * checkSettingsChanged. Only when something differs do they copy the form back with storeSettings
 * and call Main.saveSettings; OK then calls Main.start, and Initialize Database calls Main.initDB
 * after a confirmation prompt.
 */
package pki;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class PKISettingsDialog extends JDialog implements ActionListener {

	/**
	 * Held by reference, not copied: storeSettings writes into the caller's own object, and
	 * nothing is written until OK or Initialize Database commits a changed form.
	 */
	private Properties settings = null;

	JLabel keyStoreFileNameLabel;
	JLabel keyStorePasswordLabel;
	JLabel secretKeyPasswordLabel;

	JLabel fileDBFileNameLabel;

	JLabel mysqlHostLabel;
	JLabel mysqlPortLabel;
	JLabel mysqlDBNameLabel;
	JLabel mysqlUsernameLabel;
	JLabel mysqlPasswordLabel;
	
	JPanel dbTypePanel;

	JTextField keyStoreFileNameField;
	JTextField fileDBFileNameField;

	JTextField mysqlHostField;
	JTextField mysqlPortField;
	JTextField mysqlDBNameField;
	JTextField mysqlUsernameField;

	JPasswordField keyStorePasswordField;
	JPasswordField secretKeyPasswordField;
	JPasswordField mysqlPasswordField;

	/**
	 * Makes the two radio buttons mutually exclusive; initDialog selects one of them, and
	 * storeSettings treats any state other than File selected as mysql.
	 */
	ButtonGroup dbTypeGroup;

	JRadioButton dbTypeFileButton;
	JRadioButton dbTypeMysqlButton;
	
	JButton okButton;
	JButton cancelButton;

	JButton initDBButton;

	/**
	 * Builds the whole form at once from settings; the dialog is not sized or shown until start is
	 * called.
	 */
	public PKISettingsDialog(Properties settings) {
		this.settings = settings;
		initDialog();
	}

	/**
	 * pack sizes the window to the preferred sizes of the laid-out panels before it becomes
	 * visible.
	 */
	public void start() {
		pack();
		show();
	}

	/**
	 * Tells the buttons apart by comparing the event source by reference; Cancel closes the dialog
	 * and leaves settings untouched.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == cancelButton)
			dispose();
		else if (evt.getSource() == okButton) {

			// An invalid port keeps the dialog open so the user can correct it; checkNewSettings
			// has already shown the error.
			if (!checkNewSettings())
				return;

			// The dialog closes before the comparison; if nothing differs from the stored values,
			// it just closes without saving and without calling Main.start.
			dispose();

			if (!checkSettingsChanged())
				return;

			// Order matters: the form is copied into settings before Main.saveSettings and
			// Main.start are called.
			storeSettings();
			Main.saveSettings();
			Main.start();

		} else if (evt.getSource() == initDBButton) {

			// Initialize Database does not close the dialog, so the user can keep editing or press
			// OK afterwards.
			if (!checkNewSettings())
				return;

			int res =
				JOptionPane.showConfirmDialog(
					this,
					"Initialization of the database erases\n"
						+ "all data previously stored in that database.\n\n"
						+ "Do you want to proceed?",
					"Warning",
					JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the prompt, aborts without changing
			// anything.
			if (res != JOptionPane.YES_OPTION)
				return;

			// The current form values are stored and saved before Main.initDB is called; unchanged
			// settings skip the save.
			if (checkSettingsChanged()) {
				storeSettings();
				Main.saveSettings();
			}

			// A failure is reported in an error dialog with the exception message and a printed
			// stack trace; settings saved just above stay saved.
			try {
				Main.initDB();
			} catch (Exception ex) {
				// Exceptions raised while showing the error dialog itself are swallowed.
				try {
					JOptionPane.showMessageDialog(
						this,
						"Initialization of Database failed:\n\n"
							+ ex.getMessage(),
						"Initialization error",
						JOptionPane.ERROR_MESSAGE);
					ex.printStackTrace();
				} catch (Exception eex) {
				}
			}

		}
	}

	/**
	 * Validates only the MySQL port, and does so whichever database type is selected. The text
	 * must parse as a decimal int: "3306" and "-1" pass, while "", " 3306" and "99999999999"
	 * (beyond int range) fail. Returns false after showing an error message.
	 */
	private boolean checkNewSettings() {
		boolean res = true;

		try {
			new Integer(mysqlPortField.getText());
		} catch (Exception ex) {
			res = false;
			try {
				JOptionPane.showMessageDialog(
					this,
					"'MySQP Port' must be an integer value.",
					"Settings error",
					JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex_) {
			}
		}

		return res;
	}

	/**
	 * Returns false only when every stored key equals its field. A stored dbType of "file" needs
	 * the File button selected, and "mysql" needs the MySQL button. For any other stored value
	 * both dbType clauses hold, so the radio choice alone then never counts as a change. Every key
	 * must exist: getProperty returns null for a missing key, and calling equals on it throws.
	 */
	private boolean checkSettingsChanged() {
		if (settings.getProperty("keyStoreFileName").equals(keyStoreFileNameField.getText())
			&& settings.getProperty("keyStorePassword").equals(new String(keyStorePasswordField.getPassword()))
			&& settings.getProperty("secretKeyPassword").equals(new String(secretKeyPasswordField.getPassword()))
			&& (!settings.getProperty("dbType").equals("file")
				|| dbTypeFileButton.isSelected())
			&& (!settings.getProperty("dbType").equals("mysql")
				|| dbTypeMysqlButton.isSelected())
			&& settings.getProperty("fileDBFileName").equals(fileDBFileNameField.getText())
			&& settings.getProperty("mysqlHost").equals(mysqlHostField.getText())
			&& settings.getProperty("mysqlPort").equals(mysqlPortField.getText())
			&& settings.getProperty("mysqlDBName").equals(mysqlDBNameField.getText())
			&& settings.getProperty("mysqlUsername").equals(mysqlUsernameField.getText())
			&& settings.getProperty("mysqlPassword").equals(new String(mysqlPasswordField.getPassword())))
			return false;

		return true;
	}

	/**
	 * Overwrites every key from the form, including the options of the database type not selected,
	 * so both the file and the MySQL values are kept. Password char arrays are turned into Strings
	 * for storage.
	 */
	private void storeSettings() {
		settings.setProperty("keyStoreFileName", keyStoreFileNameField.getText());
		settings.setProperty("keyStorePassword", new String(keyStorePasswordField.getPassword()));
		settings.setProperty("secretKeyPassword", new String(secretKeyPasswordField.getPassword()));
		if (dbTypeFileButton.isSelected())
			settings.setProperty("dbType", "file");
		else
			settings.setProperty("dbType", "mysql");
		settings.setProperty("fileDBFileName", fileDBFileNameField.getText());
		settings.setProperty("mysqlHost", mysqlHostField.getText());
		settings.setProperty("mysqlPort", mysqlPortField.getText());
		settings.setProperty("mysqlDBName", mysqlDBNameField.getText());
		settings.setProperty("mysqlUsername", mysqlUsernameField.getText());
		settings.setProperty("mysqlPassword", new String(mysqlPasswordField.getPassword()));
	}

	/**
	 * One GridBagLayout instance serves the content pane and four inner panels. GridBagLayout
	 * keeps constraints per component, so each container's grid stays separate. Content pane rows
	 * are 0 keystore, 1 database type, 2 file database, 3 MySQL, 4 separator and 5 buttons, each
	 * spanning both columns.
	 */
	private void initDialog() {
		setTitle("Identity-CA Settings");

		GridBagLayout gridBag = new GridBagLayout();
		getContentPane().setLayout(gridBag);

		JPanel keyStorePanel = new JPanel();
		keyStorePanel.setBorder(new TitledBorder(" KeyStore "));
		keyStorePanel.setLayout(gridBag);
		gridBag.setConstraints(
			keyStorePanel,
			new GridBagConstraints(
				0,
				0,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		getContentPane().add(keyStorePanel);

		// In each inner panel, labels sit in column 0 with weightx 0 and no fill, and fields sit
		// in column 1 with weightx 1 and horizontal fill, so extra width goes to the fields.
		keyStoreFileNameLabel = new JLabel("Filename: ");
		gridBag.setConstraints(
			keyStoreFileNameLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		keyStorePanel.add(keyStoreFileNameLabel);

		// Fields are filled from settings, so the form opens showing the stored values.
		keyStoreFileNameField = new JTextField(settings.getProperty("keyStoreFileName"));
		gridBag.setConstraints(
			keyStoreFileNameField,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		keyStorePanel.add(keyStoreFileNameField);

		keyStorePasswordLabel = new JLabel("Keystore Password: ");
		gridBag.setConstraints(
			keyStorePasswordLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		keyStorePanel.add(keyStorePasswordLabel);

		// getPassword later returns this field's text as a char array, which is turned into a
		// String for comparison and storage.
		keyStorePasswordField = new JPasswordField(settings.getProperty("keyStorePassword"));
		gridBag.setConstraints(
			keyStorePasswordField,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		keyStorePanel.add(keyStorePasswordField);

		secretKeyPasswordLabel = new JLabel("Secret Key Password: ");
		gridBag.setConstraints(
			secretKeyPasswordLabel,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		keyStorePanel.add(secretKeyPasswordLabel);

		secretKeyPasswordField = new JPasswordField(settings.getProperty("secretKeyPassword"));
		gridBag.setConstraints(
			secretKeyPasswordField,
			new GridBagConstraints(
				1,
				2,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		keyStorePanel.add(secretKeyPasswordField);

		// dbType
		dbTypePanel = new JPanel();
		dbTypePanel.setBorder(new TitledBorder(" Database type "));
		dbTypePanel.setLayout(new GridLayout(2,1));
		gridBag.setConstraints(
			dbTypePanel,
			new GridBagConstraints(
				0,
				1,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		getContentPane().add(dbTypePanel);

		dbTypeGroup = new ButtonGroup();
		dbTypeFileButton = new JRadioButton("File");
		dbTypeGroup.add(dbTypeFileButton);
		dbTypePanel.add(dbTypeFileButton);
		dbTypeMysqlButton = new JRadioButton("MySQL Database");
		dbTypeGroup.add(dbTypeMysqlButton);
		dbTypePanel.add(dbTypeMysqlButton);
		// A stored dbType of "file" selects File; every other value, not only "mysql", selects
		// MySQL. A missing dbType key throws here.
		if (settings.getProperty("dbType").equals("file"))
			dbTypeFileButton.setSelected(true);
		else
			dbTypeMysqlButton.setSelected(true);

		// 1. File Options
		JPanel fileDBPanel = new JPanel();
		fileDBPanel.setBorder(new TitledBorder(" File Database "));
		fileDBPanel.setLayout(gridBag);
		gridBag.setConstraints(
			fileDBPanel,
			new GridBagConstraints(
				0,
				2,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		getContentPane().add(fileDBPanel);

		fileDBFileNameLabel = new JLabel("Filename: ");
		gridBag.setConstraints(
			fileDBFileNameLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		fileDBPanel.add(fileDBFileNameLabel);

		fileDBFileNameField = new JTextField(settings.getProperty("fileDBFileName"));
		gridBag.setConstraints(
			fileDBFileNameField,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		fileDBPanel.add(fileDBFileNameField);

		// 2. MySQL Options
		JPanel mysqlDBPanel = new JPanel();
		mysqlDBPanel.setBorder(new TitledBorder(" MySQL Database "));
		mysqlDBPanel.setLayout(gridBag);
		gridBag.setConstraints(
			mysqlDBPanel,
			new GridBagConstraints(
				0,
				3,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		getContentPane().add(mysqlDBPanel);

		mysqlHostLabel = new JLabel("Host: ");
		gridBag.setConstraints(
			mysqlHostLabel,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlHostLabel);

		mysqlHostField = new JTextField(settings.getProperty("mysqlHost"));
		gridBag.setConstraints(
			mysqlHostField,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlHostField);

		mysqlPortLabel = new JLabel("Port: ");
		gridBag.setConstraints(
			mysqlPortLabel,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlPortLabel);

		mysqlPortField = new JTextField(settings.getProperty("mysqlPort"));
		gridBag.setConstraints(
			mysqlPortField,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlPortField);

		mysqlDBNameLabel = new JLabel("Database Name: ");
		gridBag.setConstraints(
			mysqlDBNameLabel,
			new GridBagConstraints(
				0,
				2,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlDBNameLabel);

		mysqlDBNameField = new JTextField(settings.getProperty("mysqlDBName"));
		gridBag.setConstraints(
			mysqlDBNameField,
			new GridBagConstraints(
				1,
				2,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlDBNameField);

		mysqlUsernameLabel = new JLabel("Username: ");
		gridBag.setConstraints(
			mysqlUsernameLabel,
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlUsernameLabel);

		mysqlUsernameField = new JTextField(settings.getProperty("mysqlUsername"));
		gridBag.setConstraints(
			mysqlUsernameField,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlUsernameField);

		mysqlPasswordLabel = new JLabel("Password: ");
		gridBag.setConstraints(
			mysqlPasswordLabel,
			new GridBagConstraints(
				0,
				4,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlPasswordLabel);

		mysqlPasswordField = new JPasswordField(settings.getProperty("mysqlPassword"));
		gridBag.setConstraints(
			mysqlPasswordField,
			new GridBagConstraints(
				1,
				4,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		mysqlDBPanel.add(mysqlPasswordField);

		JSeparator separator = new JSeparator();
		gridBag.setConstraints(
			separator,
			new GridBagConstraints(
				0,
				4,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		getContentPane().add(separator);

		// The buttons sit in columns 0 to 2 of their own row, each with weightx 1.0 and anchored
		// EAST. The extra width is split three ways, and each button hugs the right edge of its
		// share.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(gridBag);
		gridBag.setConstraints(
			buttonPanel,
			new GridBagConstraints(
				0,
				5,
				2,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 3),
				0,
				0));
		getContentPane().add(buttonPanel);

		initDBButton = new JButton("Initialize Database");
		gridBag.setConstraints(
			initDBButton,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		buttonPanel.add(initDBButton);

		cancelButton = new JButton("Cancel");
		gridBag.setConstraints(
			cancelButton,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		buttonPanel.add(cancelButton);

		okButton = new JButton("OK");
		gridBag.setConstraints(
			okButton,
			new GridBagConstraints(
				2,
				0,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(3, 3, 3, 3),
				0,
				0));
		buttonPanel.add(okButton);

		// Listeners are registered only after every component exists; actionPerformed tells the
		// buttons apart by source.
		initDBButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
	}

	/**
	 * Opens the dialog on a fresh set of defaults for standalone use; dbType "mysql" makes MySQL
	 * start selected. OK and Initialize Database still call into Main.
	 */
	public static void main(String[] args) {
		Properties defaultOptions = new Properties();
		defaultOptions.setProperty("keyStoreFileName", "data/pkikeys");
		defaultOptions.setProperty("secretKeyPassword", "secret");
		defaultOptions.setProperty("keyStorePassword", "secret");
		defaultOptions.setProperty("dbType", "mysql");
		defaultOptions.setProperty("fileDBFileName", "data/pkidata");
		defaultOptions.setProperty("mysqlHost", "localhost");
		defaultOptions.setProperty("mysqlPort", "3306");
		defaultOptions.setProperty("mysqlDBName", "pki");
		defaultOptions.setProperty("mysqlUsername", "pkiadmin");
		defaultOptions.setProperty("mysqlPassword", "pkiadmin");

		PKISettingsDialog dialog = new PKISettingsDialog(defaultOptions);
		dialog.start();
	}

}
