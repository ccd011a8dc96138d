package cz.melderio.cvut.pro.crawler;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.SgmlPage;
import com.gargoylesoftware.htmlunit.WebClient;

import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebPagesFilter;
import cz.melderio.cvut.pro.logger.SystemLogger;

import java.util.HashSet;

/**
 * <h1>AbstractRobot</h1>
 * Abstract class that predetermines some common attributes and
 * methods for all robots. The responsibility of this class is
 * to include common attribute and method for all Sub-Robots.
 */
abstract class AbstractRobot extends Thread {
    // ################## ATTRIBUTES ##################
    /**
     * Details behavior of given robot as value of ( @linkplain IWebCrawler.RobotState )
     * enumeration.
     * @see IWebCrawler.RobotState
     */
    protected IWebCrawler.RobotState state;
    /**
     * ID of a given robot, assigned by the Crawler.
     */
    protected Long robotID;
    /**
     * A reference to the main Crawler.
     */
    protected Crawler crawler;
    /**
     * Domain for which given robot is initialized.
     */
    protected String baseURL;
    /**
     * A page which initialize the Robot and from where parsing starts.
     */
    protected String startURL;
    protected WebClient client;
    protected StringBuilder history;
    protected Validator validator;
    protected URLPreprocessor preprocessor;
    protected HashSet<String> visitedURLs;

    // ################## ENUM ##################

    static enum LogMessage {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    // ################## CONSTRUCTOR ##################

    /**
     * Constructor of AbstractRobot class. Sets up the web client
     * and puts the robot into the {@code READY} state.
     *
     * @param crawler Receives a reference to crawler.
     * @param robotID An ID of given robot.
     */
    public AbstractRobot(Crawler crawler, Long robotID) {
        this.crawler = crawler;
        this.robotID = robotID;
        // Each robot has its own WebClient, which emulates Firefox 24, follows redirects and has
        // JavaScript off, so robots do not share cookies or sessions.
        client = new WebClient(BrowserVersion.FIREFOX_24);
        client.getOptions().setRedirectEnabled(true);
        client.getOptions().setJavaScriptEnabled(false);
        preprocessor = new URLPreprocessor();
        history = new StringBuilder();
        // State starts as null, so this always notifies listeners with READY. It happens while the
        // Crawler is still constructing the robot, before the robot is in the pool or announced as
        // created.
        changeState(IWebCrawler.RobotState.READY);
    }

    // ################## FUNCTIONAL METHODS ##################

    /**
     * The method is responsible for changing state of a robot.
     * Uses Crawler instance to notify his listening classes
     * (Interaction Service) for the change.
     *
     * @param state New state of a robot.
     */
    synchronized void changeState(IWebCrawler.RobotState state) {
        // Listeners hear only about real transitions; setting the same state twice sends nothing.
        if (this.state != state) {
            this.state = state;
            crawler.notifyListenersChangeRobotState(state, robotID);
        }
    }

    /**
     * The method is used to pause/resume an {@code AbstractRobot} class.
     * First will check, whether current state of robot equals to
     * either {@code RobotState.PAUSED} or {@code RobotState.RUNNING}
     * state and after that assign new robot state.
     *
     * @param pause Boolean to switch the method to run state.
     */
    void setPause(boolean pause) {
        // Only PAUSED and RUNNING toggle. A robot in any other state ignores pause and resume.
        if (state == IWebCrawler.RobotState.PAUSED || state == IWebCrawler.RobotState.RUNNING) {
            changeState(pause ? IWebCrawler.RobotState.PAUSED : IWebCrawler.RobotState.RUNNING);
        }
    }

    /**
     * Method to return current state of the robot.
     *
     * @return Returns current robot's state.
     */
    IWebCrawler.RobotState getRobotState() {
        return state;
    }


    // ################## INIT METHODS ##################

    /**
     * Setter of the domain variable.
     *
     * @param baseURL Domain of given Robot.
     */
    void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Delete all visited URLs, because they can be different between session.
     */
    void clearVisitedURLs(){
        this.visitedURLs.clear();
    }

