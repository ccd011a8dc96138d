/*
 * Checks UIService against the window: a robot added through it shows up last in the robots list,
 * and its error, warning and confirm dialogs show their titles and return the answer the dialog
 * receives.
 */
package cz.melderio.cvut.pro.controller;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static org.junit.Assert.assertEquals;

import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.gui.ApplicationFrame;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Dialogs and the robots list reached through the UI service.
 */
public class UIServiceTest {
	private UIService ui = UIService.getInstance();

	@Test
	public void robotAddedToListAndDialogsShown() throws Exception {
		newProject();
		ui.addRobotToList(1000L, "Anonymous", "http://example.org/");
		JList<?> robots = field(ApplicationFrame.getInstance().getMainPage().getRobotsPanel(), "robots");
		// The id is read from the private robotID field of the list model's last element.
		assertEquals(1000L, (long) (Long) field(robots.getModel().getElementAt(robots.getModel().getSize() - 1), "robotID"));

		// One answer for each of the three dialogs, in order; the confirm dialog gets NO_OPTION
		// and must return it.
		TestWindow.answer(JOptionPane.OK_OPTION, JOptionPane.OK_OPTION, JOptionPane.NO_OPTION);
		ui.showErrorMessageDialog("bad");
		ui.showWarnMessageDialog("careful");
		assertEquals(JOptionPane.NO_OPTION, ui.showConfirmDialog("sure?"));
		// Each entry is the dialog's title and message joined by a space.
		assertEquals(java.util.List.of("Error bad", "Warning careful", "Select an Option sure?"), TestWindow.shown);
	}
}
