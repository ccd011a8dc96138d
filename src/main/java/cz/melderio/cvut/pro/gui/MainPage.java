/*
 * Builds the content of the main window and keeps the robots and table panels so that other code,
 * such as the metric panels, can reach them through the getters.
 */
package cz.melderio.cvut.pro.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Content of the main window: the robots panel on the left, the report table on the right and
 * the console below it.
 */
public class MainPage extends JPanel {

	private RobotsPanel robotsPanel;
	private TablePanel tablePanel;

	public MainPage(TextResolver textResolver) {
		super(new BorderLayout());
		robotsPanel = new RobotsPanel(textResolver);
		tablePanel = new TablePanel(textResolver);
		// Nesting the table and console puts the console under the table only, while the robots
		// panel takes the full height on the left.
		JPanel reportsAndConsole = new JPanel(new BorderLayout());
		reportsAndConsole.add(tablePanel, BorderLayout.CENTER);
		reportsAndConsole.add(new ConsolePanel(textResolver), BorderLayout.SOUTH);
		add(robotsPanel, BorderLayout.WEST);
		add(reportsAndConsole, BorderLayout.CENTER);
	}

	public RobotsPanel getRobotsPanel() {
		return robotsPanel;
	}

	public TablePanel getTablePanel() {
		return tablePanel;
	}
}
