/*
 * Builds the application's single ribbon window on the first getInstance call and wires its
 * buttons and menu entries to modal dialogs and to the static service fields. The constructor
 * loads the TextResolver first, because every label is looked up through it. It then sizes and
 * shows the frame, fetches the four services and registers the frame with UIService. After that it
 * builds the bands, their resize policies, buttons, tasks, ribbon contents and listeners, in that
 * order. The nine project buttons start disabled, and initUI turns them on once a project is
 * loaded.
 */
package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.controller.AnalyzeService;
import cz.melderio.cvut.pro.controller.CrawlerService;
import cz.melderio.cvut.pro.controller.SessionService;
import cz.melderio.cvut.pro.controller.UIService;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.parser.ConfigFileParser;
import cz.melderio.cvut.pro.utils.CommonFunctions;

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
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

/**
 * ApplicationFrame creates and controls whole application gui. It also contains matching logic to
 * gui class. 
 */
public class ApplicationFrame extends JRibbonFrame {
	/**
	 * Null until the first getInstance call builds the frame, after which every call returns this
	 * same instance.
	 */
	private static ApplicationFrame frameSingleton;
	
	/**
	 * Button fields are shared by initButtonsAndTasks, injectComponents, enableButtons and
	 * MetricListener, which tells metrics apart by comparing the event source with these fields.
	 */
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
	 * Assigned in the constructor from each service's getInstance, so these stay null until the
	 * frame has been built once; the listeners below read them when clicked.
	 */
	public static CrawlerService crawlerService;
	public static SessionService sessionService;
	public static UIService uiService;
	public static AnalyzeService analyzeService;
	private MainPage mainPage;

	/**
	 * Return instance of ApplicationFrame.
	 * 
	 * @return ApplicationFrame instance.
	 */
	public static ApplicationFrame getInstance() {
		// Lazy creation: the constructor runs only on this first call, which also shows the
		// window.
		if (frameSingleton == null) {
			frameSingleton = new ApplicationFrame();
		}
		return frameSingleton;
	}

