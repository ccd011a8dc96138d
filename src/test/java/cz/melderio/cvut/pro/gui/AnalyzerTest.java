/*
 * Drives the Analyzer dialog through its private fields and its Analyse button. It checks the
 * report shown by the main window's table panel, the errors shown for bad input, and which metric
 * type each ribbon button opens. Metric numbers are the same as in MetricsTest: 4 is fragment and
 * 5 is regex.
 */
package cz.melderio.cvut.pro.gui;

import static cz.melderio.cvut.pro.TestWindow.field;
import static cz.melderio.cvut.pro.TestWindow.newProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.melderio.cvut.pro.TestWindow;
import cz.melderio.cvut.pro.controller.SessionService;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;
import org.pushingpixels.flamingo.api.common.JCommandButton;

/**
 * The metric dialogs and the report table panel.
 */
public class AnalyzerTest {

	@Test
	public void metricReportIsShownInTheTablePanel() throws Exception {
		File project = newProject();
		File page = new File(project, "pages/(SLASH)a.html.html");
		page.getParentFile().mkdir();
		CommonFunctions.writeContentIntoFile(page, "<p>frag frag</p>");
		// Type 4 is the fragment metric; the report is expected under results/pages_fragment, the
		// folder chosen at index 0.
		Analyzer analyzer = new Analyzer(4, ApplicationFrame.getInstance().getTextResolver());
		((JList<?>) field(analyzer, "foldersList")).setSelectedIndex(0);
		((JTextField) field(analyzer, "value")).setText("frag");
		TestWindow.button(analyzer, "Analyse").doClick();

		TablePanel tablePanel = ApplicationFrame.getInstance().getMainPage().getTablePanel();
		JTable table = field(tablePanel, "table");
		assertEquals(1, table.getRowCount());
		// The table first shows the master report, where the page with matches scores 1.0.
		assertEquals("1.0", table.getValueAt(0, 1));
		((JComboBox<?>) field(tablePanel, "files")).setSelectedItem(new File(project, "results/pages_fragment/(SLASH)a.html.html"));
		assertArrayEquals(new Object[] { "Result", "First position", "Last position" }, new Object[] { table.getColumnName(0), table.getColumnName(1), table.getColumnName(2) });
		// In "<p>frag frag</p>", frag first starts at 3, after "<p>", and last at 8, after the
		// space.
		assertArrayEquals(new Object[] { "frag", "3", "8" }, new Object[] { table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2) });

		// Reopening the old project after a new one must list its single report again and load it
		// into the table.
		newProject();
		SessionService.getInstance().openSession(project);
		JComboBox<?> reports = field(tablePanel, "reports");
		assertEquals(1, reports.getItemCount());
		reports.setSelectedIndex(0);
		assertEquals(1, table.getRowCount());
	}

	@Test
	public void missingFolderEmptyValueAndInvalidRegexShowErrorsAndWriteNoReport() throws Exception {
		File project = newProject();
		new File(project, "pages").mkdir();
		Analyzer analyzer = new Analyzer(5, ApplicationFrame.getInstance().getTextResolver());
		// No answers are queued, so every error message is closed with OK.
		TestWindow.answer();
		((JTextField) field(analyzer, "value")).setText("a+");
		// Three runs, each expected to show one error: no folder selected, then an empty value,
		// then "(a", which is not a valid regular expression.
		analyzer.runMetric();
		((JList<?>) field(analyzer, "foldersList")).setSelectedIndex(0);
		((JTextField) field(analyzer, "value")).setText("");
		analyzer.runMetric();
		((JTextField) field(analyzer, "value")).setText("(a");
		analyzer.runMetric();

		assertEquals(3, TestWindow.shown.size());
		assertTrue(TestWindow.shown.get(1).startsWith("Error Please choose a folder"));
		assertTrue(TestWindow.shown.get(2).startsWith("Error Invalid regular expression"));
		// No failed run may write anything into results.
		assertEquals(0, new File(project, "results").list().length);
	}

	@Test
	public void eachMetricButtonOpensItsMetric() throws Exception {
		newProject();
		String[] buttons = { "validity", "specificElement", "specificAttribute", "specificElementAttribute", "fragment", "regex" };
		for (int type = 0; type < buttons.length; type++) {
			TestWindow.answer();
			((JCommandButton) field(ApplicationFrame.getInstance(), buttons[type])).doActionClick();
			// The watcher keeps the message object of the opened dialog; its type field must equal
			// the button's place in the array, which is the metric number.
			assertEquals(type, (int) (Integer) field(TestWindow.messages.get(0), "type"));
		}
	}
}
