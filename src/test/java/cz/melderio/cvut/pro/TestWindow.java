/*
 * Shared test setup: it creates the application window on the event thread, starts a new project
 * in a fresh temporary folder, starts the local HTTP site once, and reaches private fields and
 * nested components. A daemon thread started when the class loads polls every 50 ms for showing
 * option dialogs. It records each dialog's title and message and answers it with the next value
 * queued by answer, or with OK when the queue is empty. A test calls answer before the action that
 * opens dialogs and then reads shown and messages.
 */
package cz.melderio.cvut.pro;

import cz.melderio.cvut.pro.controller.SessionService;
import cz.melderio.cvut.pro.gui.ApplicationFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import stubs.SiteServer;

/**
 * Test helper: the one application window, a new project for each test, the stand-in site, and
 * a watcher that answers the option dialogs the program opens and keeps what they showed.
 */
public class TestWindow {
	/** Answer that picks the first item of the list shown in the dialog, then presses OK. */
	public static final Object SELECT_FIRST = new Object();
	/** Title and text of every dialog answered since the last call of answer. */
	public static final List<String> shown = new CopyOnWriteArrayList<String>();
	/** Message object of every dialog answered since the last call of answer. */
	public static final List<Object> messages = new CopyOnWriteArrayList<Object>();
	/**
	 * The watcher thread takes answers from the front; copy-on-write lists let the test thread and
	 * the watcher share them without locks.
	 */
	private static final List<Object> answers = new CopyOnWriteArrayList<Object>();
	private static HttpServer site;

	static {
		// The thread is a daemon, so its endless polling loop never keeps the JVM alive after the
		// tests end.
		Thread watcher = new Thread(TestWindow::answerDialogs);
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Sets the answers of the next dialogs, in order; a dialog beyond them gets OK. A String is
	 * typed into an input dialog.
	 */
	public static void answer(Object... values) {
		// Clearing shown and messages here makes their indexes count from this call, so the first
		// dialog after answer is entry 0.
		answers.clear();
		shown.clear();
		messages.clear();
		answers.addAll(List.of(values));
	}

	/**
	 * Opens the window if needed and creates a new project in an empty temporary folder.
	 */
	public static File newProject() throws Exception {
		SwingUtilities.invokeAndWait(ApplicationFrame::getInstance);
		// Touching CrawlerEvents loads it, and its static block registers the listener before this
		// test creates any robot.
		CrawlerEvents.created.size();
		File folder = Files.createTempDirectory("project").toFile();
		SessionService.getInstance().createNewSession(folder);
		return folder;
	}

	/**
	 * @return Start address of the stand-in site, started on the first call (user alice, password secret).
	 */
	public static String site() throws IOException {
		if (site == null) {
			// Port 0 lets the system pick a free port; the server is kept, and later calls read
			// the chosen port back from its address.
			site = SiteServer.start(0, "alice", "secret");
		}
		return "http://localhost:" + site.getAddress().getPort() + "/";
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Only fields declared by the object's own class are found, not inherited ones; an unknown
		// name throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	public static <T extends Component> T find(Container container, Class<T> type, int index) {
		List<T> found = new CopyOnWriteArrayList<T>();
		collect(container, type, found);
		// Matches are gathered depth-first in getComponents order; index 0 is the first match, and
		// an index past the last match gives null.
		return found.size() > index ? found.get(index) : null;
	}

	public static JButton button(Container container, String text) {
		List<JButton> found = new CopyOnWriteArrayList<JButton>();
		collect(container, JButton.class, found);
		// get throws NoSuchElementException when no button has exactly this text.
		return found.stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}

	private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			// A match that is itself a Container is searched as well, so its nested matches are
			// listed after it.
			if (component instanceof Container) {
				collect((Container) component, type, found);
			}
		}
	}

	/**
	 * Waits up to the given time for the condition.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is tested before the deadline, so a condition that is already true
			// passes even with millis 0; each retry waits 50 ms.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	private static void answerDialogs() {
		while (true) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window, JOptionPane.class, 0) : null;
				// The answered property marks the pane, so later polls do not answer it again
				// while it is still showing.
				if (pane != null && pane.getClientProperty("answered") == null) {
					pane.putClientProperty("answered", true);
					shown.add(((JDialog) window).getTitle() + " " + pane.getMessage());
					messages.add(pane.getMessage());
					// With the queue empty, the dialog is answered with OK_OPTION.
					Object answer = answers.isEmpty() ? Integer.valueOf(JOptionPane.OK_OPTION) : answers.remove(0);
					// The pane is changed on the event thread, where Swing state belongs.
					SwingUtilities.invokeLater(() -> respond(pane, answer));
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void respond(JOptionPane pane, Object answer) {
		// A String becomes the input value and is answered with OK; SELECT_FIRST selects index 0
		// of the first JList in the pane and answers OK; any other value, such as NO_OPTION, is
		// set as the pane's value unchanged.
		if (answer instanceof String) {
			pane.setInputValue(answer);
			answer = JOptionPane.OK_OPTION;
		} else if (answer == SELECT_FIRST) {
			find(pane, JList.class, 0).setSelectedIndex(0);
			answer = JOptionPane.OK_OPTION;
		}
		pane.setValue(answer);
	}
}
