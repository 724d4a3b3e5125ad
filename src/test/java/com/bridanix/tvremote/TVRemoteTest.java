/*
 * Starts the remote's own main in this JVM and drives its Swing window by clicking buttons on the
 * event thread. After each click it reads the next new line of the shared log to see which command
 * was run, and it reads the text field to see which channel is shown. Each test begins with an
 * emptied log and a fresh window, so the first line read is the start-up tune. Components are
 * found by a depth-first walk of the container tree. The exit test runs this class's main in a
 * child JVM, so the end of the program shows up as a process exit with a status.
 */
package com.bridanix.tvremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the window that main opens, with the settings.txt it ships: "mplayer /dev/video0", channel 3, presets 2 5 7 9 11.
// The stand-ins in stubs/ write each command they are given to the log named by TVREMOTE_LOG.
public class TVRemoteTest {
	/**
	 * Read once when the class loads; if TVREMOTE_LOG is unset, Paths.get(null) throws and the
	 * class fails to initialize.
	 */
	private static final Path LOG = Paths.get(System.getenv("TVREMOTE_LOG"));
	private JFrame frame;
	private JTextField txtChannel;
	/**
	 * Count of log lines already consumed by nextLine; it only grows within a test, so each call
	 * returns the next unread line.
	 */
	private int linesRead;

	@Before
	public void start() throws Exception {
		// Truncates the log before the remote starts, so no lines from an earlier test come before
		// this test's start-up tune.
		Files.write(LOG, new byte[0]);
		frame = startRemote();
		// The first text field in depth-first order is taken to be the channel field.
		txtChannel = find(frame, JTextField.class).get(0);
		assertEquals("ivtv-tune --channel=3", nextLine());	// the default channel is tuned at start
	}

	@After
	public void close() {
		frame.dispose();
	}

	@Test
	public void startOpensTheWindowOnTheDefaultChannelWithAButtonForEachPreset() {
		assertEquals("Acme TV Remote", frame.getTitle());
		assertEquals("3", txtChannel.getText());
		List<String> buttons = new ArrayList<String>();
		for (JButton button : find(frame.getContentPane(), JButton.class))
			buttons.add(button.getText());
		// The order comes from the depth-first walk of the content pane, which puts the five
		// controls ahead of the preset buttons.
		assertEquals(Arrays.asList("Start TV", "Up", "Set", "Down", "Go Back", "2", "5", "7", "9", "11"), buttons);
	}

	@Test
	public void startTVRunsTheTVCommand() throws Exception {
		click(button(frame, "Start TV"));
		assertEquals("mplayer /dev/video0", nextLine());
	}

	@Test
	public void upAndDownTuneOneChannelAndDownStopsAtOne() throws Exception {
		assertTuned("Up", "4");
		assertTuned("Down", "3");
		type("1");
		assertTuned("Set", "1");
		click(button(frame, "Down"));
		assertEquals("1", txtChannel.getText());
		assertTuned("Up", "2");	// the next line of the log: Down tuned nothing
	}

	@Test
	public void setTunesATypedNumberAndKeepsTheChannelForOtherText() throws Exception {
		type("12");
		assertTuned("Set", "12");
		for (String text : new String[] {"abc", "0"}) {
			type(text);
			assertTuned("Set", "12");	// the channel it was on, tuned again and back in the field
		}
	}

	@Test
	public void goBackReturnsToThePreviousChannelAndBackAgain() throws Exception {
		assertTuned("Up", "4");
		assertTuned("Go Back", "3");
		assertTuned("Go Back", "4");
	}

	@Test
	public void presetButtonTunesItsChannel() throws Exception {
		assertTuned("7", "7");
	}

	@Test
	public void aboutShowsTheLogoNameAndVersion() throws Exception {
		// The click is queued with invokeLater rather than waited on, and the loop below polls for
		// a visible dialog titled About.
		SwingUtilities.invokeLater(menuItem(frame, "Help", "About")::doClick);
		JOptionPane about = null;
		// Up to 100 tries at 100 ms each, about ten seconds in all.
		for (int i = 0; i < 100 && about == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows())
				if (window.isVisible() && window instanceof JDialog && "About".equals(((JDialog) window).getTitle()))
					about = find(window, JOptionPane.class).get(0);
		}
		assertTrue("no About dialog", about != null);
		// The dialog is closed before the checks, so a failing check does not leave it open.
		SwingUtilities.getWindowAncestor(about).dispose();
		assertTrue(about.getIcon().getIconWidth() > 0);
		assertTrue(about.getMessage().toString().startsWith("Acme TV Remote\nVersion: 1.0\n"));
	}

	@Test
	public void alwaysOnTopTogglesTheWindowOnTop() throws Exception {
		AbstractButton onTop = menuItem(frame, "View", "Always on top");
		click(onTop);
		assertTrue(frame.isAlwaysOnTop());
		click(onTop);
		assertFalse(frame.isAlwaysOnTop());
	}

	@Test
	public void exitEndsTheProgramWithStatusZero() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), TVRemoteTest.class.getName());
		// The child's start-up tune goes to /dev/null and so cannot add lines to this test's log.
		builder.environment().put("TVREMOTE_LOG", "/dev/null");
		Process remote = builder.inheritIO().start();
		boolean ended = remote.waitFor(60, TimeUnit.SECONDS);
		// Kills the child if it is still running after 60 seconds; exitValue throws on a process
		// that has not ended.
		remote.destroyForcibly();
		assertTrue("File > Exit did not end the program", ended);
		assertEquals(0, remote.exitValue());
	}

	// The program of exitEndsTheProgramWithStatusZero: starts TVRemote, then clicks File > Exit.
	public static void main(String[] args) throws Exception {
		click(menuItem(startRemote(), "File", "Exit"));
	}

	private static JFrame startRemote() {
		TVRemote.main(new String[0]);
		// Windows disposed by earlier tests are no longer visible, so they are skipped.
		for (Frame frame : Frame.getFrames())
			if (frame.isVisible())
				return (JFrame) frame;
		throw new AssertionError("no window");
	}

	private void assertTuned(String buttonText, String channel) throws Exception {
		click(button(frame, buttonText));
		assertEquals("ivtv-tune --channel=" + channel, nextLine());
		assertEquals(channel, txtChannel.getText());
	}

	private void type(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> txtChannel.setText(text));
	}

	// The next line that the stand-ins wrote: Runtime.exec returns before they write it.
	private String nextLine() throws Exception {
		for (int i = 0; i < 100; i++) {
			// Rereads the whole file on each try and returns the line at index linesRead once it
			// exists; with two lines already read, it waits for a third.
			List<String> lines = Files.readAllLines(LOG);
			if (lines.size() > linesRead)
				return lines.get(linesRead++);
			Thread.sleep(100);
		}
		throw new AssertionError("nothing more in " + LOG);
	}

	private static void click(AbstractButton button) throws Exception {
		// invokeAndWait returns only after the click's listeners have run on the event thread, so
		// the field and log can be checked right after.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static AbstractButton menuItem(JFrame frame, String menu, String item) {
		// Menu items are children of the menu's popup, not of the JMenu itself, so the search goes
		// into getPopupMenu.
		return button(((JMenu) button(frame.getJMenuBar(), menu)).getPopupMenu(), item);
	}

	private static AbstractButton button(Container container, String text) {
		// Returns the first match in depth-first order.
		for (AbstractButton button : find(container, AbstractButton.class))
			if (button.getText().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	private static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Each child is checked before the walk goes into it, so a matching container is listed
		// ahead of its own descendants.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(find((Container) component, type));
		}
		return found;
	}
}
