/*
 * Builds and drives the Swing window of an identity certification tool: a top-level CardLayout
 * holds a main menu card and three wizard cards (person, role, pseudonym), each laid out as four
 * titled steps: choose a public key source, check the subject fields, sign with a password, save
 * the certificate. start() creates the frame with an Options menu and shows a status message
 * through setStopped(), and setStarted() later swaps this panel into that frame, so start() must
 * run before either of the other two. actionPerformed() is the single listener for every button
 * and menu item and keeps the state of the person wizard in a PKIModel that each load replaces, so
 * the steps only succeed in the order load, confirm, sign, save. itemStateChanged() switches the
 * key source sub-card of each wizard to match its radio buttons.
 */
package pki;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Hauptpanel des PKI-Programmes.
 */
public class PKIPanel extends JPanel implements ActionListener, ItemListener {

    /**
     * Handle injected through setDatabase(); the methods of this class shown here only store it.
     */
    private PKIDatabase database = null;
    /**
     * Certificate issuer used by the person sign step; it has to be set through setCertifier()
     * before "Unterschreiben!" is pressed, because actionPerformed() calls it without a null
     * check.
     */
    private PKICert certifier = null;
    /**
     * Properties given to the constructor; the same instance is handed to the settings dialog when
     * the dialog is first created.
     */
    private Properties settings = null;

    /**
     * Status text shown by setStopped() in the centre of the frame; start() passes an HTML string,
     * which JLabel renders as HTML.
     */
    private JLabel messageLabel = new JLabel("");

    /**
     * Created only in start(); setStarted() and setStopped() dereference it, so calling either
     * before start() fails.
     */
    private JFrame parentFrame = null;
    /**
     * Compared by reference in actionPerformed() to open the settings dialog.
     */
    private JMenuItem settingsItem = null;
    /**
     * Compared by reference in actionPerformed(); it ends the program the same way as the main
     * menu exit button.
     */
    private JMenuItem stopPKIItem = null;

    /**
     * Created on the first Settings click and reused afterwards, so later clicks reopen the same
     * dialog object.
     */
    private PKISettingsDialog settingsDialog  = null;

    /**
     * State of the current person wizard run; the load step replaces it with a fresh instance, so
     * a confirmed subject and a signed certificate never survive a new load.
     */
    private PKIModel personModel = new PKIModel();

    /**
     * Makes the two person source buttons mutually exclusive; the buttons are added in the
     * constructor.
     */
    private ButtonGroup personGroup = new ButtonGroup();
    /**
     * Holds the three role source buttons (database, file, key store) so at most one is selected.
     */
    private ButtonGroup roleGroup = new ButtonGroup();
    /**
     * Holds the three pseudonym source buttons, mirroring the role group.
     */
    private ButtonGroup pseudonymGroup = new ButtonGroup();

    /**
     * Registered on the frame in start(); closing the window calls Main.stop().
     */
    private WindowAdapter windowAdapter = new myWindowAdapter(this);

    /**
     * Stores the handle only; nothing else is initialised by this call.
     */
    public void setDatabase(PKIDatabase database) {
        this.database = database;
    }

    /**
     * Must be called before the person sign step is used, since that step calls the certifier
     * directly.
     */
    public void setCertifier(PKICert certifier) {
        this.certifier = certifier;
    }

    /**
     * Replaces whatever setStopped() placed in the content pane with this panel and packs the
     * frame to the panel's preferred size, which is the size of its widest card; requires start()
     * to have created the frame.
     */
    public void setStarted() {
        parentFrame.getContentPane().removeAll();
        parentFrame.getContentPane().add(this);
        parentFrame.pack();
        parentFrame.show();
    }

    /**
     * Shows the given message centred with padding labels on all four sides; the content pane is
     * cleared and given a new BorderLayout on every call, so it can alternate with setStarted()
     * any number of times.
     */
    public void setStopped(String message) {
        messageLabel.setText(message);
        parentFrame.getContentPane().removeAll();
        parentFrame.getContentPane().setLayout(new BorderLayout());
        // The long runs of spaces in the north and south labels widen the preferred size of the
        // layout, the short ones east and west add a side margin around the message.
        parentFrame.getContentPane().add(new JLabel("                                               "), "North");
        parentFrame.getContentPane().add(new JLabel("                                               "), "South");
        parentFrame.getContentPane().add(new JLabel("      "), "East");
        parentFrame.getContentPane().add(new JLabel("      "), "West");
        parentFrame.getContentPane().add(messageLabel, "Center");
        // A frame smaller than 300 wide or 400 high is set to 300x400 first; for example a 500x300
        // frame fails the height test and becomes 300x400, after which pack() sizes it to the
        // preferred size of the padded layout.
        if (parentFrame.getSize().height < 400 || parentFrame.getSize().width < 300) {
            parentFrame.setSize(300, 400);
        }
        parentFrame.pack();
        parentFrame.show();
    }

    /**
     * Creates the frame, its Options menu with Settings and Exit separated by a line, and routes
     * both items to actionPerformed(); it returns true in every case as written, and the frame
     * shows only the initialising message until setStarted() is called.
     */
    public boolean start() {
        boolean started = true;
        // The frame is kept in parentFrame so that setStarted() and setStopped() can change its
        // content later.
        parentFrame = new JFrame("Identity - CA");
        parentFrame.addWindowListener(windowAdapter);
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu("Options");
        bar.add(menu);
        settingsItem = new JMenuItem("Settings");
        menu.add(settingsItem);
        menu.add(new JSeparator());
        stopPKIItem = new JMenuItem("Exit");
        menu.add(stopPKIItem);
        parentFrame.setJMenuBar(bar);
        settingsItem.addActionListener(this);
        stopPKIItem.addActionListener(this);
        // setStopped() also packs and shows the frame, so the window appears at this point with
        // the status text.
        setStopped("<html>Initializing ...</html>");
        return started;
    }

