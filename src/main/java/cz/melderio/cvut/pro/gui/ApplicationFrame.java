/*
 * Builds the application's main window: a ribbon frame whose content pane holds a MainPage and
 * whose tasks, bands, buttons and menu entries take their captions from a TextResolver. The one
 * frame is created on demand by getInstance. Its constructor loads the texts, sizes and shows the
 * window, stores the controller singletons in static fields and registers itself with the UI
 * service. It then builds bands, resize policies, buttons and tasks, places the buttons and wires
 * their listeners, in that order, because each step reads fields set by the earlier ones. Button
 * handlers open modal dialogs and pass what the user chose to the crawler, session or analysis
 * services.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.controller.AnalyzeService;
import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.controller.SessionService;
import cz.melderio.cvut.pro.controller.UIService;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.parser.ConfigFileParser;

import static cz.melderio.cvut.pro.utils.CommonFunctions.getResizableIconFromResources;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

public class ApplicationFrame extends JRibbonFrame {
	
	/**
	 * Set by the first getInstance call and returned by every later one.
	 */
	private static ApplicationFrame frameSingleton;
	
	private JCommandButton crawlFromForm;
	private JCommandButton crawlFromFile;
	private JCommandButton pageSet;
	
	private JCommandButton specificElement;
	private JCommandButton specificAttribute;
	private JCommandButton specificElementAttribute;
	private JCommandButton fragment;
	private JCommandButton regex;
	private JCommandButton validity;
	
	private JCommandButton localeSettings;
	private JCommandButton manageMetrics;
	
	private JCommandButton aboutApp;
	private JCommandButton info;
	
	private JRibbonBand crawlFunctions;
	private JRibbonBand analysisFunctions;
	private JRibbonBand basicSetings;
	private JRibbonBand about;
	private JRibbonBand help;
	
	private RibbonTask functionsTask;
	private RibbonTask settingsTask;
	private RibbonTask aboutTask;
	
	private RibbonApplicationMenu appMenu;
	
	private TextResolver textResolver;
	
	/**
	 * Assigned in the constructor and read by the anonymous listeners below, so they are null
	 * until the first getInstance call has got past the service lookups.
	 */
	public static CrawlerService crawlerService;
	public static SessionService sessionService;
	public static UIService uiService;
	public static AnalyzeService analyzeService;
	
	private MainPage mainPage;
	
	/**
	 * The first call builds the frame, and because the constructor makes it visible, this call is
	 * also what opens the window.
	 */
	public static ApplicationFrame getInstance(){
		if(frameSingleton == null) frameSingleton = new ApplicationFrame();
		return frameSingleton;
	}
	
	/**
	 * Private, so getInstance is the only way to create the frame.
	 */
	private ApplicationFrame(){
		try {
			this.textResolver =new TextResolver();
		} catch (IOException e1) {
			// Every text of the window comes from the language file, so the start fails here.
			throw new UncheckedIOException(e1);
		}
		
		super.setTitle(this.textResolver.getProperty("app.title"));
		
		this.setBounds(50,50,1250,700);
		this.setMinimumSize(new Dimension(1210,600));
		// Runs before MainPage and the ribbon components are created, so those components pick up
		// the replaced font defaults when they are built.
		setUIFont(new FontUIResource("Arial", Font.ITALIC, 12));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Shown before its contents exist; the revalidate after the main page is added lays it out
		// again.
		this.setVisible(true);
		
		analyzeService = AnalyzeService.getInstance();
		sessionService = SessionService.getInstance();
		crawlerService = CrawlerService.getInstance();
		uiService = UIService.getInstance();
		// Done after all four services are fetched, so the UI service receives a frame whose
		// static service fields are already set.
		uiService.setMainFrame(this);
		
		// initBands must run before setPolicies and initButtonsAndTasks, which use the bands'
		// control panels and pass the bands to the tasks. injectComponents needs both the bands
		// and the buttons, and setListeners needs the buttons.
		mainPage = new MainPage(this.textResolver);
		this.initBands();
		this.setPolicies();
		this.initButtonsAndTasks();
		this.injectComponents();
		this.setListeners();
		
		
		
		super.getContentPane().add(mainPage);
		// The frame is already visible, so it is laid out again with the main page.
		this.revalidate();
		// The crawl and metric buttons start disabled and stay so until initUI runs.
		this.enableButtons(false);
		
		// Set after the components exist; by Swing's rules, components that already exist keep
		// their UI delegates. If this fails, the stack trace is printed and the frame keeps its
		// current look.
		try {
		    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e) {
		    e.printStackTrace();
		}
	}
	
	
	/**
	 * Each band gets a caption from the language file and a null icon.
	 */
	private void initBands(){
		this.crawlFunctions = new JRibbonBand(this.textResolver.getProperty("menu.sites"), null);
		this.analysisFunctions = new JRibbonBand(this.textResolver.getProperty("menu.analysis"), null);
		this.basicSetings = new JRibbonBand(this.textResolver.getProperty("menu.basicSettings"), null);
		this.about = new JRibbonBand(this.textResolver.getProperty("menu.about"), null);
		this.help = new JRibbonBand(this.textResolver.getProperty("menu.help"), null);
	}
	
	private void initButtonsAndTasks(){
		this.crawlFromForm = new JCommandButton(this.textResolver.getProperty("menu.createRobot"), getResizableIconFromResources("download_crawl_direct.png"));
		this.crawlFromFile = new JCommandButton(this.textResolver.getProperty("menu.loadRobot"), getResizableIconFromResources("download_crawl_config.png"));
		this.pageSet = new JCommandButton(this.textResolver.getProperty("menu.downloadUrlsList"), getResizableIconFromResources("download_set.png"));
		
		this.specificElement = new JCommandButton(this.textResolver.getProperty("menu.specificElement"), getResizableIconFromResources("metric_element.png"));
		this.specificAttribute = new JCommandButton(this.textResolver.getProperty("menu.specificAttribute"), getResizableIconFromResources("metric_attribute.png"));
		this.specificElementAttribute = new JCommandButton(this.textResolver.getProperty("menu.specificElementAttribute"), getResizableIconFromResources("metric_element_attribute.png"));
		this.fragment = new JCommandButton(this.textResolver.getProperty("menu.fragment"), getResizableIconFromResources("metric_fragment.png"));
		this.regex = new JCommandButton(this.textResolver.getProperty("menu.regex"), getResizableIconFromResources("metric_regex.png"));
		this.validity = new JCommandButton(this.textResolver.getProperty("menu.validity"), getResizableIconFromResources("metric_validity.png"));
		
		this.localeSettings = new JCommandButton(this.textResolver.getProperty("menu.locale"), getResizableIconFromResources("settings_locale.png"));
		this.manageMetrics = new JCommandButton("", getResizableIconFromResources("settings_locale.png"));
		
		this.aboutApp = new JCommandButton(this.textResolver.getProperty("menu.about"), getResizableIconFromResources("info_about.png"));
		this.info = new JCommandButton(this.textResolver.getProperty("menu.help"), getResizableIconFromResources("info_help.png"));
		
		// Tab contents: the main task holds the crawl and analysis bands, the settings task holds
		// the basic settings band, and the info task holds the about and help bands.
		this.functionsTask = new RibbonTask(this.textResolver.getProperty("menu.main"), this.crawlFunctions, this.analysisFunctions);
		this.settingsTask = new RibbonTask(this.textResolver.getProperty("menu.settings"), this.basicSetings);
		this.aboutTask = new RibbonTask(this.textResolver.getProperty("menu.info"), this.about, this.help);
		
		//APP menu creating
		this.appMenu = new RibbonApplicationMenu();      
        
        // The application-menu entry asks for a folder in a directories-only save dialog and hands
        // the chosen folder to the session service to create a new session there.
        RibbonApplicationMenuEntryPrimary createProject =
                new RibbonApplicationMenuEntryPrimary(
                        getResizableIconFromResources("new_project.png"),
                        this.textResolver.getProperty("menu.createProject"),
                        new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
					            JFileChooser chooser = new JFileChooser();
					            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // pouze adresáře
					            File selectedFolder = chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
					            // Only an approved dialog gives a folder; a cancelled or closed one
					            // gives null, so nothing is created.
					            if(selectedFolder != null){
					            	sessionService.createNewSession(selectedFolder);
					            }
							}
                        }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        
        // Same chooser as above, but an open dialog; an approved folder goes to
        // sessionService.openSession, and a cancel does nothing.
        RibbonApplicationMenuEntryPrimary loadProject =
                new RibbonApplicationMenuEntryPrimary(
                        getResizableIconFromResources("open_project.png"),
                       this.textResolver.getProperty("menu.openProject"),
                        new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								JFileChooser chooser = new JFileChooser();
					            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					            File selectedFolder = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
					            if(selectedFolder != null){
					            	sessionService.openSession(selectedFolder);
					            }
							}
                        }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        
        // Ends the JVM with status 0 at once, the same end as closing the window under
        // EXIT_ON_CLOSE.
        RibbonApplicationMenuEntryPrimary exit =
                new RibbonApplicationMenuEntryPrimary(
                        getResizableIconFromResources("exit_app.png"),
                        this.textResolver.getProperty("menu.exit"),
                        new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								System.exit(0);
							}
                        }, JCommandButton.CommandButtonKind.ACTION_ONLY);
        
        appMenu.addMenuEntry(createProject);
        appMenu.addMenuEntry(loadProject);
        appMenu.addMenuEntry(exit);
        
	}
	
	/**
	 * Only the analysis band, which holds six buttons, gets a Mid2Low resize policy. The other
	 * four bands get None, which keeps their layout unchanged when the ribbon is narrowed.
	 */
	private void setPolicies(){
		this.crawlFunctions.setResizePolicies(Arrays.asList(
                new CoreRibbonResizePolicies.None(this.crawlFunctions.getControlPanel())
        ));
		this.analysisFunctions.setResizePolicies(Arrays.asList(
                new CoreRibbonResizePolicies.Mid2Low(this.analysisFunctions.getControlPanel())
        ));
		this.basicSetings.setResizePolicies(Arrays.asList(
                new CoreRibbonResizePolicies.None(this.basicSetings.getControlPanel())
        ));
		this.about.setResizePolicies(Arrays.asList(
                new CoreRibbonResizePolicies.None(this.about.getControlPanel())
        ));
		this.help.setResizePolicies(Arrays.asList(
                new CoreRibbonResizePolicies.None(this.help.getControlPanel())
        ));
	}
	
	/**
	 * Every button goes in at TOP priority, and the order of these calls is the order of the
	 * buttons inside each band.
	 */
	private void injectComponents(){
		this.crawlFunctions.addCommandButton(this.crawlFromForm, RibbonElementPriority.TOP);
		this.crawlFunctions.addCommandButton(this.crawlFromFile, RibbonElementPriority.TOP);
		this.crawlFunctions.addCommandButton(this.pageSet, RibbonElementPriority.TOP);
		
		this.analysisFunctions.addCommandButton(this.specificElement, RibbonElementPriority.TOP);
		this.analysisFunctions.addCommandButton(this.specificAttribute, RibbonElementPriority.TOP);
		this.analysisFunctions.addCommandButton(this.specificElementAttribute, RibbonElementPriority.TOP);
		this.analysisFunctions.addCommandButton(this.fragment, RibbonElementPriority.TOP);
		this.analysisFunctions.addCommandButton(this.regex, RibbonElementPriority.TOP);
		this.analysisFunctions.addCommandButton(this.validity, RibbonElementPriority.TOP);
		
		this.basicSetings.addCommandButton(this.localeSettings, RibbonElementPriority.TOP);
		
		this.about.addCommandButton(this.aboutApp, RibbonElementPriority.TOP);
		this.help.addCommandButton(this.info, RibbonElementPriority.TOP);
		
		// The order of addTask calls gives the order of the ribbon tabs.
		this.getRibbon().addTask(this.functionsTask);
		this.getRibbon().addTask(this.settingsTask);
		this.getRibbon().addTask(this.aboutTask);
		this.getRibbon().setApplicationMenu(this.appMenu);
	}
	
	/**
	 * Fills the main page's table combo boxes first, then enables the crawl and metric buttons.
	 */
	public void initUI(){
		this.openTables();
		this.enableButtons(true);
	}
	
	public void openTables(){
		this.getMainPage().getTablePanel().initComboBoxes();
	}
	
	/**
	 * Toggles only the three crawl buttons and the six metric buttons; the locale, about and help
	 * buttons are never disabled by this method.
	 */
	public void enableButtons(boolean enable){
		this.crawlFromForm.setEnabled(enable);
		this.crawlFromFile.setEnabled(enable);
		this.pageSet.setEnabled(enable);
		this.specificAttribute.setEnabled(enable);
		this.specificElement.setEnabled(enable);
		this.specificElementAttribute.setEnabled(enable);
		this.fragment.setEnabled(enable);
		this.validity.setEnabled(enable);
		this.regex.setEnabled(enable);
	}
	
	public TextResolver getTextResolver(){
		return this.textResolver;
	}
	
	public MainPage getMainPage(){
		return this.mainPage;
	}
	
	void setListeners(){
		this.crawlFromForm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The RobotCreator panel is shown as the message of a modal dialog, so this call
				// blocks until the user closes it.
				JOptionPane.showMessageDialog (null, new RobotCreator(textResolver), textResolver.getProperty("createRobot.title"), JOptionPane.PLAIN_MESSAGE);
			}
		});
		this.crawlFromFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The list is built from the config files that the session service returns at the
				// moment of the click.
				JList<File> configFiles = new JList<File>(sessionService.getAllConfigFiles());
				configFiles.setCellRenderer(new FileListRenderer());
				
				// The modal dialog blocks; the selection is read only after it closes, so whatever
				// row was selected when the dialog was dismissed is used.
				JOptionPane.showMessageDialog(null, new JScrollPane(configFiles), textResolver.getProperty("loadRobot.title"), JOptionPane.PLAIN_MESSAGE);
				
				File file = configFiles.getSelectedValue();
				if(file != null){
					// The parser loads the file first, and its getters then fill a fresh form from
					// the crawler service. The robot is registered with the file's start URL and
					// credentials and with that form.
					ConfigFileParser parser = new ConfigFileParser();
					parser.loadConfigurationFile(file);
					
					IForm form = crawlerService.getNewForm();
					form.setFormXPath(parser.getFormXPath());
					form.setUsernameInputXPath(parser.getUsernameInputXPath());
					form.setPasswordInputXPath(parser.getPasswordInputXPath());
					form.setSubmitXPath(parser.getSubmitXPath());
					form.setLogoutLink(parser.getLogoutLink());
					
					crawlerService.registerSignedRobot(parser.getStartURL(), parser.getUserName(), parser.getPassword(), form);
				} else {
					// With no row selected, the localized text is shown as the dialog title, with
					// a null message body.
					JOptionPane.showMessageDialog (null, null, textResolver.getProperty("loadRobot.noFileSelected"), JOptionPane.PLAIN_MESSAGE);
				}
			}
		});
		this.pageSet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog (null, new PageSetDownloader(textResolver), textResolver.getProperty("urlSet.title"), JOptionPane.PLAIN_MESSAGE);
			}
		});
		this.localeSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null or empty result means no dialog is shown and the click does nothing.
				File[] langFiles = textResolver.getLangFiles();
				if(langFiles != null && langFiles.length > 0){
					// Both texts are read before changeLanguage, so they appear in the language
					// that is still active.
					String dialogTitle = textResolver.getProperty("menu.locale.selectFile");
					String restartAppMessage = textResolver.getProperty("menu.locale.restartApp");
					
					JList<File> list = new JList<File>(langFiles);
					list.setCellRenderer(new FileListRenderer());
					// Only OK applies the chosen file; Cancel or closing the dialog leaves the
					// language as it is.
					int response = JOptionPane.showConfirmDialog(null, list, dialogTitle, JOptionPane.OK_CANCEL_OPTION);
					if(response == JOptionPane.OK_OPTION){
						try {
							// On IOException the stack trace is printed and the return skips the
							// restart message.
							textResolver.changeLanguage(list.getSelectedValue());
						} catch (IOException e1) {
							e1.printStackTrace();
							return;
						}
						// Captions are read only once, when the frame is built, so a new language
						// shows only after the application is restarted.
						JOptionPane.showMessageDialog(null, restartAppMessage);
					}
				}
			}
		});
		
		// Each metric button gets its own MetricListener, which works out the metric type from the
		// button that fired the event.
		this.specificElement.addActionListener(new MetricListener());
		this.specificAttribute.addActionListener(new MetricListener());
		this.specificElementAttribute.addActionListener(new MetricListener());
		this.fragment.addActionListener(new MetricListener());
		this.regex.addActionListener(new MetricListener());
		this.validity.addActionListener(new MetricListener());
	}
	
    /**
     * Walks every key in the UIManager defaults and replaces each value that is a FontUIResource
     * with f. For example, a key holding a button font now holds Arial italic 12, while keys
     * holding colours, borders or other types are left unchanged.
     */
    public static void setUIFont (FontUIResource f){
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
          Object key = keys.nextElement();
          Object value = UIManager.get (key);
          if (value != null && value instanceof FontUIResource){
        	  UIManager.put (key, f);
          }
        }
     }
	
	/**
	 * Inner class, so it can compare the event source against the frame's button fields. It maps
	 * specificAttribute to 2, specificElementAttribute to 3, fragment to 4, regex to 5 and
	 * validity to 0; specificElement, and any other source, keeps the default of 1.
	 */
	private class MetricListener implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			// The cast holds because this listener is added only to JCommandButtons in
			// setListeners.
			JCommandButton button = (JCommandButton) e.getSource();
			int type = 1;
			if(button.equals(specificAttribute)){
				type = 2;
			} else if(button.equals(specificElementAttribute)){
				type = 3;
			} else if(button.equals(fragment)){
				type = 4;
			} else if(button.equals(regex)){
				type = 5;
			} else if(button.equals(validity)){
				type = 0;
			}
			// The chosen type and the text resolver go into a new Analyzer panel, which is shown
			// in a modal dialog with the metric title.
			JOptionPane.showMessageDialog (null, new Analyzer(type, textResolver), textResolver.getProperty("metric.title"), JOptionPane.PLAIN_MESSAGE);
		}
	}
}
