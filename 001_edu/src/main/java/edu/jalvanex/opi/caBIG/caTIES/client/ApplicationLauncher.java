/*
 * Starts the client and sets up what the installer, control panel and tools share with it, in an
 * order that matters: property files go into the System properties first, because log4j setup and
 * the look and feel read them, then the shared objects are registered, then a modal login loop
 * runs. The desktop is only built once that loop returns, and it returns only after a successful
 * login. The look-and-feel setup also registers an app-wide AWT listener that adjusts every popup
 * menu as it is added.
 */
package edu.jalvanex.opi.caBIG.caTIES.client;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.search.CaTIES_SearchEngine;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.DropShadowBorder;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.common.PasswordUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;
import edu.jalvanex.opi.caBIG.common.ProxyURLFactory;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

/**
 * The start of the client, and the setup that the other programs (installer, control panel,
 * tools) share with it.
 */
public class ApplicationLauncher {

	/**
	 * Starts the client: settings, logging and look, then the login against the node's data, the
	 * shared objects, and the desktop.
	 */
	public static void main(String[] args) {
		// Must run before doLog4JSetup, which reads caties.log4j.* from the System properties this
		// fills.
		loadDefaultPropertyFiles();
		doLog4JSetup();
		doUIManagerSetup();
		App.setAppObject("MiddleTier", CaTIES_MiddleTierImpl.getInstance());
		App.setAppObject("SearchEngine", new CaTIES_SearchEngine());
		// Blocks until a login succeeds; cancelling exits the process here, so no desktop is ever
		// built for an anonymous user.
		showLoginDialog();
		CaTIES_Desktop desktop = new CaTIES_Desktop();
		App.setAppObject("Desktop", desktop);
		desktop.setVisible(true);
	}

