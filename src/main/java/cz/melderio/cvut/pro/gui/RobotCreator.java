/*
 * Builds a Swing form where the user enters a start URL, picks an anonymous or signed strategy
 * and, for signed robots, login data and XPath expressions, then registers a crawler robot from
 * them. The constructor runs initInputs, setLayout and clearInputs in that order. The create
 * button leads to createRobotFromUI, which validates the fields, asks CrawlerService for the host,
 * lets the user replace a domain that SessionService already stores, registers the robot and then
 * creates the domain root folder. A signed robot carries an IForm built from the XPath fields and
 * may first be saved to a config file through ConfigFileParser; fillInputs loads such values back
 * into the fields.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.controller.SessionService;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.parser.ConfigFileParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Crawler configuration frame. Provides text inputs and frame components for user to generate crawler configuration.
 */
public class RobotCreator extends javax.swing.JPanel implements ActionListener{
    
    private javax.swing.JTextField startURL;
    
    private javax.swing.JTextField username;
    
    private javax.swing.JTextField password;
    
    /**
     * Copied into the IForm as its logout link; verifyInputs never requires it, so an empty value
     * reaches the form as an empty string.
     */
    private javax.swing.JTextField logoutLink;
        
    /**
     * The four XPath fields are read only in the signed branch of createRobotFromUI, where each is
     * copied into the matching IForm setter.
     */
    private javax.swing.JTextField formXPath;
    
    private javax.swing.JTextField usernameInputXPath;
    
    private javax.swing.JTextField passwordInputXPath;
    
    private javax.swing.JTextField submitButtonXPath;
    
    /**
     * Kept mutually exclusive by a ButtonGroup; whether signed is selected decides both which
     * checks verifyInputs runs and which register method createRobotFromUI calls.
     */
    private javax.swing.JRadioButton anonymous;
    private javax.swing.JRadioButton signed;
    
    private javax.swing.JButton createButton;
    
    private TextResolver textResolver;
    
    /**
     * Constructor with text resolver for language settings.
     * 
     * @param textResolver 
     */
    public RobotCreator(TextResolver textResolver) {
        this.textResolver = textResolver;
        
        // The fields must exist before setLayout, because setLayout adds them to GroupLayout
        // groups and registers the strategy listener on the radio buttons.
        initInputs();

        setLayout();
        
        clearInputs();
    }
    
    private void initInputs(){
        startURL = new javax.swing.JTextField();
        password = new javax.swing.JTextField();
        
        logoutLink = new javax.swing.JTextField();
        
        passwordInputXPath = new javax.swing.JTextField();
        username = new javax.swing.JTextField();
        usernameInputXPath = new javax.swing.JTextField();
        formXPath = new javax.swing.JTextField();

        submitButtonXPath = new javax.swing.JTextField();
        
        anonymous = new javax.swing.JRadioButton();
        signed = new javax.swing.JRadioButton();
        
        anonymous.setText(textResolver.getProperty("createRobot.anonymous"));
        signed.setText(textResolver.getProperty("createRobot.signed"));
        
        // Signed is the default, so the login and XPath panels start out visible, matching the
        // listener's signed branch.
        signed.setSelected(true);

        // The group is a local variable; it stays reachable through the buttons it holds, and
        // selecting one button deselects the other.
        ButtonGroup strategiesGroup = new ButtonGroup();
        
        strategiesGroup.add(anonymous);
        strategiesGroup.add(signed);
        
        createButton = new javax.swing.JButton();
        
        createButton.setText(textResolver.getProperty("createRobot.createButton"));
        
        // Only the create button is registered with this panel, so actionPerformed always means
        // "create robot".
        createButton.addActionListener(this);
    }
    
