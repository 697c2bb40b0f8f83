/*
 * Builds a menu bar with a File menu and a Translate menu, each holding one item of the same name,
 * and offers a demo that shows the bar in a frame. The bar creates no handlers of its own; a
 * caller reacts to the items through addActionListener.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Each item is kept in a field so that addActionListener can reach it after construction.
 */
public class CaTIES_SpinQueryToLuceneTranslatorMenu extends JMenuBar {
    private static final long serialVersionUID = -4764275014423832385L;
    private JMenuItem fileMenuItem;
    private JMenuItem translateMenuItem;

    public CaTIES_SpinQueryToLuceneTranslatorMenu() {


        JMenu fileMenu = new JMenu("File");

        this.fileMenuItem = new JMenuItem("File");
        // Alt+F opens the item through its mnemonic and Ctrl+F fires it directly; the Translate
        // item uses T in the same way.
        this.fileMenuItem.setMnemonic(KeyEvent.VK_F);
        this.fileMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                ActionEvent.CTRL_MASK));

        fileMenu.add(fileMenuItem);
        this.add(fileMenu);

        JMenu translateMenu = new JMenu("Translate");

        this.translateMenuItem = new JMenuItem("Translate");
        this.translateMenuItem.setMnemonic(KeyEvent.VK_T);
        this.translateMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                ActionEvent.CTRL_MASK));

        translateMenu.add(translateMenuItem);
        this.add(translateMenu);
    }

    /**
     * One listener is registered on both items, so it must tell them apart, for example by their
     * action command, which defaults to the text "File" or "Translate".
     */
    public void addActionListener(ActionListener actionListener) {
	this.fileMenuItem.addActionListener(actionListener);
	this.translateMenuItem.addActionListener(actionListener);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Turns off bold fonts in the Metal look and feel before any component is created.
                UIManager.put("swing.boldMetal", Boolean.FALSE);
                createAndShowGUI();
            }
        });
    }

    /**
     * Create the GUI and show it. For thread safety, this method should
     * be invoked from the event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("CaTIES_SpinQueryToLuceneTranslatorMenu");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Create and set up the menu bar.
        CaTIES_SpinQueryToLuceneTranslatorMenu demo = new CaTIES_SpinQueryToLuceneTranslatorMenu();
        frame.setJMenuBar(demo);

        //Display the window.
        frame.pack();
        // This size replaces the one that pack computed.
        frame.setSize(new Dimension(1000, 800));
        // Passing null centers the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