    /**
     * initComponents() has to run before the listener registrations below, because they
     * dereference the component fields it creates.
     */
    public PKIPanel(Properties settings) {
        this.settings = settings;
        initComponents();
        // The three "Menü" buttons of the wizard cards return to the main card through
        // actionPerformed().
        personMainButton.addActionListener(this);
        roleMainButton.addActionListener(this);
        pseudonymMainButton.addActionListener(this);
        // Main menu buttons switch the top-level card; the exit button ends the program.
        mainPersonButton.addActionListener(this);
        mainRoleButton.addActionListener(this);
        mainPseudonymButton.addActionListener(this);
        mainExitButton.addActionListener(this);
        // Every source radio button reports to itemStateChanged(), which shows the matching
        // sub-card of its wizard.
        personFileSelector.addItemListener(this);
        personStoreSelector.addItemListener(this);
        roleDatabaseSelector.addItemListener(this);
        roleFileSelector.addItemListener(this);
        roleStoreSelector.addItemListener(this);
        pseudonymDatabaseSelector.addItemListener(this);
        pseudonymFileSelector.addItemListener(this);
        pseudonymStoreSelector.addItemListener(this);
        // Grouping after registration is enough, since the groups only take effect once the user
        // clicks; the person wizard offers two sources, role and pseudonym three.
        personGroup.add(personFileSelector);
        personGroup.add(personStoreSelector);
        roleGroup.add(roleFileSelector);
        roleGroup.add(roleStoreSelector);
        roleGroup.add(roleDatabaseSelector);
        pseudonymGroup.add(pseudonymFileSelector);
        pseudonymGroup.add(pseudonymStoreSelector);
        pseudonymGroup.add(pseudonymDatabaseSelector);
        // Load, confirm, sign and save buttons of all three wizards report to actionPerformed();
        // only the person buttons are matched there.
        personLoadButton.addActionListener(this);
        roleLoadButton.addActionListener(this);
        pseudonymLoadButton.addActionListener(this);
        personInfoButton.addActionListener(this);
        roleInfoButton.addActionListener(this);
        pseudonymInfoButton.addActionListener(this);
        personSignButton.addActionListener(this);
        roleSignButton.addActionListener(this);
        pseudonymSignButton.addActionListener(this);
        personSaveButton.addActionListener(this);
        roleSaveButton.addActionListener(this);
        pseudonymSaveButton.addActionListener(this);
        // The alias refresh button and the file chooser buttons of the person wizard, all handled
        // in actionPerformed().
        personAliasButton.addActionListener(this);
        personFileButton.addActionListener(this);
        personStoreButton.addActionListener(this);
        personCertButton.addActionListener(this);
    }