    private void setLayout(){
        setMaximumSize(new Dimension(400, 900));
        setMaximumSize(new Dimension(400, 300));
        
        setMaximumSize(new Dimension(400, 900));
        
        JPanel basicSettingsPanel = new JPanel();
        JPanel signUpSettingsPanel = new JPanel();
        JPanel xPathPanel = new JPanel();
        
        javax.swing.JLabel startURLLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.startURL"));
        
        javax.swing.JLabel strategyLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.strategy"));
        
        GroupLayout basicLayout = new GroupLayout(basicSettingsPanel);
        
        basicLayout.setAutoCreateContainerGaps(true);
        basicLayout.setAutoCreateGaps(true);
        
        // Each row is a sequential group of fixed widths: 150 + 200 = 350 px for the URL row and
        // 90 + 120 + 120 = 330 px for the strategy row, placed in a parallel group so the rows
        // align on the left.
        basicLayout.setHorizontalGroup(
            basicLayout.createParallelGroup()
                .addGroup(basicLayout.createSequentialGroup()
                        .addComponent(startURLLabel, 150,150,150)
                        .addComponent(startURL, 200,200,200)
                )
                .addGroup(basicLayout.createSequentialGroup()
                        .addComponent(strategyLabel, 90,90,90)
                        .addComponent(anonymous, 120,120,120)
                        .addComponent(signed, 120,120,120)
                )                
        );
        
        // Two 20 px rows stacked top to bottom; in each row the label and its inputs share one
        // parallel group, so they stay on the same line.
        basicLayout.setVerticalGroup(
            basicLayout.createSequentialGroup()
                .addGroup(basicLayout.createParallelGroup()
                        .addComponent(startURLLabel, 20, 20, 20)
                        .addComponent(startURL, 20, 20, 20)
                )
                .addGroup(basicLayout.createParallelGroup()
                        .addComponent(strategyLabel, 20, 20, 20)
                        .addComponent(anonymous, 20, 20, 20)
                        .addComponent(signed, 20, 20, 20)
                )
        );
        
        basicSettingsPanel.setLayout(basicLayout);
        
        javax.swing.JLabel usernameLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.username"));
        
        javax.swing.JLabel passwordLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.password"));
        
        javax.swing.JLabel logoutLinkLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.logoutLink"));
        
        GroupLayout signUpLayout = new GroupLayout(signUpSettingsPanel);
        
        signUpLayout.setAutoCreateContainerGaps(true);
        signUpLayout.setAutoCreateGaps(true);
        
        // Each row pairs a 150 px label with a 200 px field, the same widths as the URL row above,
        // so the labels and fields of both panels form matching columns.
        signUpLayout.setHorizontalGroup(
            signUpLayout.createParallelGroup()
                .addGroup(signUpLayout.createSequentialGroup()
                        .addComponent(usernameLabel, 150,150,150)
                        .addComponent(username, 200,200,200))
                .addGroup(signUpLayout.createSequentialGroup()
                        .addComponent(passwordLabel, 150,150,150) 
                        .addComponent(password, 200,200,200))
                .addGroup(signUpLayout.createSequentialGroup()
                        .addComponent(logoutLinkLabel, 150,150,150) 
                        .addComponent(logoutLink, 200,200,200)) 
        );
        
        // Labels and fields are two parallel columns of 20 px rows; every row must keep the same
        // height or the label stops lining up with its field.
        signUpLayout.setVerticalGroup(
            signUpLayout.createParallelGroup()
                .addGroup(signUpLayout.createSequentialGroup()
                        .addComponent(usernameLabel, 20,20,20)
                        .addComponent(passwordLabel, 20,20,20)
                        .addComponent(logoutLinkLabel, 20,20,20)) 
                .addGroup(signUpLayout.createSequentialGroup()
                        .addComponent(username, 20,20,20)
                        .addComponent(password, 20,20,20) 
                        .addComponent(logoutLink, 20,20,20))
        );
        
        signUpSettingsPanel.setLayout(signUpLayout);
        
        javax.swing.JLabel formXPathLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.formXPath"));
        
        javax.swing.JLabel usernameXPathLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.usernameXPath"));
        
        javax.swing.JLabel passwordXPathLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.passwordXPath"));
        
        javax.swing.JLabel submitButtonXPathLabel = new javax.swing.JLabel(textResolver.getProperty("createRobot.submitButtonXPath"));
        
        GroupLayout xPathLayout = new GroupLayout(xPathPanel);
        
        xPathLayout.setAutoCreateContainerGaps(true);
        xPathLayout.setAutoCreateGaps(true);
        
        xPathLayout.setHorizontalGroup(
            xPathLayout.createParallelGroup()
                .addGroup(xPathLayout.createSequentialGroup()
                        .addComponent(formXPathLabel,150,150,150) 
                        .addComponent(formXPath, 200,200,200)
                )
                .addGroup(xPathLayout.createSequentialGroup()
                        .addComponent(usernameXPathLabel,150,150,150) 
                        .addComponent(usernameInputXPath, 200,200,200)
                )
                .addGroup(xPathLayout.createSequentialGroup()
                        .addComponent(passwordXPathLabel,150,150,150) 
                        .addComponent(passwordInputXPath, 200,200,200)
                )
                .addGroup(xPathLayout.createSequentialGroup()
                        .addComponent(submitButtonXPathLabel,150,150,150) 
                        .addComponent(submitButtonXPath, 200,200,200)
                )
        );
        
        // Same two-column scheme as the login panel: four 20 px rows, labels 150 px and fields 200
        // px wide.
        xPathLayout.setVerticalGroup(
            xPathLayout.createParallelGroup()
                .addGroup(xPathLayout.createSequentialGroup()
                        .addComponent(formXPathLabel, 20,20,20)
                        .addComponent(usernameXPathLabel, 20,20,20)
                        .addComponent(passwordXPathLabel, 20,20,20)
                        .addComponent(submitButtonXPathLabel, 20,20,20)
                )
                .addGroup(xPathLayout.createSequentialGroup()
                        .addComponent(formXPath, 20,20,20)
                        .addComponent(usernameInputXPath, 20,20,20)
                        .addComponent(passwordInputXPath, 20,20,20)
                        .addComponent(submitButtonXPath, 20,20,20)
                )
        );
        
        xPathPanel.setLayout(xPathLayout);
            
        
        GroupLayout layout = new GroupLayout(this);
        
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        
        // All three panels and the button share one left-aligned column, and each keeps its own
        // preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addComponent(basicSettingsPanel)
                .addComponent(signUpSettingsPanel)
                .addComponent(xPathPanel)
                .addComponent(createButton)
        );
        
