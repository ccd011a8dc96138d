/*
 * Calls RobotCreator.createRobotFromUI on a new project, with dialog answers queued beforehand
 * through TestWindow.answer and the shown message texts read back from TestWindow.shown. It covers
 * three cases: an anonymous robot that gets a host folder and a READY list entry, form checks that
 * refuse creation, and a signed robot saved as an XML config that is read back into a new creator
 * and by ConfigFileParser.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static cz.melderio.cvut.pro.TestWindow.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.CrawlerEvents;
import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.controller.UIService;
import cz.melderio.cvut.pro.parser.ConfigFileParser;

import java.io.File;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Creating robots in the robot creator dialog.
 */
public class RobotCreatorTest {

	@Test
	public void anonymousRobotAppearsReadyAndGetsItsHostFolder() throws Exception {
		File project = newProject();
		RobotCreator creator = new RobotCreator(ApplicationFrame.getInstance().getTextResolver());
		((JRadioButton) field(creator, "anonymous")).setSelected(true);
		text(creator, "startURL", site());

		assertTrue(creator.createRobotFromUI());
		// The host folder is named after the host alone, which for site() is localhost.
		assertTrue(new File(project, "localhost").isDirectory());
		JList<?> robots = field(ApplicationFrame.getInstance().getMainPage().getRobotsPanel(), "robots");
		// The new robot is the last entry of the robots list, and its robotID must be the id that
		// CrawlerEvents saw last.
		Object item = robots.getModel().getElementAt(robots.getModel().getSize() - 1);
		assertEquals(CrawlerEvents.lastRobot(), field(item, "robotID"));
		assertEquals("READY", field(item, "robotState").toString());

		// A second robot for the same domain shows the "Domain already exists" question; answering
		// No keeps the first robot, and createRobotFromUI returns false.
		TestWindow.answer(JOptionPane.NO_OPTION);
		text(creator, "startURL", site());
		assertFalse(creator.createRobotFromUI());
		assertTrue(TestWindow.shown.get(0).startsWith("Domain already exists"));
	}

	@Test
	public void emptyStartURLOrSignedFieldShowsFillFormAndCreatesNothing() throws Exception {
		newProject();
		RobotCreator creator = new RobotCreator(ApplicationFrame.getInstance().getTextResolver());
		int robots = CrawlerEvents.created.size();
		TestWindow.answer();
		// A start URL holding only the scheme counts as empty.
		text(creator, "startURL", "http://");
		assertFalse(creator.createRobotFromUI());

		text(creator, "startURL", site());
		// Anonymous is not selected here, so the robot is signed, and a user name alone leaves the
		// other signed fields empty.
		text(creator, "username", "alice");
		assertFalse(creator.createRobotFromUI());
		// The start URL left at its default counts as empty too.
		((JRadioButton) field(creator, "anonymous")).setSelected(true);
		text(creator, "startURL", "http://www.");
		assertFalse(creator.createRobotFromUI());
		assertEquals(robots, CrawlerEvents.created.size());
		// Each of the three refusals shows exactly one message, and the third one is the
		// fill-in-the-form text.
		assertEquals(3, TestWindow.shown.size());
		assertTrue(TestWindow.shown.get(2).startsWith("Please fill in the form."));
	}

	@Test
	public void signedRobotSettingsSavedAsConfigOpenTheCreatorFilled() throws Exception {
		File project = newProject();
		RobotCreator creator = new RobotCreator(ApplicationFrame.getInstance().getTextResolver());
		String[][] inputs = { { "startURL", site() + "login" }, { "username", "alice" }, { "password", "secret" }, { "formXPath", "//form" },
				{ "usernameInputXPath", "//input[1]" }, { "passwordInputXPath", "//input[2]" }, { "submitButtonXPath", "//input[3]" }, { "logoutLink", site() + "logout" } };
		for (String[] input : inputs) {
			text(creator, input[0], input[1]);
		}
		// Yes accepts saving the settings as a config, and robot.xml names the file, which lands
		// in the project's config folder.
		TestWindow.answer(JOptionPane.YES_OPTION, "robot.xml");
		assertTrue(creator.createRobotFromUI());
		File config = new File(project, "config/robot.xml");
		assertTrue(config.exists());

		TestWindow.answer();
		UIService.getInstance().openRobotCreatorUsingConfigFile(config);
		// Opening the config shows the filled creator as a dialog message, so the test takes it
		// from the recorded messages.
		RobotCreator filled = (RobotCreator) TestWindow.messages.get(0);
		for (String[] input : inputs) {
			assertEquals(input[1], ((JTextField) field(filled, input[0])).getText());
		}
		assertTrue(((JRadioButton) field(filled, "signed")).isSelected());

		// ConfigFileParser must read back the same password that was typed.
		ConfigFileParser parser = new ConfigFileParser();
		parser.loadConfigurationFile(config);
		assertEquals("secret", parser.getPassword());
	}

	private static void text(RobotCreator creator, String field, String text) throws Exception {
		((JTextField) field(creator, field)).setText(text);
	}
}