	/**
	 * Create new ApplicationFrame and initialize all application components.
	 */
	private ApplicationFrame() {

		try {
			textResolver = new TextResolver();
		} catch (IOException e1) {
			// Every text of the window comes from the language file, so the start fails here.
			throw new UncheckedIOException(e1);
		}

		// JFrame setting
		super.setTitle(textResolver.getProperty("app.title"));
		// Opens at screen position 50,50 with 1250x700 pixels; the minimum of 1210x600 keeps the
		// window from shrinking below that width.
		this.setBounds(50, 50, 1250, 700);
		this.setMinimumSize(new Dimension(1210, 600));
		// Replaces every font default in UIManager before the ribbon components below are created,
		// so the ribbon is built with Arial italic 12.
		setUIFont(new javax.swing.plaf.FontUIResource("Arial", Font.ITALIC, 12));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The frame is shown here, before its content is added, which is why the content pane is
		// revalidated after mainPage is added.
		this.setVisible(true);

		// load all services
		analyzeService = AnalyzeService.getInstance();
		sessionService = SessionService.getInstance();
		crawlerService = CrawlerService.getInstance();
		uiService = UIService.getInstance();

		// Hands the frame to UIService while mainPage and the ribbon are not built yet, so
		// anything UIService does with it at this point sees an empty frame.
		uiService.setMainFrame(this);

		mainPage = new MainPage(textResolver);

		// Order matters: bands must exist before setPolicies and the task constructors use them,
		// and the buttons must exist before injectComponents and setListeners touch them.
		initBands();
		setPolicies();
		initButtonsAndTasks();
		injectComponents();
		setListeners();
		// content pane set; the frame is already visible, so it is laid out again
		this.getContentPane().add(mainPage);
		this.revalidate();

		// With no project open, the crawl and metric buttons are greyed out; locale, about and
		// help stay usable.
		enableButtons(false);

		try {
			// A failure here is only printed, and the frame stays up with the components it
			// already has.
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create bands
	 */
	private void initBands() {
		// Each band gets its localized title and no icon; these five bands are grouped into tasks
		// in initButtonsAndTasks.
		crawlFunctions = new JRibbonBand(textResolver.getProperty("menu.sites"),
				null);

		analysisFunctions = new JRibbonBand(
				textResolver.getProperty("menu.analysis"), null);

		basicSetings = new JRibbonBand(
				textResolver.getProperty("menu.basicSettings"), null);

		about = new JRibbonBand(textResolver.getProperty("menu.about"), null);

		help = new JRibbonBand(textResolver.getProperty("menu.help"), null);

	}

	/**
	 * Create buttons and tasks
	 */
	private void initButtonsAndTasks() {

		// init buttons
		crawlFromForm = new JCommandButton(textResolver.getProperty("menu.createRobot"),
				CommonFunctions.getResizableIconFromResources("download_crawl_direct.png"));
		// Every button takes its label from the language file and its icon from a resource image
		// through CommonFunctions.
		crawlFromFile = new JCommandButton(
				textResolver.getProperty("menu.loadRobot"), CommonFunctions
						.getResizableIconFromResources("download_crawl_config.png"));
		pageSet = new JCommandButton(textResolver.getProperty("menu.downloadUrlsList"),
				CommonFunctions
						.getResizableIconFromResources("download_set.png"));
		specificElement = new JCommandButton(textResolver.getProperty("menu.specificElement"),
				CommonFunctions
						.getResizableIconFromResources("metric_element.png"));
		specificAttribute = new JCommandButton(
				textResolver.getProperty("menu.specificAttribute"), CommonFunctions
						.getResizableIconFromResources("metric_attribute.png"));
		specificElementAttribute = new JCommandButton(
				textResolver.getProperty("menu.specificElementAttribute"),
				CommonFunctions
						.getResizableIconFromResources("metric_element_attribute.png"));
		fragment = new JCommandButton(textResolver.getProperty("menu.fragment"),
				CommonFunctions
						.getResizableIconFromResources("metric_fragment.png"));
		regex = new JCommandButton(textResolver.getProperty("menu.regex"),
				CommonFunctions.getResizableIconFromResources("metric_regex.png"));
		validity = new JCommandButton(textResolver.getProperty("menu.validity"),
				CommonFunctions
						.getResizableIconFromResources("metric_validity.png"));
		localeSettings = new JCommandButton(textResolver.getProperty("menu.locale"),
				CommonFunctions
						.getResizableIconFromResources("settings_locale.png"));	
		manageMetrics = new JCommandButton("",
				CommonFunctions
						.getResizableIconFromResources("settings_locale.png"));
		aboutApp = new JCommandButton(textResolver.getProperty("menu.about"),
				CommonFunctions.getResizableIconFromResources("info_about.png"));
		info = new JCommandButton(textResolver.getProperty("menu.help"),
				CommonFunctions.getResizableIconFromResources("info_help.png"));

		// init task
		functionsTask = new RibbonTask(textResolver.getProperty("menu.main"),
				crawlFunctions, analysisFunctions);

		// Each RibbonTask becomes one ribbon tab holding the bands passed to it; the main tab
		// holds both the crawl and analysis bands.
		settingsTask = new RibbonTask(textResolver.getProperty("menu.settings"),
				basicSetings);

		aboutTask = new RibbonTask(textResolver.getProperty("menu.info"), about,
				help);

		// add menu and its buttons
		appMenu = new RibbonApplicationMenu();

		// Asks for a folder and passes it to SessionService as the place for a new session.
		RibbonApplicationMenuEntryPrimary createProject = new RibbonApplicationMenuEntryPrimary(
				CommonFunctions
						.getResizableIconFromResources("new_project.png"), textResolver.getProperty("menu.createProject"),
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
					
						JFileChooser chooser = new JFileChooser();
						chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						// A parentless dialog, shown as a save dialog so the user can also type a
						// new folder name.
						File selectedFolder = chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
						// A cancelled or closed dialog gives null, and then no session is created.
						if(selectedFolder!=null)
						sessionService.createNewSession(selectedFolder);

					}
				}, CommandButtonKind.ACTION_ONLY);

		// Same folder chooser flow as createProject, but the approved folder is opened as an
		// existing session.
		RibbonApplicationMenuEntryPrimary loadProject = new RibbonApplicationMenuEntryPrimary(
				CommonFunctions.getResizableIconFromResources("open_project.png"),
				textResolver.getProperty("menu.openProject"), new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						
						JFileChooser chooser = new JFileChooser();
						chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						File selectedFolder = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
						// Only an approved dialog gives a folder; a cancelled one gives null, and
						// then no session is opened.
						if(selectedFolder!=null)
						sessionService.openSession(selectedFolder);

					}
				}, CommandButtonKind.ACTION_ONLY);

		// Ends the JVM at once with status 0, the same effect as closing the window through
		// EXIT_ON_CLOSE.
		RibbonApplicationMenuEntryPrimary exit = new RibbonApplicationMenuEntryPrimary(CommonFunctions.getResizableIconFromResources("exit_app.png"), textResolver.getProperty("menu.exit"), new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);			
			}
		}, CommandButtonKind.ACTION_ONLY);
		
		// Entries appear in the application menu in the order they are added here.
		appMenu.addMenuEntry(createProject);
		appMenu.addMenuEntry(loadProject);
		appMenu.addMenuEntry(exit);


	}

	/**
	 * Set ribbon button policies
	 */
	private void setPolicies() {
		// The analysis band is the one band given Mid2Low, which lets its six buttons take a
		// smaller form when the window is narrow; the other four bands use None and keep their
		// full size.
		crawlFunctions.setResizePolicies(Arrays
				.asList(new CoreRibbonResizePolicies.None(crawlFunctions
						.getControlPanel())));
		analysisFunctions.setResizePolicies(Arrays
				.asList(new CoreRibbonResizePolicies.Mid2Low(
						analysisFunctions.getControlPanel())));
		basicSetings.setResizePolicies(Arrays
				.asList(new CoreRibbonResizePolicies.None(basicSetings
						.getControlPanel())));
		about.setResizePolicies(Arrays
				.asList(new CoreRibbonResizePolicies.None(about
						.getControlPanel())));
		help.setResizePolicies(Arrays
				.asList(new CoreRibbonResizePolicies.None(help
						.getControlPanel())));

	}

	/**
	 * Add buttons and tasks to ribbon
	 */
	private void injectComponents() {
		// Buttons are added at TOP priority, and each button belongs to exactly one band.
		crawlFunctions.addCommandButton(crawlFromForm, RibbonElementPriority.TOP);
		crawlFunctions.addCommandButton(crawlFromFile, RibbonElementPriority.TOP);
		crawlFunctions.addCommandButton(pageSet, RibbonElementPriority.TOP);

		analysisFunctions.addCommandButton(specificElement,
				RibbonElementPriority.TOP);
		analysisFunctions.addCommandButton(specificAttribute,
				RibbonElementPriority.TOP);
		analysisFunctions.addCommandButton(specificElementAttribute,
				RibbonElementPriority.TOP);
		analysisFunctions
				.addCommandButton(fragment, RibbonElementPriority.TOP);
		analysisFunctions.addCommandButton(regex, RibbonElementPriority.TOP);
		analysisFunctions.addCommandButton(validity, RibbonElementPriority.TOP);

		basicSetings.addCommandButton(localeSettings,
				RibbonElementPriority.TOP);

		about.addCommandButton(aboutApp, RibbonElementPriority.TOP);

		help.addCommandButton(info, RibbonElementPriority.TOP);

		// Tasks become tabs in the order added, so the main functions tab is first.
		getRibbon().addTask(functionsTask);
		getRibbon().addTask(settingsTask);
		getRibbon().addTask(aboutTask);
		getRibbon().setApplicationMenu(appMenu);
	}

	/**
	 * After loading project, ui must be opened properly
	 */
	public void initUI() {

		// Meant to run after a session is created or opened: the report tables are filled first,
		// then the project buttons are unlocked.
		openTables();
		enableButtons(true);

	}

	/**
	 * Open all report tables
	 */
	public void openTables(){
		
		// Delegates to the table panel of MainPage, so it depends on mainPage having been built in
		// the constructor.
		getMainPage().getTablePanel().initComboBoxes();

	}
	
	/**
	 * Enable or disable buttons
	 */
	public void enableButtons(boolean enable) {
		// Covers the three crawl buttons and the six metric buttons; locale, about and help are
		// never switched here.
		crawlFromForm.setEnabled(enable);
		crawlFromFile.setEnabled(enable);
		pageSet.setEnabled(enable);
		specificAttribute.setEnabled(enable);
		specificElement.setEnabled(enable);
		specificElementAttribute.setEnabled(enable);
		fragment.setEnabled(enable);
		validity.setEnabled(enable);
		regex.setEnabled(enable);

	}
	
	public TextResolver getTextResolver() {
		return textResolver;
	}

	public MainPage getMainPage() {
		return mainPage;
	}

	/**
	 * Create and implements all button actions
	 * on click logic
	 */
	void setListeners() {

		// crawlFromForm button listener
		crawlFromForm.addActionListener(new ActionListener() {

			// The RobotCreator panel is shown as the body of a modal plain message dialog, so this
			// call blocks until the user closes it.
			@Override
			public void actionPerformed(ActionEvent e) {

				// show dialog form for creating new robot

				JOptionPane.showMessageDialog(null,
						new RobotCreator(textResolver), textResolver.getProperty("createRobot.title"),
						JOptionPane.PLAIN_MESSAGE);
			}
		});

		// crawlFromFile button listener
		crawlFromFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// show list of current session config files
				JList<File> configFiles = new JList<File>(
						sessionService.getAllConfigFiles());
				// Shows each config file of the current session through FileListRenderer.
				configFiles.setCellRenderer(new FileListRenderer());
				// The dialog is modal, so the selection is read only after the user closes it,
				// whichever way it was closed.
				JOptionPane.showMessageDialog(null, new JScrollPane(
						configFiles), textResolver.getProperty("loadRobot.title"),
						JOptionPane.PLAIN_MESSAGE);
				// getSelectedValue gives null when no row was picked, which leads to the notice
				// below.
				File file = configFiles.getSelectedValue();
				if (file == null) {
					// The message body is null, so the localized text appears only as the dialog
					// title.
					JOptionPane.showMessageDialog(null, null,
							textResolver.getProperty("loadRobot.noFileSelected"),
							JOptionPane.PLAIN_MESSAGE);

				} else {
					// create website according to parsed parameters from
					// configuration file
					ConfigFileParser parser = new ConfigFileParser();
					// The parser must load the file before any getter is used, since every form
					// field and login value below is read from it.
					parser.loadConfigurationFile(file);

					// A fresh form from the crawler service gets the login form, input, submit and
					// logout XPaths, then is registered with the start URL and credentials as a
					// signed robot.
					IForm form = crawlerService.getNewForm();
					form.setFormXPath(parser.getFormXPath());
					form.setUsernameInputXPath(parser.getUsernameInputXPath());
					form.setPasswordInputXPath(parser.getPasswordInputXPath());
					form.setSubmitXPath(parser.getSubmitXPath());
					form.setLogoutLink(parser.getLogoutLink());
					crawlerService.registerSignedRobot(parser.getStartURL(),
							parser.getUserName(), parser.getPassword(), form);

				}

			}
		});

		// pageSet button listener
		pageSet.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same modal pattern as crawlFromForm, with a PageSetDownloader panel as the
				// dialog body.
				JOptionPane.showMessageDialog(null, new PageSetDownloader(
						textResolver), textResolver.getProperty("urlSet.title"),
						JOptionPane.PLAIN_MESSAGE);

			}
		});

		// localeSettings button listener
		localeSettings.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// When no language files are found, as a null or empty array, the button does
				// nothing.
				File[] langFiles = textResolver.getLangFiles();

				if (langFiles != null && langFiles.length > 0) {

					String dialogTitle = textResolver.getProperty("menu.locale.selectFile");
					String restartAppMessage = textResolver.getProperty("menu.locale.restartApp");

					JList<File> list = new JList<File>(langFiles);
					list.setCellRenderer(new FileListRenderer());

					// Returns OK_OPTION only when the user presses OK; cancel or closing the
					// dialog leaves the language unchanged.
					int response = JOptionPane.showConfirmDialog(null,
							list, dialogTitle, JOptionPane.OK_CANCEL_OPTION);

					if (response == JOptionPane.OK_OPTION) {
						try {
							textResolver.changeLanguage(list.getSelectedValue());
						} catch (IOException e1) {
							e1.printStackTrace();
							// On a failed load the restart notice is skipped, so the user sees no
							// message.
							return;
						}

						// Only the stored language is changed; labels already built in this frame
						// keep their text, hence the restart notice.
						JOptionPane.showMessageDialog(null, restartAppMessage);

					}

				}
			}
		});

		// other listeners with one action listener
		specificElement.addActionListener(new MetricListener());
		// Each metric button gets its own MetricListener instance, which holds no state, so all
		// six behave the same apart from the button they report.
		specificAttribute.addActionListener(new MetricListener());
		specificElementAttribute.addActionListener(new MetricListener());
		fragment.addActionListener(new MetricListener());
		regex.addActionListener(new MetricListener());
		validity.addActionListener(new MetricListener());

	
	}

	/**
	 * Set gui fonts
	 */
	public static void setUIFont(javax.swing.plaf.FontUIResource f) {
		// Walks every UIManager default and swaps only values that are FontUIResource, so plain
		// Font defaults and all other kinds of value stay as they are.
		Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value != null && value instanceof javax.swing.plaf.FontUIResource)
				UIManager.put(key, f);
		}
	}

	/**
	 * Listens to all Metric action. And determine which one was pressed and
	 * init proper metric analyzer to parse chosen files.
	 */
	private class MetricListener implements ActionListener {

		/**
		 * Maps the clicked button to a numeric metric type and opens an Analyzer for it in a modal
		 * dialog.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			// The cast holds because only the six metric buttons register this listener.
			JCommandButton button = (JCommandButton) e.getSource();

			// specificElement, like any source not matched below, keeps type 1; for example regex
			// gives 5 and validity gives 0.
			int type = 1;

			// Compares the source with the button fields to find which metric button was clicked.
			if (button.equals(specificAttribute)) {
				type = 2;
			} else if (button.equals(specificElementAttribute)) {
				type = 3;
			} else if (button.equals(fragment)) {
				type = 4;
			} else if (button.equals(regex)) {
				type = 5;
			} else if (button.equals(validity)) {
				type = 0;
			}

			// The Analyzer panel receives the type chosen above and the shared TextResolver.
			JOptionPane.showMessageDialog(null, new Analyzer(type, textResolver),
					textResolver.getProperty("metric.title"), JOptionPane.PLAIN_MESSAGE);

		}

	}

}
