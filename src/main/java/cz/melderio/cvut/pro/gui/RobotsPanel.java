package cz.melderio.cvut.pro.gui;

import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;
import cz.melderio.cvut.pro.utils.CommonValues;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel containing a list of robots and buttons to control them.
 * 
 * List shows information about all robots including robot id, robot type and base url.  		
 *
 */
public class RobotsPanel extends JPanel {

	private JList<RobotItem> robots;
    private JButton startRobot, pauseRobot, stopRobot, destroyRobot;
    private TextResolver textResolver;

    /**
     * Creates new RobotsPanel and initializes components.
     */
    public RobotsPanel(TextResolver textResolver) {

        this.textResolver = textResolver;

        //  constructs new RobotsPanel components 
        robots = new JList<RobotItem>();
        startRobot = new JButton(textResolver.getProperty("robotsPanel.runButton"));
        pauseRobot = new JButton(textResolver.getProperty("robotsPanel.pauseButton"));
        stopRobot = new JButton(textResolver.getProperty("robotsPanel.stopButton"));
        destroyRobot = new JButton(textResolver.getProperty("robotsPanel.deleteButton"));

        // This no-argument method builds the layouts; the call at the end of it is the inherited
        // setLayout(LayoutManager).
        setLayout();

        initRobotsList();
        initButtons();
    }
    
