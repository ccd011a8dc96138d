/*
 * A Swing panel where the user builds a list of page URLs and picks one subfolder of the session
 * root, then hands both to the crawler service. The download button records the chosen folder in
 * targetFolder before starting the crawl, and pageDownloaded later reads that field to write each
 * page's content into a .html file there. sessionFolder is the root for listing and creating
 * target folders. setSessionFolder points the panel at another root and rebuilds the folder list.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Class for downloading content of pages stored in frame of session.
 */

public class PageSetDownloader extends javax.swing.JPanel {
    
    private JList<String> pagesToDownloadList;
    
    /**
     * Holds File objects shown through FileListRenderer. Single selection is enforced, so a
     * download always goes to exactly one folder.
     */
    JList<File> targetFoldersList;
    
    private JButton addPageButton;
    
    private JButton deleteSelectedButton;
    
    private JButton createFolderButton;
    
    private JButton downloadButton;
    
    private JLabel pagesToDownloadLabel;
    
    private JLabel targetFoldersLabel;
    
    /**
     * Root whose subfolders are offered as targets and under which new folders are created. It is
     * read from the session service at construction and can be changed through setSessionFolder.
     */
    private File sessionFolder;
    
    /**
     * Folder chosen when the last download was started.
     */
    private File targetFolder;
    
    private TextResolver textResolver;
    
    /**
     * Constructor with text resolver for language setting.
     * 
     * @param textResolver 
     */
    public PageSetDownloader(TextResolver textResolver){
        super();
        
        this.textResolver = textResolver;
        
        // The session root is taken from the static session service, so that service must already
        // hold a root folder when this panel is built.
        this.sessionFolder = ApplicationFrame.sessionService.getSessionRootFolder();

        pagesToDownloadList = new JList<String>();
        targetFoldersList = new JList<File>();
        
        addPageButton = new JButton(textResolver.getProperty("urlSet.addSiteButton"));
        deleteSelectedButton = new JButton(textResolver.getProperty("urlSet.removeSiteButton"));
        downloadButton = new JButton(textResolver.getProperty("urlSet.downloadButton"));
        createFolderButton = new JButton(textResolver.getProperty("urlSet.createTargetFolderButton"));
        
        pagesToDownloadLabel = new JLabel(textResolver.getProperty("urlSet.sitesToDownloadLabel"));
        targetFoldersLabel = new JLabel(textResolver.getProperty("urlSet.targetFolderLabel"));
        
        pagesToDownloadLabel.setLabelFor(pagesToDownloadList);
        targetFoldersLabel.setLabelFor(targetFoldersList);
        
        pagesToDownloadList.setModel(new DefaultListModel<String>());
        targetFoldersList.setModel(new DefaultListModel<File>());
        
        targetFoldersList.setCellRenderer(new FileListRenderer());

        DefaultListModel model = (DefaultListModel) targetFoldersList.getModel();
        
        // listFiles returns null when the root is not a readable directory, and the loop below
        // does not guard against that.
        File[] files = sessionFolder.listFiles();
        
        // Every folder of the session root except "config" and "results" is offered as a target
        // folder.
        for(int i = 0; i < files.length; i++){
            File folder = files[i];
            if (!folder.isDirectory()) continue;
            if (folder.getName().equals("config")) continue;
            if (folder.getName().equals("results")) continue;
            model.addElement(folder);
        }
        
        // The download handler reads getSelectedValue, which returns only one folder, so single
        // selection matches what a download can use.
        targetFoldersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        setGroupLayout();
        
        addActionListeners();
    }
    
    /**
     * Called once per page. The target is the folder chosen when the download was started.
     * 
     * @return false when the page could not be written
     */
    public boolean pageDownloaded(String url, boolean downloaded, String content){
        File downloadedPage = new File(this.targetFolder.getAbsolutePath() + File.separator + CommonFunctions.getFileNameWithoutSlashes(url.replace("http://", "").replace("https://", "")) + ".html");
        
        try {
            // createNewFile returns false without throwing when the file already exists, and the
            // content is written either way. A second page that maps to the same name therefore
            // goes to the same file.
            downloadedPage.createNewFile();
            CommonFunctions.writeContentIntoFile(downloadedPage, content);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Write failures are reported to the caller as false instead of being rethrown.
            return false;
        }
    }
    