    /**
     * Log the given text.
     *
     * @param log       Text to be logged.
     * @param type Way to classify the log. Enumeration item.
     * @see cz.melderio.cvut.pro.crawler.AbstractRobot.LogMessage
     */
    void log(String log, LogMessage type) {
        // DEBUG goes only to the system log. INFO, WARN and ERROR are also appended to history as
        // one CRLF-terminated line each, e.g. "(WARN) text\r\n".
        switch (type) {
            case DEBUG:
                SystemLogger.logDebug(log, this.getClass());
                break;
            case INFO:
                SystemLogger.logInfo(log, this.getClass());
                this.history.append("(INFO) " + log + "\r\n");
                break;
            case WARN:
                SystemLogger.logWarn(log, this.getClass());
                this.history.append("(WARN) " + log + "\r\n");
                break;
            case ERROR:
                SystemLogger.logError(log, this.getClass());
                this.history.append("(ERROR) " + log + "\r\n");
                break;
        }
    }
    /**
     * Returns history of given robot.
     * @return StringBuilder with whole robots history.
     */
    StringBuilder getHistory(){
        // Returns the live builder, not a copy, so callers see later entries and can modify it.
        return this.history;
    }

    // ################## METHODS TO OVERRIDE ##################

    /**
     * Call the method, which suits current robot.
     * When overriding this method always start it with
     * {@code startProcess()} method.
     */
    @Override
    public void run() {
        // Subclass behaviour lives in startProcess; crawl is not called from here.
        startProcess();
    }

    /**
     * Behavior of the thread after start.
     */
    protected abstract void crawl();

    /**
     * Setter of a start URL of the Sub-Robot. From this URL the
     * robot start its crawling process.
     */
    abstract void setStartURL(String startURL);

    /**
     * Method supervises the start of the robot and delegates to the
     * {@code crawl()} method.<br>
     * <b>WARNING: </b> This method should be start AS FIRST when
     * calling {@code run()} method.
     */
    protected abstract void startProcess();

    /**
     * Parse all links on given page.
     *
     * @param indexPage Page to be parsed.
     */
    protected abstract boolean parseLinks(SgmlPage indexPage);

    /**
     * Cuts the fragment part following '#' off a URL.
     */
    protected class URLPreprocessor{
        String deleteRedundancySubstrings(String url){
            int fragmentStart = url.indexOf('#');
            return fragmentStart < 0 ? url : url.substring(0, fragmentStart);
        }
    }

    /**
     * Combines filters with logical AND; an empty chain accepts everything.
     */
    protected class FilterChain {
        private HashSet<IWebPagesFilter> filters = new HashSet<IWebPagesFilter>();

        public FilterChain() {

        }

        // ########## Filter by URL

        boolean validate(String page) {
            if (!this.filters.isEmpty()) {
                for (IWebPagesFilter filter : filters) {
                    // Stops at the first rejecting filter. HashSet order is unspecified, so which
                    // filter gets to reject first is unspecified too.
                    if (!filter.validate(page)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Entry i ends true only if every filter accepted pages[i]. All entries start true, so an
         * empty chain accepts the whole set.
         */
        boolean[] validateSet(String[] pages) {
            boolean[] results = new boolean[pages.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = true;
            }
            if (!this.filters.isEmpty()){
                for (IWebPagesFilter filter : filters) {
                    boolean[] currentFilterResult = filter.validateSet(pages);
                    for (int i = 0; i < currentFilterResult.length; i++) {
                        if (!currentFilterResult[i]) {
                            results[i] = false;
                        }
                    }
                }
            }
            return results;
        }

        // ########## Filter by content

        boolean validateContent(String content) {
            if (!this.filters.isEmpty()){
                for (IWebPagesFilter filter : filters) {
                    if (!filter.validateContent(content)) {
                        return false;
                    }
                }
            }
            return true;
        }

       // ########## Manipulate with filters

        boolean containsFilterType(Class clazz) {
            for (IWebPagesFilter filter : this.filters) {
                // Filter types are compared by simple class name, so two classes with the same
                // simple name in different packages count as one type.
                if (clazz.getSimpleName().equals(filter.getClass().getSimpleName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Allows at most one filter per type. Adding a second filter of the same type returns
         * false and keeps the first.
         */
        boolean add(IWebPagesFilter filter) {
            if (!this.containsFilterType(filter.getClass())){
                return this.filters.add(filter);
            }
            else{
                return false;
            }
        }

        /**
         * Removal requires a filter of the same type to be present and then an equal object in the
         * set; otherwise it returns false.
         */
        boolean remove(IWebPagesFilter filter) {
            if (containsFilterType(filter.getClass())){
                return this.filters.remove(filter);
            }
            else {
                return false;
            }

        }
    }
}