    /**
     * Creates new ListModel, sets it as a Model for robots list and sets its cell renderer.
     * While rendering, sets background color of each cell according to robot's state.
     */
    private void initRobotsList() {
        robots.setModel(new DefaultListModel<RobotItem>());
        // A fixed height spares the list from measuring each cell and matches the 25 px buttons.
        robots.setFixedCellHeight(25);
        robots.setCellRenderer(new DefaultListCellRenderer() {
        	
			@Override
			public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,	boolean isSelected, boolean cellHasFocus) {
				
				RobotItem item = (RobotItem) value;			
				JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				// Shows only the first character of the type, e.g. type "Xyz" prints as "(X)"; an
				// empty type string makes charAt(0) throw.
				renderer.setText("Robot " + item.getRobotID() + " (" + item.getType().charAt(0) + "): " + item.getBaseURL());
				// Runs after super, so the state colour replaces the selection background; a
				// selected cell is marked only by the selection foreground. A state missing from
				// the map yields a null background.
				renderer.setBackground(CommonValues.stateColors.get(item.getRobotState()));
				return renderer;
			}
		});
    }
    
    /**
     * Sets panel settings and layout. 
     */
    private void setLayout() {

        JScrollPane pane = new JScrollPane(this.robots);
        JPanel buttonsPanel = new JPanel();
        GroupLayout buttonsLayout = new GroupLayout(buttonsPanel);
        buttonsLayout.setAutoCreateContainerGaps(true);
        buttonsLayout.setAutoCreateGaps(true);
        
        // Each sequential group is one row, giving a 2x2 grid: start and pause on top, stop and
        // destroy below. Widths are min 80, preferred 120, max 130.
        buttonsLayout.setHorizontalGroup(buttonsLayout.createParallelGroup().
                addGroup(buttonsLayout.createSequentialGroup().
                        addComponent(startRobot, 80, 120, 130).
                        addComponent(pauseRobot, 80, 120, 130)
                ).
                addGroup(buttonsLayout.createSequentialGroup().
                        addComponent(stopRobot, 80, 120, 130).
                        addComponent(destroyRobot, 80, 120, 130)
                )
        );

        // The vertical groups are the columns of the same grid, each button fixed at 25 px high.
        buttonsLayout.setVerticalGroup(buttonsLayout.createParallelGroup().
                addGroup(buttonsLayout.createSequentialGroup().
                        addComponent(startRobot, 25, 25, 25).
                        addComponent(stopRobot, 25, 25, 25)
                ).
                addGroup(buttonsLayout.createSequentialGroup().
                        addComponent(pauseRobot, 25, 25, 25).
                        addComponent(destroyRobot, 25, 25, 25)
                )
        );

        buttonsPanel.setLayout(buttonsLayout);

        GroupLayout layout = new GroupLayout(this);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), textResolver.getProperty("robotsPanel.title")));

        // List and buttons share one width range, 190 to 350, preferred 230.
        layout.setHorizontalGroup(layout.createParallelGroup().
                addComponent(pane, 190, 230, 350).
                addComponent(buttonsPanel, 190, 230, 350)
        );

        // The list is fixed at 210 px and the button grid at 100 px, enough for two 25 px rows
        // plus gaps.
        layout.setVerticalGroup(layout.createSequentialGroup().
        		addComponent(pane, 210, 210, 210).
                addComponent(buttonsPanel, 100, 100, 100)
                );
        
        this.setLayout(layout);
    }
    
    /**
     * Creates new RobotsControlListener for every button.
     */
    private void initButtons() {
    	startRobot.addActionListener(new RobotsControlListener());
    	pauseRobot.addActionListener(new RobotsControlListener());
    	stopRobot.addActionListener(new RobotsControlListener());
    	destroyRobot.addActionListener(new RobotsControlListener());
	}

    /**
     * Adds new {@link RobotItem} with parameters specified.
     * 
     * @param robotID   Id of robot
     * @param type      Type of robot 
     * @param baseURL   Base url of robot
     */
    public void addRobotToList(Long robotID, String type, String baseURL) {
        
    	RobotItem item = new RobotItem(robotID, type, baseURL);
    	// Every new item starts READY, so its state is never null for the renderer and the start
    	// button's first press calls startRobot.
    	item.setRobotState(RobotState.READY);
        
    	@SuppressWarnings("unchecked")
		DefaultListModel<RobotItem> model = (DefaultListModel<RobotItem>) this.robots.getModel();
        model.addElement(item);
    }
    
    /**
     * Sets new {@link RobotState} for robot specified by it's ID.
     * 
     * @param robotID   ID of robot
     * @param state     New RobotState for robot to be set
     */
    @SuppressWarnings("unchecked")
	public void robotStateChanged(Long robotID, RobotState state) {
    	
    	DefaultListModel<RobotItem> model = (DefaultListModel<RobotItem>) this.robots.getModel(); 	
    	
    	for (int i = 0; i < model.getSize(); i++) {
    		
    		RobotItem item = model.getElementAt(i);
    		
			// Keeps scanning after a match, so every item with this ID gets the new state.
			if (item.getRobotID().equals(robotID)) {
				item.setRobotState(state);
				// The item is changed in place and the model fires no change event, so the list is
				// repainted by hand.
				this.robots.repaint();
			}
		}
	}
    
    /**
     * Removes robot specified by it's ID.
     * @param robotID   ID of robot to be removed
     */
    @SuppressWarnings("unchecked")
	public void removeRobotFromList(Long robotID) {
    	
    	DefaultListModel<RobotItem> model = (DefaultListModel<RobotItem>) this.robots.getModel();
    	
    	//  Finds robot with corresponding ID in the list and removes it
    	for (int i = 0; i < model.getSize(); i++)
		{
    		RobotItem item = model.getElementAt(i);
			if (item.getRobotID().equals(robotID))
				model.removeElement(item);
		}
	}

    /**
     * Class representing {@link IWebCrawler} running.  
     *
     */
    @SuppressWarnings("unused")
	private class RobotItem {

    	/** Unique robot ID */
    	private Long robotID;
    	/** String specifying type of IWebCrawler */
    	private String type;
    	/** Base url specified for crawler */ 
    	private String baseURL;
    	/** Current {@link RobotState} of IWebCrawler represented */
    	private RobotState robotState;

    	/**
    	 *  Creates new RobotItem
    	 * @param robotID    Unique robot ID
    	 * @param type       String specifying type of IWebCrawler 
    	 * @param baseURL    Base url specified for crawler   			
    	 */
    	public RobotItem(Long robotID, String type, String baseURL) {
    		this.robotID = robotID;
    		this.type = type;
    		this.baseURL = baseURL;
    	}

    	public String getBaseURL() {
    		return baseURL;
    	}

    	public String getType() {
    		return type;
    	}

    	public RobotState getRobotState() {
    		return robotState;
    	}

    	public void setRobotState(RobotState robotState) {
    		this.robotState = robotState;
    	}
        
    	Long getRobotID() {
    		return robotID;
    	}


    }
    
    /**
     * Handles the control buttons for the robot selected in the list.
     *
     */
    private class RobotsControlListener implements ActionListener {

    	public void actionPerformed(ActionEvent e) {

    		// Only the first selected item is acted on; null means nothing is selected.
    		RobotItem item = robots.getSelectedValue();
    		  
    		if (item == null) {
    			// A null parent centres the dialog on the screen instead of on this panel.
    			JOptionPane.showMessageDialog(
    					null, "Nebyl vybr\u00e1n \u017e\u00e1dn\u00fd robot ze seznamu. Pro pou\u017eit\u00ed funk\u010d\u00ed vyberte n\u011bkter\u00fd.",
    					"Vyberte robota ze seznamu.",
    					JOptionPane.ERROR_MESSAGE);
    		} else {
                // One listener class serves all four buttons and picks the action by event source.
                if (e.getSource().equals(startRobot)) {
                	// Start acts by state: READY starts, PAUSED resumes, STOPPED restarts after an
                	// optional cleanup; any other state does nothing.
                	if (item.getRobotState().equals(RobotState.READY)) {
                		ApplicationFrame.crawlerService.startRobot(item.getRobotID());
                	} else if (item.getRobotState().equals(RobotState.PAUSED)) {
                		ApplicationFrame.crawlerService.resumeRobot(item.getRobotID());
                	} else if (item.getRobotState().equals(RobotState.STOPPED)) {
                		
                		String domain = ApplicationFrame.crawlerService.getHostName(item.getBaseURL());
                		
                		if (ApplicationFrame.sessionService.domainRootFolderExists(domain)) {
                			
                			int response = JOptionPane.showConfirmDialog(
                					null,
                					"P\u0159ejete si vymazat soubory ve slo\u017ece \"" + domain +  "\"?",
                					"Smazat souborz?", 
                					JOptionPane.YES_NO_OPTION);
                			
                			// Declining leaves the files and does not restart the robot.
                			if (response != JOptionPane.YES_OPTION)
                				return;
                			
                			ApplicationFrame.sessionService.clearDomainRootFolder(domain);
                			ApplicationFrame.sessionService.clearDomainRootFolder(item.getBaseURL());
                		}
                			
                		ApplicationFrame.crawlerService.startRobot(item.getRobotID());
                	}
                } else if (e.getSource().equals(pauseRobot)) {
                	if (item.getRobotState().equals(RobotState.RUNNING)) {
                		ApplicationFrame.crawlerService.pauseRobot(item.getRobotID());
                		System.out.println("pausing");
                	}
                } else if (e.getSource().equals(stopRobot)) {
                	// Stop is sent only from RUNNING or PAUSED.
                	if (item.getRobotState().equals(RobotState.RUNNING) || item.getRobotState().equals(RobotState.PAUSED)){
                		ApplicationFrame.crawlerService.stopRobot(item.getRobotID());
                	}
                } else if (e.getSource().equals(destroyRobot)) {
                	// Destroy is sent whatever the robot's state.
                	ApplicationFrame.crawlerService.destroyRobot(item.getRobotID());
                }
    		}
    	}
    }
}
