/*
 * Gives the application one shared UIService, created lazily by getInstance, that routes dialogs
 * and robot-list updates through the main frame. setMainFrame must be called before
 * openRobotCreatorUsingConfigFile or addRobotToList, since both dereference the frame, while the
 * plain dialog methods only pass it as the parent window.
 */
package cz.melderio.cvut.pro.controller;

import cz.melderio.cvut.pro.gui.ApplicationFrame;
import cz.melderio.cvut.pro.gui.RobotCreator;
import cz.melderio.cvut.pro.parser.ConfigFileParser;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * UI service defines common UI actions like showing dialogs. Singleton (use getInstance())
 */
public class UIService {
	private ApplicationFrame mainFrame;
	private static UIService uiService;

	public static UIService getInstance() {
		if (UIService.uiService == null) {
			UIService.uiService = new UIService();
		}
		return UIService.uiService;
	}

	private UIService() {
	}

	public void setMainFrame(ApplicationFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	/**
	 * Opens the robot creator with its inputs filled from the configuration file.
	 */
	public void openRobotCreatorUsingConfigFile(File configFile) {
		ConfigFileParser parser = new ConfigFileParser();
		// The configuration is loaded before the creator is built so fillInputs sees the file's
		// values; the dialog is modal and returns once closed.
		parser.loadConfigurationFile(configFile);
		RobotCreator creator = new RobotCreator(mainFrame.getTextResolver());
		creator.fillInputs(parser);
		JOptionPane.showMessageDialog(mainFrame, creator, mainFrame.getTextResolver().getProperty("createRobot.title"), JOptionPane.PLAIN_MESSAGE);
	}

	public void showErrorMessageDialog(String message) {
		JOptionPane.showMessageDialog(mainFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public void showWarnMessageDialog(String message) {
		JOptionPane.showMessageDialog(mainFrame, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	public int showConfirmDialog(String message) {
		// Returns the JOptionPane option constant for the chosen button, such as YES_OPTION or
		// CANCEL_OPTION.
		return JOptionPane.showConfirmDialog(mainFrame, message);
	}

	public void addRobotToList(Long robotID, String type, String baseURL) {
		mainFrame.getMainPage().getRobotsPanel().addRobotToList(robotID, type, baseURL);
	}
}
