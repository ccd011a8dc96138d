/*
 * Builds the input panel of one metric and runs it. The constructor lists the project's page
 * folders once and shows only the inputs the metric type needs; the button checks the inputs, has
 * AnalyzeService write the report and asks the table panel to show it. The type number is shared
 * with AnalyzeService, which uses it to pick the processor and the report folder name, so both
 * must agree on 0 to 5.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.controller.AnalyzeService;
import cz.melderio.cvut.pro.controller.UIService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Panel of one metric: the project's page folders, the values the metric looks for and a button
 * that writes its report and shows it in the table panel.
 */
public class Analyzer extends javax.swing.JPanel {

    /**
     * Label of the value input for each metric type; validity needs no value.
     */
    private static final String[] VALUE_LABELS = { null, "metric.element", "metric.attribute", "metric.element", "metric.fragment", "metric.regex" };

    /**
     * Index into VALUE_LABELS and into AnalyzeService's metric names, so it must be 0 to 5.
     */
    private int type;
    private TextResolver textResolver;
    /**
     * Holds folders of the open project; the renderer shows only their names.
     */
    private JList<File> foldersList = new JList<File>(new DefaultListModel<File>());
    private JTextField value = new JTextField();
    private JTextField attribute = new JTextField();

    /**
     * @param type Metric: 0 validity, 1 element, 2 attribute, 3 element with attribute, 4 fragment, 5 regex.
     * @param textResolver Texts in the current language.
     */
    public Analyzer(int type, TextResolver textResolver) {
        this.type = type;
        this.textResolver = textResolver;

        // The cast holds because the list was created with a DefaultListModel above.
        DefaultListModel<File> model = (DefaultListModel<File>) foldersList.getModel();
        // Needs an open project; the folders are listed only once, so folders created later appear
        // only in a newly built panel.
        for (File folder : ApplicationFrame.sessionService.getSessionRootFolder().listFiles()) {
            // Leaves out the project's own config and results folders, so the list offers only the
            // other folders, such as the per-host page folders.
            if (folder.isDirectory() && !folder.getName().equals("config") && !folder.getName().equals("results")) {
                model.addElement(folder);
            }
        }
        foldersList.setCellRenderer(new FileListRenderer());
        // Single selection, so runMetric reads exactly one folder.
        foldersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JButton runButton = new JButton(textResolver.getProperty("metric.runButton"));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runMetric();
            }
        });

        JLabel foldersLabel = new JLabel(textResolver.getProperty("metric.folder"));
        JScrollPane foldersPane = new JScrollPane(foldersList);
        // Type 0 gets an empty label instead of looking up the null entry of VALUE_LABELS.
        JLabel valueLabel = new JLabel(type == 0 ? "" : textResolver.getProperty(VALUE_LABELS[type]));
        JLabel attributeLabel = new JLabel(textResolver.getProperty("metric.attribute"));
        valueLabel.setVisible(type != 0);
        value.setVisible(type != 0);
        // Only type 3 asks for the attribute the element must carry.
        attributeLabel.setVisible(type == 3);
        attribute.setVisible(type == 3);

        // GroupLayout leaves out invisible components by default, so the hidden value and
        // attribute rows leave no gaps.
        GroupLayout layout = new GroupLayout(this);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // One column: every component is stacked, with fixed widths of 300 for the inputs.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(foldersLabel)
                .addComponent(foldersPane, 300, 300, 300)
                .addComponent(valueLabel)
                .addComponent(value, 300, 300, 300)
                .addComponent(attributeLabel)
                .addComponent(attribute, 300, 300, 300)
                .addComponent(runButton));
        // Fixed heights keep the folder list at 120 and each input at 20 pixels.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(foldersLabel)
                .addComponent(foldersPane, 120, 120, 120)
                .addComponent(valueLabel)
                .addComponent(value, 20, 20, 20)
                .addComponent(attributeLabel)
                .addComponent(attribute, 20, 20, 20)
                .addComponent(runButton, 25, 25, 25));
        setLayout(layout);
    }

    /**
     * Writes the report of the chosen folder and shows it. A missing folder or value, or an
     * invalid regular expression, only shows an error.
     */
    void runMetric() {
        File folder = foldersList.getSelectedValue();
        // Example: type 3 with element "a" and an empty attribute shows the fill-form error; type
        // 0 needs only a folder.
        if (folder == null || (type != 0 && value.getText().isEmpty()) || (type == 3 && attribute.getText().isEmpty())) {
            UIService.getInstance().showErrorMessageDialog(textResolver.getProperty("metric.fillForm"));
            return;
        }
        try {
            // The report is written first, and showReport then lists the results folder again, so
            // the new report is among the choices.
            File report = AnalyzeService.getInstance().analyze(type, folder, value.getText(), attribute.getText());
            ApplicationFrame.getInstance().getMainPage().getTablePanel().showReport(report);
        } catch (PatternSyntaxException ex) {
            UIService.getInstance().showErrorMessageDialog(textResolver.getProperty("metric.invalidRegex") + " " + ex.getDescription());
        }
    }
}