        // The create button is fixed at 25 px high, while the panels use their preferred heights;
        // GroupLayout skips invisible components by default, so hiding the two panels closes up
        // their space.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(basicSettingsPanel)
                .addComponent(signUpSettingsPanel)
                .addComponent(xPathPanel)
                .addComponent(createButton, 25,25,25)
        );
        
        setLayout(layout);
        
        // One listener serves both radio buttons and branches on the event source.
        StrategySelectListener ssListener = new StrategySelectListener(signUpSettingsPanel, xPathPanel);
        
        anonymous.addActionListener(ssListener);
        signed.addActionListener(ssListener);
        
        basicSettingsPanel.setBorder(BorderFactory.createTitledBorder(
                                BorderFactory.createLineBorder(Color.gray),
                                textResolver.getProperty("createRobot.basicSettingsPanel")));
        
        signUpSettingsPanel.setBorder(BorderFactory.createTitledBorder(
                                BorderFactory.createLineBorder(Color.gray),
                                textResolver.getProperty("createRobot.loginPanel")));
        
        xPathPanel.setBorder(BorderFactory.createTitledBorder(
                                BorderFactory.createLineBorder(Color.gray),
                                textResolver.getProperty("createRobot.xpathPanel")));
    }
    
    /**
     * Shows or hides the login and XPath panels for the chosen strategy. setSize acts on the
     * enclosing RobotCreator and gives it 430 x 430 in both cases.
     */
    private class StrategySelectListener implements ActionListener{
        
        /**
         * The panels are locals of setLayout, so the listener keeps its own references to them in
         * order to toggle their visibility later.
         */
        JPanel signUpPanel;
        JPanel xPathPanel;
        
        StrategySelectListener(JPanel signUpPanel, JPanel xPathPanel){
            this.signUpPanel = signUpPanel;
            this.xPathPanel = xPathPanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {            
            // Any source other than the anonymous button, which in this class can only be the
            // signed button, takes the branch that shows both panels again.
            if(e.getSource().equals(anonymous)){
                signUpPanel.setVisible(false);
                xPathPanel.setVisible(false);
                
                setSize(430, 430);
            } else{
                signUpPanel.setVisible(true);
                xPathPanel.setVisible(true);
                
                setSize(430, 430);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The boolean from createRobotFromUI is ignored here; the user learns of a failure only
        // through the dialogs raised inside it.
        createRobotFromUI();
    }
    
    //fix start url to have www in domain name
    private String preprocessStartURL(String startURL){
        String preprocessedURL = startURL;
        
        try {
            URL url = new URL(startURL);
            
            preprocessedURL = url.getProtocol() + "://";

            String host = url.getHost();

            preprocessedURL += (host.startsWith("www.") ? host : "www." + host);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        
        return preprocessedURL;
    }
    
    /**
     * Asks whether an already stored domain may be replaced. Yes deletes its root folder and
     * returns true; No or closing the dialog returns false and keeps the folder.
     */
    public boolean deleteDomainOrNot(String domain){
        // The dialog is centred on this panel; any answer other than YES_OPTION, including closing
        // the window, keeps the stored domain.
        int response = JOptionPane.showConfirmDialog(this, textResolver.getProperty("createRobot.domainExists.label"), textResolver.getProperty("createRobot.domainExists.title"), JOptionPane.YES_NO_OPTION);
        
        if(response == JOptionPane.YES_OPTION){
            // The old root folder is deleted right away, before createRobotFromUI registers the
            // new robot and creates a fresh folder for the same host.
            SessionService.getInstance().deleteDomainRootFolder(domain);
            return true;
        }
        
        return false;
    }
    
    /**
     * Steps: validate, resolve the host, handle an existing domain, register the robot, clear
     * inputs, create the domain folder. Returns false on invalid input or a declined replace.
     */
    public boolean createRobotFromUI(){
        // verifyInputs shows its own error dialog, so returning here needs no further message.
        if(verifyInputs() == false) return false;
        
        String url = startURL.getText();
        
        // The same host string serves as the key for the existence check, the optional deletion
        // and the final folder creation, so all three act on one domain folder.
        String host = CrawlerService.getInstance().getHostName(url);
        
        // If the domain is new, no dialog appears and creation continues directly.
        if(SessionService.getInstance().verifyDomainAlreadyExistsInStorage(host)){
            if(!deleteDomainOrNot(host))
                return false;
        }
        
        if(signed.isSelected()){
            String usernameStr = username.getText();
            String passwordStr = password.getText();
            String logoutLinkStr = logoutLink.getText();

            // The form collects the four XPaths and the logout link, while the username and
            // password are passed to registration and saveConfig as separate arguments.
            IForm form = CrawlerService.getInstance().getNewForm();
            form.setFormXPath(formXPath.getText());
            form.setUsernameInputXPath(usernameInputXPath.getText());
            form.setPasswordInputXPath(passwordInputXPath.getText());
            form.setSubmitXPath(submitButtonXPath.getText());
            form.setLogoutLink(logoutLinkStr);
            
            // Saving a config is optional and happens before registration; declining still
            // registers the robot.
            int response = JOptionPane.showConfirmDialog(null, textResolver.getProperty("createRobot.saveConfig.label"), textResolver.getProperty("createRobot.saveConfig.title"), JOptionPane.YES_NO_OPTION);
        
            if(response == JOptionPane.YES_OPTION){
                // The config receives the start URL exactly as typed, not the derived host.
                saveConfig(usernameStr, passwordStr, url, form);
            }
            
            CrawlerService.getInstance().registerSignedRobot(url, usernameStr, passwordStr, form);
        } else {
            // An anonymous robot is registered from the URL alone; whatever remains in the hidden
            // login and XPath fields is ignored and then cleared.
            CrawlerService.getInstance().registerAnonymousRobot(url);
        }
        
        // Every value has already been read into locals or the form above, so clearing the fields
        // cannot change what was registered.
        clearInputs();
        
        // The folder is created only after registration, so the existence check above sees the
        // state before this robot.
        SessionService.getInstance().createDomainRootFolder(host);
        
        return true;
    }
    
    /**
     * The file name is used exactly as typed, joined to the config folder path; no extension is
     * added beyond the ".xml" offered as default.
     */
    private void saveConfig(String username, String password, String startURL, IForm form){
        String fileName = JOptionPane.showInputDialog(null, textResolver.getProperty("createRobot.saveConfig.fileName"), ".xml");
        
        // A cancelled or closed dialog saves nothing.
        if(fileName == null) return;
        
        // The path is the config folder path, a platform separator and the typed name; for
        // example, a config folder "cfg" and the name "site.xml" give "cfg/site.xml" on Unix-like
        // systems.
        String path = ApplicationFrame.sessionService.getConfigFolderPath() + File.separator + fileName;
        
        ConfigFileParser parser = new ConfigFileParser();
        
       // The parser receives the form, the target path, the start URL, the username and the
       // password, in that order.
       parser.generateConfigFile(form, path, startURL, username, password);
    }
    
    private boolean verifyInputs(){
        String startURLStr = startURL.getText();
        
        if(!textIsNotEmpty(startURLStr) || startURLStr.replace("https://", "").replace("http://", "").replace("www.", "").equals("")){
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Anonymous robots need only the start URL; all login and XPath fields are ignored. The
        // logout link is never required.
        if(anonymous.isSelected()) return true;
        
        if(!textIsNotEmpty(username.getText())) {
            // Every failed check shows the same text as both message and title, so the order of
            // checks only decides which field stops the validation.
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // For a signed robot, all six checks must pass before true is returned; the first empty
        // field shows the message and stops the remaining checks.
        if(!textIsNotEmpty(password.getText())){
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!textIsNotEmpty(usernameInputXPath.getText())){
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!textIsNotEmpty(formXPath.getText())){
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!textIsNotEmpty(passwordInputXPath.getText())){
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (!textIsNotEmpty(submitButtonXPath.getText())){
            JOptionPane.showMessageDialog(this, textResolver.getProperty("createRobot.saveConfig.fillForm"), textResolver.getProperty("createRobot.saveConfig.fillForm"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    /**
     * Only plain spaces are removed: "   " counts as empty, while a tab or newline counts as
     * content.
     */
    private boolean textIsNotEmpty(String text){
        // Only the space character is removed before the length is tested: "  x " becomes "x" with
        // length 1, so it counts as filled.
        return text.replace(" ", "").length() > 0;
    }
    
    /**
     * Fills the inputs from a configuration file and selects the signed strategy.
     */
    public void fillInputs(ConfigFileParser parser){
        // The signed button is selected first so that the loaded login and XPath values belong to
        // the strategy that uses them.
        signed.setSelected(true);
        // Each field is overwritten with the parser's value for it, so anything typed earlier is
        // replaced rather than merged.
        startURL.setText(parser.getStartURL());
        username.setText(parser.getUserName());
        password.setText(parser.getPassword());
        formXPath.setText(parser.getFormXPath());
        usernameInputXPath.setText(parser.getUsernameInputXPath());
        passwordInputXPath.setText(parser.getPasswordInputXPath());
        submitButtonXPath.setText(parser.getSubmitXPath());
        logoutLink.setText(parser.getLogoutLink());
    }
    
    /**
     * The strategy radio buttons are not reset, so the chosen strategy is kept for the next robot.
     */
    private void clearInputs(){
        // The start URL gets the scheme prefix rather than being emptied; verifyInputs still
        // rejects this prefix if the user submits it unchanged.
        startURL.setText("http://www.");
        // All login and XPath fields go back to empty, so leftovers from a signed robot are not
        // carried into the next one.
        username.setText("");
        password.setText("");
        formXPath.setText("");
        usernameInputXPath.setText("");
        passwordInputXPath.setText("");
        submitButtonXPath.setText("");
        logoutLink.setText("");
    }
}
