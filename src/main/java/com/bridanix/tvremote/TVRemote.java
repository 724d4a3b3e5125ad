/*
 * Builds a small Swing window that drives a TV tuner by running external commands. At startup a
 * settings resource supplies the command that starts TV viewing and a list of channel numbers
 * whose first entry is the default channel, and the tuner is set to that channel before the window
 * appears. Every control then updates the shared channel and previousChannel fields, shows the
 * current channel in the text field, and calls setChannel to run the tuning command.
 */
package com.bridanix.tvremote;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TVRemote {
	// Application constants
	private final static String APP_NAME = "Acme TV Remote";
	private final static String APP_VERSION = "1.0";
	private final static String APP_YEAR = "2007";
	private final static String APP_WEBSITE = "http://tvremote.example";
	private final static String APP_LOGO = "/resources/tvremote.gif";
	private final static String JAVA_VERSION = "Java SE 1.5.0_11";
	private final static String AUTHOR = "Jane Doe";
	private final static String AUTHOR_WEBSITE = "http://www.author.example";
	private final static String SETTINGS_FILENAME = "/settings.txt";
	
	// Variables & objects
	private JFrame frame;
	private JTextField txtChannel;
	private String tvCommand;
	private ArrayList<Integer> channels;
	/**
	 * channel is the number last sent to the tuner; previousChannel is what Go Back returns to,
	 * and each control saves channel into it before changing channel.
	 */
	private Integer channel, previousChannel;
	private Boolean isAlwaysOnTop;
	
	public TVRemote() {
		// Get /settings.txt
		getSettings();
		// getSettings must run first, because channels is null until it does; the first entry
		// becomes both the current and the previous channel.
		channel = channels.get(0);	// The default active channel.
		previousChannel = channels.get(0);
		
		// Tunes to the default channel before any window exists, so the tuner matches the number
		// the text field will show.
		setChannel();
		
		isAlwaysOnTop = new Boolean(false);
		
		// Window controls
		frame = new JFrame();
		frame.setTitle(APP_NAME);
		frame.setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
		
		frame.setJMenuBar(getMenuBar());
		
		frame.add(getTVButton());
		frame.add(getUpButton());
		frame.add(getSetChannelPanel());
		frame.add(getDownButton());
		frame.add(getGoBackButton());
		frame.add(getChannelsPanel());
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		
		frame.setVisible(true);
	}

	
	private void getSettings() {
		try {
			// Any failure here lands in the catch, which shows the dialog and exits with status 1:
			// a missing resource, an empty file, or a token that is not an integer.
			Scanner s = new Scanner(new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(SETTINGS_FILENAME))));
			
			// Read the TV command
			tvCommand = s.nextLine();
			
			// Read the channels
			channels = new ArrayList<Integer>();
			// Tokens after the first line are read as whitespace-separated integers; for example,
			// a second line of "2 4 7" gives channels [2, 4, 7].
			while (s.hasNext())
				channels.add(new Integer(s.nextInt()));
			
			if (s != null) s.close();
	
		} catch (Exception e) {
			JOptionPane.showMessageDialog (null, SETTINGS_FILENAME + " does not exist.\n", APP_NAME, JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}
	
	private void setChannel (){
		try {
			// exec returns without waiting for the command. An IOException is only printed, so the
			// window shows the new number even when the tuning command could not start.
			Runtime.getRuntime().exec("ivtv-tune --channel="+channel.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private JButton getTVButton () {
		JButton btnTV = new JButton ("Start TV");
		btnTV.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnTV.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				try {
					// Runtime.exec(String) splits the command on whitespace, so the settings line
					// runs as a program plus arguments and not through a shell.
					Runtime.getRuntime().exec(tvCommand);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		});
		
		return btnTV;

	}
	
	private JButton getUpButton () {
		JButton btnUp = new JButton ("Up");
		btnUp.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnUp.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				previousChannel = channel;
				// No upper limit is checked here, unlike Down.
				channel++;
				txtChannel.setText(channel.toString());
				setChannel ();
			}
		});
		return btnUp;
	}
	
	private JButton getDownButton () {
		JButton btnDown = new JButton ("Down");
		btnDown.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnDown.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// Down does nothing at channel 1, so this button never takes channel below 1.
				if (channel > 1) {
					previousChannel = channel;
					channel--;
					txtChannel.setText(channel.toString());
					setChannel ();
				}
			}
		});
		return btnDown;
	}
	
	private JPanel getSetChannelPanel () {
		JPanel panel = new JPanel();
		panel.setLayout (new GridLayout (1, 2));
		
		txtChannel = new JTextField(channels.get(0).toString());
		txtChannel.setFont( new Font("Verdana", Font.BOLD, 16));
		txtChannel.setHorizontalAlignment(JTextField.CENTER);
		panel.add(txtChannel);
		
		JButton setChannel = new JButton ("Set");
		setChannel.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// For non-numeric text the catch returns, but the finally block still runs: the
				// field is reset to the unchanged channel and the tuner is set again. Zero or
				// negative numbers also keep the old channel.
				previousChannel = channel;
				try {
					if (Integer.parseInt(txtChannel.getText()) > 0)
						channel = Integer.valueOf(txtChannel.getText());
				} catch (NumberFormatException nfe) {
					return;
				}
				finally {
					txtChannel.setText(channel.toString());
					setChannel();
				}
			}
		});
		panel.add(setChannel);
		
		return panel;
	}
	
	private JButton getGoBackButton() {
		JButton btnGoBack = new JButton ("Go Back");
		btnGoBack.setAlignmentX(Component.CENTER_ALIGNMENT);
		btnGoBack.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// Swapping rather than copying lets a second press undo the first: with channel 5
				// and previous 3, one press gives channel 3 with previous 5.
				Integer temp = channel;
				channel = previousChannel;
				previousChannel = temp;
				txtChannel.setText(channel.toString());
				setChannel();
			}
		});
		return btnGoBack;
	}
	
	private JPanel getChannelsPanel() {
		int col = 3;
		// Rows round up so that all entries fit three per row; for example, 7 channels give
		// ceil(7/3) = 3 rows.
		int rows = (int) Math.ceil((double)channels.size()/col);
		JPanel panel = new JPanel();
		panel.setLayout (new GridLayout (rows, col));
		// Starting at index 1 leaves the default channel without a button, so it can only be
		// reached by typing it.
		for (int i = 1; i < channels.size(); i++) {
			final JButton btnChannel = new JButton (channels.get(i).toString());
			btnChannel.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					previousChannel = channel;
					// The button's own label is parsed back into the channel, so the listener
					// needs no copy of the loop index.
					channel = Integer.valueOf(btnChannel.getText());
					txtChannel.setText(channel.toString());
					setChannel();
				}
			});
			panel.add(btnChannel);
		}
		return panel;
	}
	
	private JMenuBar getMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu ("File");
		JMenuItem exitMenuItem = new JMenuItem ("Exit");
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				System.exit(0);
			}
		});
		fileMenu.add(exitMenuItem);
		
		JMenu viewMenu = new JMenu ("View");
		JCheckBoxMenuItem onTopMenuItem = new JCheckBoxMenuItem("Always on top");
		onTopMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// The field starts false, like the unchecked menu item, so flipping it on each
				// action keeps the two in step.
				isAlwaysOnTop = !isAlwaysOnTop;
				frame.setAlwaysOnTop(isAlwaysOnTop);
			}
		});
		viewMenu.add(onTopMenuItem);
		
		JMenu helpMenu = new JMenu ("Help");
		JMenuItem aboutItem = new JMenuItem ("About");
		aboutItem.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				// The logo is loaded from the classpath each time the dialog opens.
				JOptionPane.showMessageDialog (null,
						APP_NAME + "\nVersion: " + APP_VERSION + "\n" + APP_YEAR + "\n" + JAVA_VERSION + "\n" + APP_WEBSITE
								+ "\n\nCreated by: " + AUTHOR + "\n" + AUTHOR_WEBSITE
								+ "\n\nThank you for using Acme TV Remote!",
						"About", JOptionPane.INFORMATION_MESSAGE, new ImageIcon (getClass().getResource(APP_LOGO)));
			}
		});

		helpMenu.add (aboutItem);
		
		menuBar.add(fileMenu);
		menuBar.add(viewMenu);
		menuBar.add(helpMenu);
		
		return menuBar;
	}
	
	public static void main (String[] args) {
		new TVRemote();
	}
}