    /**
     * Shows the panel alone in a plain frame with empty settings, without calling start(), so
     * there is no menu bar and no window listener; closing the frame then only hides it, which is
     * Swing's default.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("PKIPanel");
        frame.getContentPane().add(new PKIPanel(new Properties()));
        frame.pack();
        frame.show();
    }

    /**
     * Builds every component and adds the top-level cards "main", "person", "role", "pseudonym"
     * and "jLabel1"; each wizard card stacks its four step panels, a filler and a "Menü" button in
     * one GridBag column, and each step one panel holds a CardLayout with the cards "file" and
     * "jks", plus "db" for role and pseudonym, whose names must match the strings used in
     * itemStateChanged().
     */
    private void initComponents() {

        GridBagConstraints gridBagConstraints;

        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        mainPersonButton = new JButton();
        mainRoleButton = new JButton();
        mainPseudonymButton = new JButton();
        mainExitButton = new JButton();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        personFileSelector = new JRadioButton();
        personStoreSelector = new JRadioButton();
        personLoadPanel = new JPanel();
        jPanel9 = new JPanel();
        jLabel3 = new JLabel();
        personFileField = new JTextField();
        personFileButton = new JButton();
        jPanel11 = new JPanel();
        jPanel10 = new JPanel();
        jLabel4 = new JLabel();
        personStoreField = new JTextField();
        personStoreButton = new JButton();
        jLabel5 = new JLabel();
        personAliasBox = new JComboBox();
        personAliasButton = new JButton();
        personLoadButton = new JButton();
        jPanel3 = new JPanel();
        jPanel12 = new JPanel();
        jPanel15 = new JPanel();
        jLabel12 = new JLabel();
        personInfoCNField = new JTextField();
        jLabel13 = new JLabel();
        personInfoOUField = new JTextField();
        jLabel14 = new JLabel();
        personInfoOField = new JTextField();
        jLabel15 = new JLabel();
        personInfoHashField = new JTextField();
        jLabel17 = new JLabel();
        personInfoLField = new JTextField();
        jLabel18 = new JLabel();
        personInfoSTField = new JTextField();
        jLabel19 = new JLabel();
        personInfoCField = new JTextField();
        personInfoButton = new JButton();
        jPanel13 = new JPanel();
        jLabel10 = new JLabel();
        personSignField = new JPasswordField();
        personSignButton = new JButton();
        jPanel14 = new JPanel();
        jLabel11 = new JLabel();
        personCertField = new JTextField();
        personCertButton = new JButton();
        jLabel35 = new JLabel();
        personSerialField = new JTextField();
        personSaveButton = new JButton();
        jPanel16 = new JPanel();
        personMainButton = new JButton();
        jPanel17 = new JPanel();
        jPanel18 = new JPanel();
        roleDatabaseSelector = new JRadioButton();
        roleFileSelector = new JRadioButton();
        roleStoreSelector = new JRadioButton();
        roleLoadPanel = new JPanel();
        jPanel25 = new JPanel();
        jLabel31 = new JLabel();
        roleSerialField = new JTextField();
        jPanel26 = new JPanel();
        jPanel20 = new JPanel();
        jLabel21 = new JLabel();
        roleFileField = new JTextField();
        roleFileButton = new JButton();
        jPanel21 = new JPanel();
        jPanel22 = new JPanel();
        jLabel22 = new JLabel();
        roleStoreField = new JTextField();
        roleStoreButton = new JButton();
        jLabel23 = new JLabel();
        roleAliasBox = new JComboBox();
        roleAliasButton = new JButton();
        roleLoadButton = new JButton();
        jPanel4 = new JPanel();
        jPanel23 = new JPanel();
        jPanel24 = new JPanel();
        jLabel24 = new JLabel();
        roleInfoCNField = new JTextField();
        jLabel25 = new JLabel();
        roleInfoOUField = new JTextField();
        jLabel26 = new JLabel();
        roleInfoOField = new JTextField();
        jLabel27 = new JLabel();
        roleInfoHashField = new JTextField();
        jLabel28 = new JLabel();
        roleInfoLField = new JTextField();
        jLabel29 = new JLabel();
        roleInfoSTField = new JTextField();
        jLabel30 = new JLabel();
        roleInfoCField = new JTextField();
        roleInfoButton = new JButton();
        jPanel27 = new JPanel();
        jLabel32 = new JLabel();
        roleSignField = new JPasswordField();
        jLabel34 = new JLabel();
        roleRoleField = new JPasswordField();
        roleSignButton = new JButton();
        jPanel28 = new JPanel();
        jLabel33 = new JLabel();
        roleCertField = new JTextField();
        roleCertButton = new JButton();
        roleSaveButton = new JButton();
        jPanel29 = new JPanel();
        roleMainButton = new JButton();
        jPanel30 = new JPanel();
        jPanel31 = new JPanel();
        pseudonymDatabaseSelector = new JRadioButton();
        pseudonymFileSelector = new JRadioButton();
        pseudonymStoreSelector = new JRadioButton();
        pseudonymLoadPanel = new JPanel();
        jPanel33 = new JPanel();
        jLabel36 = new JLabel();
        pseudonymSerialField = new JTextField();
        jPanel34 = new JPanel();
        jPanel35 = new JPanel();
        jLabel37 = new JLabel();
        pseudonymFileField = new JTextField();
        pseudonymFileButton = new JButton();
        jPanel36 = new JPanel();
        jPanel37 = new JPanel();
        jLabel38 = new JLabel();
        pseudonymStoreField = new JTextField();
        pseudonymStoreButton = new JButton();
        jLabel39 = new JLabel();
        pseudonymAliasBox = new JComboBox();
        pseudonymAliasButton = new JButton();
        pseudonymLoadButton = new JButton();
        jPanel5 = new JPanel();
        jPanel38 = new JPanel();
        jPanel39 = new JPanel();
        jLabel40 = new JLabel();
        pseudonymInfoCNField = new JTextField();
        jLabel41 = new JLabel();
        pseudonymInfoOUField = new JTextField();
        jLabel42 = new JLabel();
        pseudonymInfoOField = new JTextField();
        jLabel43 = new JLabel();
        pseudonymInfoHashField = new JTextField();
        jLabel44 = new JLabel();
        pseudonymInfoLField = new JTextField();
        jLabel45 = new JLabel();
        pseudonymInfoSTField = new JTextField();
        jLabel46 = new JLabel();
        pseudonymInfoCField = new JTextField();
        pseudonymInfoButton = new JButton();
        jPanel40 = new JPanel();
        jLabel47 = new JLabel();
        pseudonymSignField = new JPasswordField();
        pseudonymSignButton = new JButton();
        jPanel41 = new JPanel();
        jLabel48 = new JLabel();
        pseudonymCertField = new JTextField();
        pseudonymCertButton = new JButton();
        pseudonymSaveButton = new JButton();
        jPanel42 = new JPanel();
        pseudonymMainButton = new JButton();
        jLabel1 = new JLabel();

        // CardLayout shows the first card added, which is "main", until actionPerformed() calls
        // show() with another name.
        setLayout(new CardLayout());

        jPanel2.setLayout(new GridBagLayout());

        jLabel2.setText("Bitte auswählen:");
        jLabel2.setFont(new Font("Dialog", Font.BOLD, 14));
        gridBagConstraints = new GridBagConstraints();
        jPanel2.add(jLabel2, gridBagConstraints);

        mainPersonButton.setText("1) Personenpseudonym ausstellen");
        mainPersonButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Setting only gridx to 0 leaves gridy relative, so each button lands in the next row
        // below the previous one; horizontal fill gives all menu buttons the same width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel2.add(mainPersonButton, gridBagConstraints);

        mainRoleButton.setText("2) Rollenpseudonym ausstellen");
        mainRoleButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Disabled, so the role card cannot be reached from the main menu; nothing in this class
        // enables it.
        mainRoleButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel2.add(mainRoleButton, gridBagConstraints);

        mainPseudonymButton.setText("3) Pseudonym beglaubigen");
        mainPseudonymButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Disabled like the role button, which leaves the person wizard as the only wizard
        // reachable from the menu.
        mainPseudonymButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel2.add(mainPseudonymButton, gridBagConstraints);

        mainExitButton.setText("4) Programmende");
        mainExitButton.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel2.add(mainExitButton, gridBagConstraints);

        // Added first, therefore the card visible when the panel is first shown.
        add(jPanel2, "main");

        jPanel3.setLayout(new GridBagLayout());

        jPanel6.setLayout(new GridBagLayout());

        jPanel6.setBorder(new TitledBorder("1. Schritt: Public Key auswählen"));
        // Preselected to agree with personLoadPanel, whose first card "file" is the one CardLayout
        // shows initially.
        personFileSelector.setSelected(true);
        personFileSelector.setText("Datei");
        jPanel7.add(personFileSelector);

        personStoreSelector.setText("Java Key Store");
        jPanel7.add(personStoreSelector);

        gridBagConstraints = new GridBagConstraints();
        // Spans both columns so the radio row sits above the full width of the load panel.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel6.add(jPanel7, gridBagConstraints);

        // Sub-cards "file" and "jks"; itemStateChanged() selects between them by those names.
        personLoadPanel.setLayout(new CardLayout());

        jPanel9.setLayout(new GridBagLayout());

        jLabel3.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel9.add(jLabel3, gridBagConstraints);

        personFileField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The large weight gives all extra width to the text field instead of the label or the
        // chooser button.
        gridBagConstraints.weightx = 10.0;
        jPanel9.add(personFileField, gridBagConstraints);

        personFileButton.setText("Auswählen");
        personFileButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel9.add(personFileButton, gridBagConstraints);

        // An empty panel in a new row with vertical weight takes up the spare height, since the
        // CardLayout sizes every card to the tallest one, the two-row key store card.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        jPanel9.add(jPanel11, gridBagConstraints);

        // Card name read by itemStateChanged() when the file radio button is selected.
        personLoadPanel.add(jPanel9, "file");

        jPanel10.setLayout(new GridBagLayout());

        jLabel4.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel10.add(jLabel4, gridBagConstraints);

        personStoreField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel10.add(personStoreField, gridBagConstraints);

        personStoreButton.setText("Auswählen");
        personStoreButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel10.add(personStoreButton, gridBagConstraints);

        // gridx 0 with a relative row starts a second row for the alias label, combo box and
        // refresh button below the store file row.
        jLabel5.setText("Aliasname: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel10.add(jLabel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Filled by the "Erneuern" button from the aliases of the key store named in the field
        // above; the load step reads its selected item.
        jPanel10.add(personAliasBox, gridBagConstraints);

        personAliasButton.setText("Erneuern");
        personAliasButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel10.add(personAliasButton, gridBagConstraints);

        // Card name read by itemStateChanged() when the key store radio button is selected.
        personLoadPanel.add(jPanel10, "jks");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        jPanel6.add(personLoadPanel, gridBagConstraints);

        personLoadButton.setFont(new Font("Dialog", Font.BOLD, 11));
        personLoadButton.setText("Laden!");
        gridBagConstraints = new GridBagConstraints();
        // Placed in column 1 of row 2 so the load button sits under the right part of the source
        // panel.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel6.add(personLoadButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        // Step panels are stacked in jPanel3 with gridx 0 and relative rows, giving the order step
        // 1 to step 4 from top to bottom.
        jPanel3.add(jPanel6, gridBagConstraints);

        jPanel12.setLayout(new GridBagLayout());

        jPanel12.setBorder(new TitledBorder("2. Schritt: Angaben prüfen"));
        jPanel15.setLayout(new GridBagLayout());

        jLabel12.setText("Name (CN): ");
        jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(jLabel12, gridBagConstraints);

        // The subject grid has label/field pairs in columns 0-1 (CN, OU, O) and 2-3 (L, ST, C);
        // gridy 0 pins CN to the first row so the right column can be aligned with it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel15.add(personInfoCNField, gridBagConstraints);

        jLabel13.setText("Abteilung (OU): ");
        jLabel13.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(jLabel13, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(personInfoOUField, gridBagConstraints);

        jLabel14.setText("Organisation (O): ");
        jLabel14.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(jLabel14, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(personInfoOField, gridBagConstraints);

        jLabel15.setText("Fingerprint:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(jLabel15, gridBagConstraints);

        // Read-only, filled from PKIUtils.getFingerprint() after a load; the six subject fields
        // stay editable, so the confirm step takes whatever text the user left in them.
        personInfoHashField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // Spans columns 1 to 3 in row 3 so the long fingerprint uses the width of both field
        // columns.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(personInfoHashField, gridBagConstraints);

        jLabel17.setText(" Stadt (L): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        // gridy 0 puts the city label beside the CN field in the first row; ST and C follow in the
        // rows below.
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(jLabel17, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel15.add(personInfoLField, gridBagConstraints);

        jLabel18.setText(" Bundesland (ST): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(jLabel18, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(personInfoSTField, gridBagConstraints);

        jLabel19.setText(" Länderkürzel (C): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel15.add(jLabel19, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel15.add(personInfoCField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel12.add(jPanel15, gridBagConstraints);

        personInfoButton.setFont(new Font("Dialog", Font.BOLD, 11));
        // Copies the current subject fields into the model; signing is refused until this has been
        // pressed after the last load.
        personInfoButton.setText("Ist korrekt!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel12.add(personInfoButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(jPanel12, gridBagConstraints);

        jPanel13.setLayout(new GridBagLayout());

        jPanel13.setBorder(new TitledBorder("3. Schritt: Angaben unterschreiben"));
        jLabel10.setText("Passwort: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel13.add(jLabel10, gridBagConstraints);

        // A password field, whose getPassword() char array goes straight to the certifier in the
        // sign step.
        personSignField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel13.add(personSignField, gridBagConstraints);

        personSignButton.setFont(new Font("Dialog", Font.BOLD, 11));
        personSignButton.setText("Unterschreiben!");
        personSignButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 1 spanning both columns places the sign button under the password label and field.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel13.add(personSignButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(jPanel13, gridBagConstraints);

        jPanel14.setLayout(new GridBagLayout());

        jPanel14.setBorder(new TitledBorder("4. Schritt: Zertifikat abspeichern"));
        jLabel11.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel14.add(jLabel11, gridBagConstraints);

        personCertField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel14.add(personCertField, gridBagConstraints);

        personCertButton.setText("Auswählen");
        personCertButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel14.add(personCertButton, gridBagConstraints);

        jLabel35.setText("Seriennummer: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel14.add(jLabel35, gridBagConstraints);

        // Read-only; the sign step writes the decimal serial number of the new certificate here.
        personSerialField.setEditable(false);
        personSerialField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel14.add(personSerialField, gridBagConstraints);

        // Saving needs both a signed certificate and a filename, checked in that order in
        // actionPerformed().
        personSaveButton.setFont(new Font("Dialog", Font.BOLD, 11));
        personSaveButton.setText("Abspeichern");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel14.add(personSaveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(jPanel14, gridBagConstraints);

        // Filler with vertical weight that absorbs the remaining height, keeping the steps at the
        // top and pushing the "Menü" button to the bottom.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weighty = 10.0;
        jPanel3.add(jPanel16, gridBagConstraints);

        // Returns to the "main" card; the wizard's field contents and model stay as they are.
        personMainButton.setText("Menü");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel3.add(personMainButton, gridBagConstraints);

        // Card name used by actionPerformed() when the person menu button is pressed.
        add(jPanel3, "person");

        jPanel4.setLayout(new GridBagLayout());

        jPanel17.setLayout(new GridBagLayout());

        // Role card with the same four steps as the person card, but with etched borders, a
        // database source and an extra role field in step 3.
        jPanel17.setBorder(new TitledBorder(new EtchedBorder(), "1. Schritt: Public Key auswählen"));
        // Preselected to agree with roleLoadPanel, whose first card "db" is shown initially.
        roleDatabaseSelector.setSelected(true);
        roleDatabaseSelector.setText("Datenbank");
        jPanel18.add(roleDatabaseSelector);

        roleFileSelector.setText("Datei");
        jPanel18.add(roleFileSelector);

        roleStoreSelector.setText("Java Key Store");
        jPanel18.add(roleStoreSelector);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel17.add(jPanel18, gridBagConstraints);

        // Cards "db", "file" and "jks"; "db" is added first and is the visible one at the start.
        roleLoadPanel.setLayout(new CardLayout());

        jPanel25.setLayout(new GridBagLayout());

        // The database source asks only for a serial number.
        jLabel31.setText("Seriennummer: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel25.add(jLabel31, gridBagConstraints);

        roleSerialField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel25.add(roleSerialField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Filler below the serial row, so the single row stays at the top of the card when the key
        // store card sets a larger height.
        gridBagConstraints.weighty = 10.0;
        jPanel25.add(jPanel26, gridBagConstraints);

        roleLoadPanel.add(jPanel25, "db");

        jPanel20.setLayout(new GridBagLayout());

        jLabel21.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel20.add(jLabel21, gridBagConstraints);

        roleFileField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel20.add(roleFileField, gridBagConstraints);

        roleFileButton.setText("Auswählen");
        roleFileButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel20.add(roleFileButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        jPanel20.add(jPanel21, gridBagConstraints);

        roleLoadPanel.add(jPanel20, "file");

        jPanel22.setLayout(new GridBagLayout());

        jLabel22.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel22.add(jLabel22, gridBagConstraints);

        roleStoreField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel22.add(roleStoreField, gridBagConstraints);

        roleStoreButton.setText("Auswählen");
        roleStoreButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel22.add(roleStoreButton, gridBagConstraints);

        jLabel23.setText("Aliasname: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel22.add(jLabel23, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel22.add(roleAliasBox, gridBagConstraints);

        roleAliasButton.setText("Erneuern");
        roleAliasButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel22.add(roleAliasButton, gridBagConstraints);

        roleLoadPanel.add(jPanel22, "jks");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        jPanel17.add(roleLoadPanel, gridBagConstraints);

        roleLoadButton.setFont(new Font("Dialog", Font.BOLD, 11));
        roleLoadButton.setText("Laden!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel17.add(roleLoadButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel4.add(jPanel17, gridBagConstraints);

        jPanel23.setLayout(new GridBagLayout());

        jPanel23.setBorder(new TitledBorder(new EtchedBorder(), "2. Schritt: Angaben prüfen"));
        jPanel24.setLayout(new GridBagLayout());

        jLabel24.setText("Name (CN): ");
        jLabel24.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(jLabel24, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel24.add(roleInfoCNField, gridBagConstraints);

        jLabel25.setText("Abteilung (OU): ");
        jLabel25.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(jLabel25, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(roleInfoOUField, gridBagConstraints);

        jLabel26.setText("Organisation (O): ");
        jLabel26.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(jLabel26, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(roleInfoOField, gridBagConstraints);

        jLabel27.setText("Fingerprint:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(jLabel27, gridBagConstraints);

        roleInfoHashField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(roleInfoHashField, gridBagConstraints);

        jLabel28.setText(" Stadt (L): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(jLabel28, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel24.add(roleInfoLField, gridBagConstraints);

        jLabel29.setText(" Bundesland (ST): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(jLabel29, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(roleInfoSTField, gridBagConstraints);

        jLabel30.setText(" Länderkürzel (C): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel24.add(jLabel30, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel24.add(roleInfoCField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel23.add(jPanel24, gridBagConstraints);

        roleInfoButton.setFont(new Font("Dialog", Font.BOLD, 11));
        roleInfoButton.setText("Ist korrekt!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel23.add(roleInfoButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel4.add(jPanel23, gridBagConstraints);

        jPanel27.setLayout(new GridBagLayout());

        jPanel27.setBorder(new TitledBorder(new EtchedBorder(), "3. Schritt: Angaben unterschreiben"));
        jLabel32.setText("Passwort: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel27.add(jLabel32, gridBagConstraints);

        roleSignField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel27.add(roleSignField, gridBagConstraints);

        jLabel34.setText("Rolle:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel27.add(jLabel34, gridBagConstraints);

        // Also a password field, so the role text is masked while typed.
        roleRoleField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel27.add(roleRoleField, gridBagConstraints);

        roleSignButton.setFont(new Font("Dialog", Font.BOLD, 11));
        roleSignButton.setText("Unterschreiben!");
        roleSignButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        // gridx 0 with a relative row places the sign button under the role row and spans both
        // columns.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel27.add(roleSignButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel4.add(jPanel27, gridBagConstraints);

        jPanel28.setLayout(new GridBagLayout());

        jPanel28.setBorder(new TitledBorder(new EtchedBorder(), "4. Schritt: Zertifikat abspeichern"));
        jLabel33.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel28.add(jLabel33, gridBagConstraints);

        roleCertField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel28.add(roleCertField, gridBagConstraints);

        roleCertButton.setText("Auswählen");
        roleCertButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel28.add(roleCertButton, gridBagConstraints);

        roleSaveButton.setFont(new Font("Dialog", Font.BOLD, 11));
        roleSaveButton.setText("Abspeichern");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel28.add(roleSaveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel4.add(jPanel28, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weighty = 10.0;
        jPanel4.add(jPanel29, gridBagConstraints);

        roleMainButton.setText("Menü");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel4.add(roleMainButton, gridBagConstraints);

        // Card name "role", reachable only if mainRoleButton is enabled.
        add(jPanel4, "role");

        jPanel5.setLayout(new GridBagLayout());

        jPanel30.setLayout(new GridBagLayout());

        // Pseudonym card, built like the role card but with a single password field in step 3.
        jPanel30.setBorder(new TitledBorder(new EtchedBorder(), "1. Schritt: Public Key auswählen"));
        // Preselected to agree with the first card "db" of pseudonymLoadPanel.
        pseudonymDatabaseSelector.setSelected(true);
        pseudonymDatabaseSelector.setText("Datenbank");
        jPanel31.add(pseudonymDatabaseSelector);

        pseudonymFileSelector.setText("Datei");
        jPanel31.add(pseudonymFileSelector);

        pseudonymStoreSelector.setText("Java Key Store");
        jPanel31.add(pseudonymStoreSelector);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel30.add(jPanel31, gridBagConstraints);

        pseudonymLoadPanel.setLayout(new CardLayout());

        jPanel33.setLayout(new GridBagLayout());

        jLabel36.setText("Seriennummer: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel33.add(jLabel36, gridBagConstraints);

        pseudonymSerialField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel33.add(pseudonymSerialField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weighty = 10.0;
        jPanel33.add(jPanel34, gridBagConstraints);

        // Card name read by itemStateChanged() when the pseudonym database button is selected.
        pseudonymLoadPanel.add(jPanel33, "db");

        jPanel35.setLayout(new GridBagLayout());

        jLabel37.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel35.add(jLabel37, gridBagConstraints);

        pseudonymFileField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel35.add(pseudonymFileField, gridBagConstraints);

        pseudonymFileButton.setText("Auswählen");
        pseudonymFileButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel35.add(pseudonymFileButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        jPanel35.add(jPanel36, gridBagConstraints);

        pseudonymLoadPanel.add(jPanel35, "file");

        jPanel37.setLayout(new GridBagLayout());

        jLabel38.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel37.add(jLabel38, gridBagConstraints);

        pseudonymStoreField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel37.add(pseudonymStoreField, gridBagConstraints);

        pseudonymStoreButton.setText("Auswählen");
        pseudonymStoreButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel37.add(pseudonymStoreButton, gridBagConstraints);

        jLabel39.setText("Aliasname: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel37.add(jLabel39, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel37.add(pseudonymAliasBox, gridBagConstraints);

        pseudonymAliasButton.setText("Erneuern");
        pseudonymAliasButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel37.add(pseudonymAliasButton, gridBagConstraints);

        pseudonymLoadPanel.add(jPanel37, "jks");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 10.0;
        jPanel30.add(pseudonymLoadPanel, gridBagConstraints);

        pseudonymLoadButton.setFont(new Font("Dialog", Font.BOLD, 11));
        pseudonymLoadButton.setText("Laden!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel30.add(pseudonymLoadButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel5.add(jPanel30, gridBagConstraints);

        jPanel38.setLayout(new GridBagLayout());

        jPanel38.setBorder(new TitledBorder(new EtchedBorder(), "2. Schritt: Angaben prüfen"));
        jPanel39.setLayout(new GridBagLayout());

        jLabel40.setText("Name (CN): ");
        jLabel40.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(jLabel40, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel39.add(pseudonymInfoCNField, gridBagConstraints);

        jLabel41.setText("Abteilung (OU): ");
        jLabel41.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(jLabel41, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(pseudonymInfoOUField, gridBagConstraints);

        jLabel42.setText("Organisation (O): ");
        jLabel42.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(jLabel42, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(pseudonymInfoOField, gridBagConstraints);

        jLabel43.setText("Fingerprint:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(jLabel43, gridBagConstraints);

        pseudonymInfoHashField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(pseudonymInfoHashField, gridBagConstraints);

        jLabel44.setText(" Stadt (L): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(jLabel44, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel39.add(pseudonymInfoLField, gridBagConstraints);

        jLabel45.setText(" Bundesland (ST): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(jLabel45, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(pseudonymInfoSTField, gridBagConstraints);

        jLabel46.setText(" Länderkürzel (C): ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        jPanel39.add(jLabel46, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel39.add(pseudonymInfoCField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel38.add(jPanel39, gridBagConstraints);

        pseudonymInfoButton.setFont(new Font("Dialog", Font.BOLD, 11));
        pseudonymInfoButton.setText("Ist korrekt!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel38.add(pseudonymInfoButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel5.add(jPanel38, gridBagConstraints);

        jPanel40.setLayout(new GridBagLayout());

        jPanel40.setBorder(new TitledBorder(new EtchedBorder(), "3. Schritt: Angaben unterschreiben"));
        jLabel47.setText("Passwort: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel40.add(jLabel47, gridBagConstraints);

        pseudonymSignField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel40.add(pseudonymSignField, gridBagConstraints);

        pseudonymSignButton.setFont(new Font("Dialog", Font.BOLD, 11));
        pseudonymSignButton.setText("Unterschreiben!");
        pseudonymSignButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel40.add(pseudonymSignButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel5.add(jPanel40, gridBagConstraints);

        jPanel41.setLayout(new GridBagLayout());

        jPanel41.setBorder(new TitledBorder(new EtchedBorder(), "4. Schritt: Zertifikat abspeichern"));
        jLabel48.setText("Dateiname: ");
        gridBagConstraints = new GridBagConstraints();
        jPanel41.add(jLabel48, gridBagConstraints);

        pseudonymCertField.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 10.0;
        jPanel41.add(pseudonymCertField, gridBagConstraints);

        pseudonymCertButton.setText("Auswählen");
        pseudonymCertButton.setMargin(new Insets(2, 4, 2, 4));
        gridBagConstraints = new GridBagConstraints();
        jPanel41.add(pseudonymCertButton, gridBagConstraints);

        pseudonymSaveButton.setFont(new Font("Dialog", Font.BOLD, 11));
        pseudonymSaveButton.setText("Abspeichern");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel41.add(pseudonymSaveButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel5.add(jPanel41, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weighty = 10.0;
        jPanel5.add(jPanel42, gridBagConstraints);

        pseudonymMainButton.setText("Menü");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanel5.add(pseudonymMainButton, gridBagConstraints);

        // Card name "pseudonym", reachable only if mainPseudonymButton is enabled.
        add(jPanel5, "pseudonym");

        // Added as a card but never shown; the CardLayout uses the largest preferred size of all
        // cards, so this long label sets a minimum width for the whole panel.
        jLabel1.setText("Das ist ein unsichtbares, aber breites Label, um eine Mindestbreite zu erzwingen.");
        add(jLabel1, "jLabel1");

    }

    /**
     * Elemente vom Layout 'card' (main)
     */
    private JPanel jPanel2;
    /**
     * Heading of the main menu card.
     */
    private JLabel jLabel2;
    /**
     * Switches to the "person" card.
     */
    private JButton mainPersonButton;
    private JButton mainRoleButton;
    private JButton mainPseudonymButton;
    private JButton mainExitButton;

    /* Panel Personenzertifikat */
    private JPanel jPanel3;

    private JPanel jPanel6;
    private JPanel jPanel7;
    /**
     * Both radio buttons drive itemStateChanged() and the load step checks which of them is
     * selected.
     */
    private JRadioButton personFileSelector;
    private JRadioButton personStoreSelector;
    /**
     * Holds the "file" and "jks" sub-cards of person step one.
     */
    private JPanel personLoadPanel;
    private JPanel jPanel9;
    private JLabel jLabel3;
    /**
     * Name of a single certificate file passed to PKIUtils.getFileCertificate().
     */
    private JTextField personFileField;
    private JButton personFileButton;

    private JPanel jPanel11;

    private JPanel jPanel10;
    private JLabel jLabel4;
    /**
     * Key store path used both for listing aliases and for loading the chosen alias.
     */
    private JTextField personStoreField;
    private JButton personStoreButton;
    private JLabel jLabel5;
    private JComboBox personAliasBox;
    private JButton personAliasButton;

    private JButton personLoadButton;
    private JPanel jPanel12;
    private JPanel jPanel15;
    private JLabel jLabel12;
    /**
     * CN field; the six subject fields are filled from the loaded certificate and read back by the
     * confirm step.
     */
    private JTextField personInfoCNField;
    private JLabel jLabel13;
    private JTextField personInfoOUField;
    private JLabel jLabel14;
    private JTextField personInfoOField;
    private JLabel jLabel15;
    /**
     * Fingerprint shown for checking; it is not copied into the confirmed info.
     */
    private JTextField personInfoHashField;
    private JLabel jLabel17;
    private JTextField personInfoLField;
    private JLabel jLabel18;
    private JTextField personInfoSTField;
    private JLabel jLabel19;
    private JTextField personInfoCField;
    private JButton personInfoButton;
    private JPanel jPanel13;
    private JLabel jLabel10;
    /**
     * Password handed as a char array to the certifier when signing.
     */
    private JPasswordField personSignField;
    private JButton personSignButton;
    private JPanel jPanel14;
    private JLabel jLabel11;
    /**
     * Target file for PKIUtils.saveCertificate(); it can be typed or picked with a save dialog.
     */
    private JTextField personCertField;
    private JButton personCertButton;
    private JLabel jLabel35;
    /**
     * Shows the serial number after a successful signature.
     */
    private JTextField personSerialField;
    private JButton personSaveButton;
    private JPanel jPanel16;

    private JButton personMainButton;

    /* Panel Rollenzertifikat */
    private JPanel jPanel4;

    private JPanel jPanel17;
    private JPanel jPanel18;
    /**
     * Database, file and key store selectors of the role card, grouped in roleGroup.
     */
    private JRadioButton roleDatabaseSelector;
    private JRadioButton roleFileSelector;
    private JRadioButton roleStoreSelector;
    private JPanel roleLoadPanel;
    private JPanel jPanel25;
    private JLabel jLabel31;
    /**
     * Serial number input shown on the role "db" card.
     */
    private JTextField roleSerialField;
    private JPanel jPanel26;
    private JPanel jPanel20;
    private JLabel jLabel21;
    private JTextField roleFileField;
    private JButton roleFileButton;
    private JPanel jPanel21;

    private JPanel jPanel22;
    private JLabel jLabel22;
    private JTextField roleStoreField;
    private JButton roleStoreButton;
    private JLabel jLabel23;
    private JComboBox roleAliasBox;
    private JButton roleAliasButton;

    private JButton roleLoadButton;

    private JPanel jPanel23;
    private JPanel jPanel24;
    private JLabel jLabel24;
    private JTextField roleInfoCNField;
    private JLabel jLabel25;
    private JTextField roleInfoOUField;
    private JLabel jLabel26;
    private JTextField roleInfoOField;
    private JLabel jLabel27;
    private JTextField roleInfoHashField;
    private JLabel jLabel28;
    private JTextField roleInfoLField;
    private JLabel jLabel29;
    private JTextField roleInfoSTField;
    private JLabel jLabel30;
    private JTextField roleInfoCField;
    private JButton roleInfoButton;

    private JPanel jPanel27;
    private JLabel jLabel32;
    private JPasswordField roleSignField;
    private JLabel jLabel34;
    /**
     * Role value typed in masked form next to the password.
     */
    private JPasswordField roleRoleField;
    private JButton roleSignButton;

    private JPanel jPanel28;
    private JLabel jLabel33;
    private JTextField roleCertField;
    private JButton roleCertButton;
    private JButton roleSaveButton;
    private JPanel jPanel29;

    private JButton roleMainButton;

    /* Panel Pseudonymzertifikat */
    private JPanel jPanel5;

    private JPanel jPanel30;
    private JPanel jPanel31;
    private JRadioButton pseudonymDatabaseSelector;
    private JRadioButton pseudonymFileSelector;
    private JRadioButton pseudonymStoreSelector;
    private JPanel pseudonymLoadPanel;
    private JPanel jPanel33;
    private JLabel jLabel36;
    /**
     * Serial number input shown on the pseudonym "db" card.
     */
    private JTextField pseudonymSerialField;
    private JPanel jPanel34;
    private JPanel jPanel35;
    private JLabel jLabel37;
    private JTextField pseudonymFileField;
    private JButton pseudonymFileButton;
    private JPanel jPanel36;

    private JPanel jPanel37;
    private JLabel jLabel38;
    private JTextField pseudonymStoreField;
    private JButton pseudonymStoreButton;
    private JLabel jLabel39;
    private JComboBox pseudonymAliasBox;
    private JButton pseudonymAliasButton;

    private JButton pseudonymLoadButton;
    private JPanel jPanel38;
    private JPanel jPanel39;
    private JLabel jLabel40;
    private JTextField pseudonymInfoCNField;
    private JLabel jLabel41;
    private JTextField pseudonymInfoOUField;
    private JLabel jLabel42;
    private JTextField pseudonymInfoOField;
    private JLabel jLabel43;
    private JTextField pseudonymInfoHashField;
    private JLabel jLabel44;
    private JTextField pseudonymInfoLField;
    private JLabel jLabel45;
    private JTextField pseudonymInfoSTField;
    private JLabel jLabel46;
    private JTextField pseudonymInfoCField;
    private JButton pseudonymInfoButton;

    private JPanel jPanel40;
    private JLabel jLabel47;
    private JPasswordField pseudonymSignField;
    private JButton pseudonymSignButton;

    private JPanel jPanel41;
    private JLabel jLabel48;
    private JTextField pseudonymCertField;
    private JButton pseudonymCertButton;
    private JButton pseudonymSaveButton;
    private JPanel jPanel42;

    private JButton pseudonymMainButton;

    /**
     * Wide sizing label held as a top-level card.
     */
    private JLabel jLabel1;

    /**
     * Dispatches on event source with independent if blocks; since each source is a distinct
     * component, one event matches at most one block. The person wizard blocks guard each step
     * with the model field the previous step sets: load sets identity, confirm sets info, sign
     * sets certificate, save reads certificate.
     */
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        // Menübefehle
        if (source == settingsItem) {
            // Lazy creation on first use; later clicks call start() on the same dialog instance
            // with the same settings object.
            if (settingsDialog == null)  {
                settingsDialog = new PKISettingsDialog(settings);
            }
            settingsDialog.start();
        }

        // Hauptpanel
        if (source == mainPersonButton) {
            ((CardLayout) getLayout()).show(this, "person");
        }
        if (source == mainRoleButton) {
            ((CardLayout) getLayout()).show(this, "role");
        }
        if (source == mainPseudonymButton) {
            ((CardLayout) getLayout()).show(this, "pseudonym");
        }
        // The main menu exit button, the Options Exit item and closing the frame all end in
        // Main.stop().
        if (source == mainExitButton || source == stopPKIItem) {
            Main.stop();
        }

        // Personenzertifikat Panel

        // Zurück zu Menü
        if (source == personMainButton) {
            ((CardLayout) getLayout()).show(this, "main");
        }
        if (source == roleMainButton) {
            ((CardLayout) getLayout()).show(this, "main");
        }
        if (source == pseudonymMainButton) {
            ((CardLayout) getLayout()).show(this, "main");
        }

        // Lade ID aus File oder KeyStore
        if (source == personLoadButton) {
            // A fresh model is created before anything is checked, so even a failed load clears a
            // previously confirmed subject and certificate; after that, saving reports that no
            // certificate exists.
            personModel = new PKIModel();
            if (personFileSelector.isSelected()) {
                String filename = personFileField.getText();
                // Only an empty name is rejected here; any other text goes to the utility, and a
                // blank path like " " passes this test.
                if (filename.length() > 0) {
                    // If the utility yields null, identity stays null and the block below leaves
                    // the subject fields untouched.
                    personModel.identity = PKIUtils.getFileCertificate(filename);
                } else {
                    JOptionPane.showMessageDialog(this, new String[] {"Sie haben keinen Dateinamen angegeben.", "Laden nicht möglich."}, "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }
            // Key store loading needs a file name and an alias; the combo box has no selected item
            // until "Erneuern" has filled it.
            if (personStoreSelector.isSelected()) {
                String filename = personStoreField.getText();
                String alias = (String) personAliasBox.getSelectedItem();
                if (filename.length() > 0) {
                    if (alias != null) {
                        personModel.identity = PKIUtils.getStoreCertificate(filename, alias);
                    } else {
                        // Without a title or message type the dialog uses JOptionPane's defaults,
                        // an information message; an array message is shown one string per line.
                        JOptionPane.showMessageDialog(this, new String[] {"Sie haben kein Alias ausgewählt.", "Bitte drücken sie Erneuern und wählen eines aus."});
                    }
                } else {
                    JOptionPane.showMessageDialog(this, new String[] {"Sie haben keinen Dateinamen angegeben.", "Laden nicht möglich."}, "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }
            // Subject fields are updated only for a loaded certificate; on failure they keep the
            // text of the previous load.
            if (personModel.identity != null) {
                // splitSubject() returns the subject attributes keyed by short names; a key
                // missing from the table gives null, and setText(null) empties the field.
                Hashtable h = PKIUtils.splitSubject(personModel.identity);
                personInfoCNField.setText((String) h.get("CN"));
                personInfoOUField.setText((String) h.get("OU"));
                personInfoOField.setText((String) h.get("O"));
                personInfoLField.setText((String) h.get("L"));
                personInfoSTField.setText((String) h.get("ST"));
                personInfoCField.setText((String) h.get("C"));
                // The fingerprint comes from the whole certificate, not from the editable fields,
                // so editing the subject does not change it.
                personInfoHashField.setText(PKIUtils.getFingerprint(personModel.identity));
            }
        }

        // Datei auswählen
        if (source == personFileButton) {
            // Person source file and key store use an open dialog; the certificate target uses a
            // save dialog.
            chooseFile(personFileField, false);
        }
        if (source == personStoreButton) {
            chooseFile(personStoreField, false);
        }
        if (source == personCertButton) {
            chooseFile(personCertField, true);
        }

        // Lade aus Alias-List neu
        if (source == personAliasButton) {
            // The refresh reads the store path currently in the field, so typing a new path needs
            // another refresh before loading.
            String filename = personStoreField.getText();
            if (filename.length() > 0) {
                // Aliases are fetched before the box is cleared; an empty result still empties the
                // box and then reports that nothing was found.
                String[] aliase = PKIUtils.getAliasFromStore(filename);
                // Removes the first item repeatedly until the box is empty, so no alias from an
                // earlier store remains.
                while (personAliasBox.getItemCount() > 0) {
                    personAliasBox.removeItem(personAliasBox.getItemAt(0));
                }
                // A store returning two aliases leaves the box with both in returned order; the
                // default combo box model selects the first item added, so that alias is used
                // unless the user picks the other.
                if (aliase.length > 0) {
                    for (int i = 0; i < aliase.length; i++) {
                        personAliasBox.addItem(aliase[i]);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, new String[] {"Es wurden keine Aliase gefunden.", "Prüfen Sie bitte die Richtigkeit des Dateinamens."});
                }
            } else {
                JOptionPane.showMessageDialog(this, new String[] {"Sie haben keinen Dateinamen angegeben.", "Laden nicht möglich."}, "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }

        // Info überprüft
        if (source == personInfoButton) {
            // info is only set when identity exists, and a load replaces the whole model, so a
            // non-null info always comes with a non-null identity in the same model.
            if (personModel.identity != null) {
                personModel.info = new Properties();
                personModel.info.setProperty("CN", personInfoCNField.getText());
                personModel.info.setProperty("C", personInfoCField.getText());
                personModel.info.setProperty("OU", personInfoOUField.getText());
                personModel.info.setProperty("O", personInfoOField.getText());
                personModel.info.setProperty("ST", personInfoSTField.getText());
                personModel.info.setProperty("L", personInfoLField.getText());
            } else {
                JOptionPane.showMessageDialog(this, new String[] {"Sie haben noch kein Zertifikat geladen.", "Überprüfung nicht möglich."});
            }
        }

        // Zertifikat erzeugen
        if (source == personSignButton) {
            // Signing is gated on info alone, which by the rule above also guarantees an identity
            // whose public key can be read.
            if (personModel.info != null) {
                // The certifier receives the loaded public key, the confirmed subject and the
                // password characters; a null result is taken as failure.
                personModel.certificate = certifier.createPersonCertificate(personModel.identity.getPublicKey(), personModel.info, personSignField.getPassword());
                // Hier muss eine Eintragung in die DB erfolgen ???
                if (personModel.certificate == null) {
                    JOptionPane.showMessageDialog(this, new String[] {"Es wurde kein Zertifikat erzeugt.", "Haben sie das korrekte Passwort angegeben?"}, "Fehler", JOptionPane.ERROR_MESSAGE);
                    // Puts the cursor back into the password field so a corrected password can be
                    // entered at once.
                    personSignField.requestFocus();
                } else {
                    // getSerialNumber() is a BigInteger; toString() gives its decimal form, e.g.
                    // 4660 rather than 0x1234.
                    personSerialField.setText(personModel.certificate.getSerialNumber().toString());
                }
            } else {
                JOptionPane.showMessageDialog(this, new String[] {"Sie haben die Korrektheit der Daten noch nicht bestätigt.", "Signieren nicht möglich."});
                // Moves focus to the confirm button, the step that has to be done first.
                personInfoButton.requestFocus();
            }
        }

        // Zertifikat Abspeichern
        if (source == personSaveButton) {
            // The certificate is checked before the filename, so with neither present the user is
            // told about the missing certificate first.
            String filename = personCertField.getText();
            if (personModel.certificate != null) {
                if (filename.length() > 0) {
                    // The return of saveCertificate() is not read here and no success dialog
                    // follows; the same certificate can be saved again under other names.
                    PKIUtils.saveCertificate(filename, personModel.certificate);
                    // Hier muss eine Eintragung in die DB erfolgen ???
                } else {
                    JOptionPane.showMessageDialog(this, new String[] {"Sie haben noch keinen Dateinamen angegeben.", "Speichern nicht möglich."});
                }
            } else {
                JOptionPane.showMessageDialog(this, new String[] {"Sie haben noch kein gültiges Zertifikat erzeugt.", "Speichern nicht möglich."});
            }
        }

    }


    /**
     * Opens a file chooser; the chosen file's path replaces the field's text, cancel leaves it as
     * it is.
     */
    private void chooseFile(JTextField field, boolean save) {
        // A new chooser per call starts in JFileChooser's default directory each time rather than
        // the last one used.
        JFileChooser chooser = new JFileChooser();
        // APPROVE_OPTION is returned only when the user confirms a file; cancel or closing the
        // dialog returns another value and the field is kept.
        int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        if (answer == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * A click on a grouped radio button fires events for both the deselected and the selected
     * button; each branch checks isSelected() rather than the event state, so every event shows
     * the card of the button selected at that moment.
     */
    public void itemStateChanged(ItemEvent e) {

        Object source = e.getSource();

        // The role group allows at most one selected button, so at most one of the three show()
        // calls runs; the names "jks", "file" and "db" must match those used in initComponents().
        if (source == roleStoreSelector || source == roleFileSelector || source == roleDatabaseSelector) {
            if (roleStoreSelector.isSelected()) {
                ((CardLayout) roleLoadPanel.getLayout()).show(roleLoadPanel, "jks");
            }
            if (roleFileSelector.isSelected()) {
                ((CardLayout) roleLoadPanel.getLayout()).show(roleLoadPanel, "file");
            }
            if (roleDatabaseSelector.isSelected()) {
                ((CardLayout) roleLoadPanel.getLayout()).show(roleLoadPanel, "db");
            }
        }

        // Same switching for the pseudonym source panel, with the same three card names.
        if (source == pseudonymStoreSelector || source == pseudonymFileSelector || source == pseudonymDatabaseSelector) {
            if (pseudonymStoreSelector.isSelected()) {
                ((CardLayout) pseudonymLoadPanel.getLayout()).show(pseudonymLoadPanel, "jks");
            }
            if (pseudonymFileSelector.isSelected()) {
                ((CardLayout) pseudonymLoadPanel.getLayout()).show(pseudonymLoadPanel, "file");
            }
            if (pseudonymDatabaseSelector.isSelected()) {
                ((CardLayout) pseudonymLoadPanel.getLayout()).show(pseudonymLoadPanel, "db");
            }
        }

        // The person wizard has only the file and key store sources, so there is no "db" card to
        // show.
        if (source == personStoreSelector || source == personFileSelector) {
            if (personStoreSelector.isSelected()) {
                ((CardLayout) personLoadPanel.getLayout()).show(personLoadPanel, "jks");
            }
            if (personFileSelector.isSelected()) {
                ((CardLayout) personLoadPanel.getLayout()).show(personLoadPanel, "file");
            }
        }

    }


    /**
     * Frame listener installed by start(); closing the window ends the program through
     * Main.stop(), like the Exit menu item.
     */
    static class myWindowAdapter extends WindowAdapter {
        private final PKIPanel panel;

        myWindowAdapter(PKIPanel panel) {
            this.panel = panel;
        }

        /**
         * Main.stop() is called without asking for confirmation.
         */
        public void windowClosing(WindowEvent e) {
            Main.stop();
        }
    }

    /**
     * One person wizard run: identity is set by the load step, info by the confirm step and
     * certificate by the sign step, and the panel replaces the whole object on every load.
     */
    private static class PKIModel {
        public X509Certificate identity = null; // hier wird identity geladen
        public Properties info = null;          // hier werden die geänderten Informationen gespeichert
        /**
         * Set by the sign step, null when the certifier produced nothing; the save step writes it
         * and the serial field shows its number.
         */
        public X509Certificate certificate = null;
    }
}
