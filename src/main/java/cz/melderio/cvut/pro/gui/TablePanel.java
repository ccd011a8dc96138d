/*
 * Shows the project's reports as a table. The report box lists the folders in the results folder;
 * choosing one fills the file box with its .html files and preselects master.html, and choosing a
 * file has the report table resolver read it into a new table model. showReport refreshes the
 * report list and selects a given report, which sets off this chain of listeners.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.controller.SessionService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel showing the reports of the project: a report and one of its files are chosen, and the
 * table shows the file's header and rows.
 */
public class TablePanel extends JPanel {

	private JComboBox<File> reports = new JComboBox<File>();
	private JComboBox<File> files = new JComboBox<File>();
	private JTable table = new JTable();

	public TablePanel(TextResolver textResolver) {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), textResolver.getProperty("tablePanel.title")));
		reports.setRenderer(new FileListRenderer());
		files.setRenderer(new FileListRenderer());

		JPanel selectors = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectors.add(new JLabel(textResolver.getProperty("tablePanel.report")));
		selectors.add(reports);
		selectors.add(new JLabel(textResolver.getProperty("tablePanel.file")));
		selectors.add(files);
		add(selectors, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);

		// Selecting a file in the file box sets off its listener, so this listener only fills and
		// selects, and showFile does the reading.
		reports.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				File report = (File) reports.getSelectedItem();
				// No report gives an empty array, so sorting and the model never get null.
				File[] reportFiles = report == null ? new File[0] : report.listFiles((dir, name) -> name.endsWith(".html"));
				Arrays.sort(reportFiles);
				files.setModel(new DefaultComboBoxModel<File>(reportFiles));
				// Files are compared by path, and listFiles builds children from the same report
				// folder, so the master file is found in the list.
				files.setSelectedItem(report == null ? null : new File(report, "master.html"));
			}
		});
		files.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFile((File) files.getSelectedItem());
			}
		});
	}

	/**
	 * Lists the reports in the results folder of the project.
	 */
	public void initComboBoxes() {
		// Only directories are listed, each being one report.
		File[] folders = new File(SessionService.getInstance().getSessionRootFolder(), "results").listFiles(File::isDirectory);
		// Sorted by path, which within one folder is name order.
		Arrays.sort(folders);
		reports.setModel(new DefaultComboBoxModel<File>(folders));
		// Selecting nothing empties the file list, which clears the table.
		reports.setSelectedItem(null);
	}

	/**
	 * Lists the reports again and shows the master file of the given one.
	 */
	public void showReport(File report) {
		initComboBoxes();
		// The report is found by path, which matches because AnalyzeService builds it under the
		// same results folder.
		reports.setSelectedItem(report);
	}

	private void showFile(File file) {
		// Null comes from an empty file box and clears the table.
		if (file == null) {
			table.setModel(new DefaultTableModel());
			return;
		}
		// A new resolver for every file, and a new table model with its rows and header.
		ReportTableResolver resolver = new ReportTableResolver();
		resolver.setFileToResolve(file);
		resolver.resolve();
		table.setModel(new DefaultTableModel(resolver.getValues(), resolver.getHeader()));
	}
}
