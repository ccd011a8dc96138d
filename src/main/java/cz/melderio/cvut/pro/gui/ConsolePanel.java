package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.interfaces.LoggingListener;
import cz.melderio.cvut.pro.logger.SystemLogger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel s konzolovym vypisem, registruje se do loggeru jako listener.
 * @see LoggingListener
 */
public class ConsolePanel extends JPanel implements LoggingListener {

	/**
	 * Textova oblast kam dochazi data loggeru.
	 */
	private JTextArea area;
	
	/**
	 * Scrollovaci panel
	 */
	private JScrollPane pane;
	
	/**
	 * Supplies the panel title in the current language.
	 */
	private TextResolver textResolver;

	/**
	 * Konstruktor, kazdy panel se registruje do loggeru a provede zakladni nastaveni layoutu.
	 */
	public ConsolePanel( TextResolver textResolver) {
		this.textResolver = textResolver;
		this.area = new JTextArea();
		this.area.setEditable(false);
		// Each instance registers itself with the shared logger on construction and receives every
		// logged message from then on.
		SystemLogger.addLoggingListener(this);
		this.setLayout();
	}

	/**
	 * Nastavi layout z textovou oblasti.
	 */
	private void setLayout() {
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), this.textResolver.getProperty("consolePanel.title")));
		this.pane = new JScrollPane(area);
		// The scroll pane is sized 800/900/1600 wide and 100/200/500 high as minimum, preferred
		// and maximum.
		GroupLayout layout = new GroupLayout(this);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);

		// horizontální skupina
		layout.setHorizontalGroup(layout.createSequentialGroup().addComponent(
				this.pane, 800, 900, 1600));

		// vertikální skupina
		layout.setVerticalGroup(layout.createSequentialGroup().addComponent(
				this.pane, 100, 200, 500));

		this.setLayout(layout);
	}
	
	@Override
	public void logInfoMessage(String message) {
		// The whole text is rebuilt on every message, and each entry begins with CRLF. After "a",
		// the area holds "\r\n(INFO) a", so the first line stays blank.
		this.area.setText(area.getText() + "\r\n(INFO) " + message);
		this.scrollDown();
	}

	@Override
	public void logWarnMessage(String message) {
		this.area.setText(area.getText() + "\r\n(WARN) " + message);
		this.scrollDown();
	}

	@Override
	public void logErrorMessage(String message) {
		this.area.setText(area.getText() + "\r\n(ERROR) " + message);
		this.scrollDown();
	}
	
	/**
	 * Scrolluje na konec stranky
	 */
	private void scrollDown() {
		JScrollBar bar = this.pane.getVerticalScrollBar();
		// Moving the bar to its maximum keeps the newest entry in view.
		bar.setValue(bar.getMaximum());
	}

}