    private void setGroupLayout(){
        GroupLayout layout = new GroupLayout(this);
        
        JScrollPane pagesToDownloadPane = new JScrollPane(pagesToDownloadList);
        JScrollPane targetFoldersPane = new JScrollPane(targetFoldersList);
        
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // All components sit in one column. Only the two add and remove buttons share a row, and
        // the folder and download buttons are fixed at 140 pixels wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addComponent(pagesToDownloadLabel)
                .addComponent(pagesToDownloadPane)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(addPageButton)
                    .addComponent(deleteSelectedButton))
                .addComponent(targetFoldersLabel)
                .addComponent(targetFoldersPane)
                .addComponent(createFolderButton, 140, 140, 140)
                .addComponent(downloadButton, 140, 140, 140)
        );
        
        // Both lists get a fixed height of 120 pixels and every button 25 pixels, so the panel
        // does not stretch them vertically.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(pagesToDownloadLabel)
                .addComponent(pagesToDownloadPane, 120, 120, 120)
                .addGroup(layout.createParallelGroup()
                    .addComponent(addPageButton, 25, 25, 25)
                    .addComponent(deleteSelectedButton, 25, 25, 25))
                .addComponent(targetFoldersLabel)
                .addComponent(targetFoldersPane, 120, 120, 120)
                .addComponent(createFolderButton, 25, 25, 25)
                .addComponent(downloadButton, 25, 25, 25)
        );
        
        setLayout(layout);
    }
    
    private void addActionListeners(){
        addPageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String response = JOptionPane.showInputDialog(null, textResolver.getProperty("urlSet.addSite.label"), "http://www.");
         
                if(response == null || response.equals("")) return;
                
                DefaultListModel model = (DefaultListModel) pagesToDownloadList.getModel();
                
                model.addElement(response);
            }
        });
        
        createFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String response = JOptionPane.showInputDialog(null, textResolver.getProperty("urlSet.createTargetFolder.label"), "");
         
                if(response == null || response.equals("")) return;
                
                // The name is resolved directly under the session root, and mkdir creates only
                // that one level.
                File newFolder = new File(sessionFolder.getAbsolutePath() + File.separator + response);
                newFolder.mkdir();
                
                // The result of exists() decides, not that of mkdir(), so a name that already
                // exists is also selected, and listed once.
                if(newFolder.exists()){
                    DefaultListModel model = (DefaultListModel) targetFoldersList.getModel();
                    
                    // File.equals compares pathnames, so contains recognises a folder already
                    // listed under the same path.
                    if(!model.contains(newFolder)) model.addElement(newFolder);
                    
                    targetFoldersList.setSelectedValue(newFolder, true);
                }
            }
        });
        
        deleteSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultListModel model = (DefaultListModel) pagesToDownloadList.getModel();
                
                // Removing an element shifts the list's selection along with the model. The lowest
                // selected index is therefore removed repeatedly until nothing is selected. For
                // example, with rows 1 and 3 selected, row 1 goes first, the old row 3 becomes
                // selected row 2, and then it is removed.
                while(pagesToDownloadList.getSelectedIndices().length > 0)
                    model.remove(pagesToDownloadList.getSelectedIndex());
            }
        });
        
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File selectedFolder = targetFoldersList.getSelectedValue();
                
                // Without a selected folder the click does nothing.
                if(selectedFolder == null) return;
                
                // The URLs are copied out of the model into an array in list order. This array is
                // what the crawler receives.
                String[] pagesToDownload = new String[pagesToDownloadList.getModel().getSize()];
                
                for(int i = 0; i < pagesToDownload.length; i++){
                    pagesToDownload[i] = pagesToDownloadList.getModel().getElementAt(i);
                }
                
                // An empty URL list returns here, before targetFolder is touched, so an earlier
                // download keeps its folder.
                if(pagesToDownload == null || pagesToDownload.length <= 0) return;
                
                // targetFolder is assigned before the crawl starts so that pageDownloaded calls
                // triggered by it see this folder.
                targetFolder = selectedFolder;
                CrawlerService.getInstance().downloadPageSet(selectedFolder, pagesToDownload);
            }
        });
    }
    
    /**
     * Only directories other than "results" and "config" are listed. The list of the previous
     * folder is replaced even when the new one is empty.
     */
    public void setSessionFolder(File sessionFolder){
        this.sessionFolder = sessionFolder;
        
        // When listFiles returns null, sessionFolder is still changed but the old folder entries
        // stay in the list.
        File[] subFolders = this.sessionFolder.listFiles();
        
        if(subFolders != null){
            // A fresh model is installed instead of clearing the old one, which also drops any
            // current folder selection.
            targetFoldersList.setModel(new DefaultListModel<File>());
    
            DefaultListModel model = (DefaultListModel) targetFoldersList.getModel();

            for(int i = 0; i < subFolders.length; i++){
                File subFolder = subFolders[i];

                if(subFolder.isDirectory() && !subFolder.getName().equals("results") && !subFolder.getName().equals("config")){
                    model.addElement(subFolder);
                }
            }
        }
    }
}