	/**
	 * Asks for a user name and password until they are right; cancelling ends the program.
	 */
	private static void showLoginDialog() {
		JTextField username = new JTextField(15);
		JPasswordField password = new JPasswordField(15);
		JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
		panel.add(new JLabel("Username"));
		panel.add(username);
		panel.add(new JLabel("Password"));
		panel.add(password);
		String title = ClientConfiguration.getApplicationName() + " Login";
		// The same panel is shown on every try, so the typed username stays and only the password
		// field is cleared after a failure.
		while (true) {
			int choice = JOptionPane.showConfirmDialog(null, panel, title, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);
			// Cancel and closing the dialog both count as not OK and end the program with status
			// 0.
			if (choice != JOptionPane.OK_OPTION)
				System.exit(0);
			if (logIn(username.getText(), new String(password.getPassword())))
				return;
			password.setText("");
			JOptionPane.showMessageDialog(null, "The username or password is not correct.", "Login Failed",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Makes the user the current one when the password is the user's; false otherwise.
	 */
	public static boolean logIn(String username, String password) {
		try {
			UserImpl user = CaTIES_MiddleTierImpl.getInstance().getUser(username);
			// An unknown user, a user without a key, and a wrong password all give the same false,
			// so the dialog shows one message for all three.
			if (user == null || user.getUserKey() == null
					|| !PasswordUtils.checkPassword(password, user.getUserKey().getPassword()))
				return false;
			ClientConfiguration.setCurrentUser(new CaTIES_UserImpl(user));
			return true;
		} catch (Exception e) {
			Logger.getLogger(ApplicationLauncher.class).error("Login failed", e);
			return false;
		}
	}

	/**
	 * Loads the default property files into the System properties.
	 */
	public static void loadDefaultPropertyFiles() {
		new CaTIES_PropertyLoader();
	}

	public static void doLog4JSetup(){
		try{
			String log4jConfigurationFileName = System.getProperty("caties.log4j.configuration.file");
			String log4jConfigurationURL = System.getProperty("caties.log4j.configuration.url");
			InputStream log4jStream;
			// When both properties are set, the URL is used and the file name is ignored.
			if (log4jConfigurationURL != null){
				System.out.println("Using Log4J Configuration URL:" + log4jConfigurationURL);
				URL log4jConfigurationFileUrl = ProxyURLFactory.createHttpUrl(log4jConfigurationURL);
                                 
				log4jStream = log4jConfigurationFileUrl.openStream();
			} else if (log4jConfigurationFileName == null){
				System.err.println("No Log4J filename or url found in environment variables or configuration file");
				return;
			} else {
				 System.out.println("Using Log4J Configuration File:" + log4jConfigurationFileName);
                                 // The name is looked up on the system class path, not the file
                                 // system; a missing resource gives null, handled below.
                                 log4jStream = ClassLoader.getSystemResourceAsStream(log4jConfigurationFileName);
			}
			if(log4jStream == null){
				System.err.println("Log4J configuration file or url does not exist.");
				return;
			} else {
				Properties properties = new Properties(); 
				try {
					properties.load(log4jStream);
				} finally {
					// Closed in finally so the stream is released even when the properties fail to
					// parse.
					log4jStream.close();
				}
				properties.list(System.out);
				LoggerRepository rootLoggerRepository = Logger.getRootLogger().getLoggerRepository();
				// Resetting first discards appenders and levels set earlier, so the new file
				// replaces the old configuration instead of adding to it.
				rootLoggerRepository.resetConfiguration();
				PropertyConfigurator propertyConfigurator = new PropertyConfigurator();
				propertyConfigurator.doConfigure(properties, rootLoggerRepository);
			}
		}catch(Exception x){
			// Any failure is printed and startup carries on with whatever logging was already
			// configured.
			x.printStackTrace();

		}
	}
    public static void doUIManagerSetup() {
        String DEFAULT_LAF = UIManager.getSystemLookAndFeelClassName();
        try {
            // A look and feel that cannot be set ends the program with status 1.
            UIManager.setLookAndFeel(DEFAULT_LAF);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // Setup borders the way we want 'em.
        final String KEY_EDITOR_CONTENT_BORDER = "TabbedContainer.editor.contentBorder";
        final String KEY_EDITOR_TABS_BORDER = "TabbedContainer.editor.tabsBorder";
        // The content border leaves out its top edge and the tabs border its bottom edge, so
        // neither draws the edge where the two meet.
        UIManager.put(KEY_EDITOR_CONTENT_BORDER,
                BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0x808080)));
        UIManager.put(KEY_EDITOR_TABS_BORDER,
                BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(0x808080)));

        UIManager.put("SplitPaneDivider.border",
                BorderFactory.createEmptyBorder());

        // BORDER-HOMOGENATOR.
        // Basically, should we decide to to change the look and feel, we can
        // specify compound borders that behave consistently with menu items
        // in the various UI.
        Border defaultBorder = UIManager.getBorder("PopupMenu.border");
        // The popup border captured just above is wrapped, not replaced, so the look and feel's
        // own border still shows inside the shadow.
        UIManager.put("PopupMenu.border",
                BorderFactory.createCompoundBorder(
                        new DropShadowBorder(Color.white, 0, false),
                        defaultBorder));


        // Glass-pane hack: popup menus added to a container get an opaque
        // menu on a transparent parent, so the drop shadow border shows.

        final AWTEventListener listener = new AWTEventListener() {
            public void eventDispatched(final AWTEvent e) {
                if (e.getID() == ContainerEvent.COMPONENT_ADDED) {
                    final Component c = ((ContainerEvent) e).getChild();
                    if (c instanceof JPopupMenu) {
                        final JPopupMenu menu = (JPopupMenu) c;
                        menu.setOpaque(true);
                        ((JComponent) menu.getParent()).setOpaque(false);
                        ((JComponent) menu.getComponent()).setOpaque(false);
                    }
                    // Only separators whose parent is a popup menu are made opaque; separators
                    // elsewhere keep their look.
                    if (c instanceof JSeparator && c.getParent() instanceof JPopupMenu) {
                        final JSeparator separator = (JSeparator) c;
                        separator.setOpaque(true);
                    }
                }
            }
        };
        // The listener is added on every call and sees every component added anywhere in the
        // application, so calling this method twice registers it twice.
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.CONTAINER_EVENT_MASK);

    }
}
