package cz.melderio.cvut.pro.crawler;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;

import cz.melderio.cvut.pro.interfaces.webcrawler.ICrawlerListener;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebPagesFilter;
import cz.melderio.cvut.pro.logger.SystemLogger;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <h1> Crawler </h1>
 * Crawler is a class for handling of all Robots running currently.
 * It implements {@code IWebCrawler} interface. The most of the
 * methods of the class is only for more convenient and straight-
 * forward management of the robots.
 * Basic functionality of this class is to prepare the plan of work
 * for a registered Robot based on type of {@code Signed}/{@code Anonymous}
 * and delegate control of the robot's work to a {@code RobotPool}.
 *
 * @see AbstractRobot
 * @see RobotPool
 * @see IWebCrawler
 */
public class Crawler implements IWebCrawler {
    //######## Attributes ########
    /**
     * Singleton of the Crawler class.
     */
    private static Crawler crawler;
    /**
     * Dynamic Array of all event listeners.
     */
    private List<ICrawlerListener> listeners;
    /**
     * Storage of currently running robots.
     */
    private RobotPool robotPool;
    /**
     * Value of a global "robot counter", which can increment itself.
     */
    private int robotCounterInc = 0;
    /**
     * Representation of a Web Client. The only purpose is to download
     * static sources of html pages.
     */
    private WebClient universalClient;

    /**
     * The constructor of Crawler class initialize all attributes and
     * turn of JavaScript and Cascade Style Sheets parsing on the
     * universal Web Client.
     */
    private Crawler() {
        listeners = new ArrayList<>();
        robotPool = new RobotPool();
        // This shared client is used only by crawlPageSet; robots use their own clients.
        universalClient = new WebClient();
        universalClient.getOptions().setJavaScriptEnabled(false);
        universalClient.getOptions().setCssEnabled(false);
    }

    // ########## Singleton Implementation ##########

    /**
     * Singleton implementation.
     * @return Singleton of the Crawler class.
     */
    public static Crawler getInstance() {
        if (crawler == null) {
            crawler = new Crawler();
        }
        return crawler;
    }

    // ########## Attribute Methods ##########

    /**
     * Method starts crawling process of the given robot. The robot
     * start running by calling its {@code run()} method and following
     * its specific scenario.
     *
     * @param robotID An ID of crawled robot.
     * @see AbstractRobot
     */
    @Override
    public void start(Long robotID) {
        // A failed start is only logged; the caller gets no result or exception.
        boolean robotStarted = robotPool.startRobot(robotID);
        if (!robotStarted){
            SystemLogger.logError("Robot "+ robotID + "has not been started. An error occured during starting process.", this.getClass());
        }
    }

    /**
     * Method stops crawling process of the given robot. A paused or
     * running robot changes its state to "stopped".
     *
     * @param robotID An ID of crawled robot.
     * @see AbstractRobot
     */
    @Override
    public void stop(Long robotID) {
        robotPool.stopRobot(robotID);
    }

    /**
     * Method pauses crawling process of currently running robots.
     * The robot-pool will temporarily change run state of given robot
     * for pause and the robot should stop after finishing of currently
     * running process.
     *
     * @param robotID An ID of crawled robot.
     * @see AbstractRobot
     */
    @Override
    public void pause(Long robotID) {
        robotPool.pauseRobot(robotID);
    }

    /**
     * Method resumes a currently paused robot. The robot after
     * receiving resume signal should continue his crawling working.
     * @param robotID An ID of crawled robot.
     * @see AbstractRobot
     */
    @Override
    public void resume(Long robotID) {
        robotPool.resumeRobot(robotID);
    }

    /**
     * Start all robots in the pool.
     *
     * @see AbstractRobot
     */
    @Override
    public void startAll() {
        // getAllIDs returns a copied array, so changes to the pool during the loop do not affect
        // it.
        for (Long currentId : robotPool.getAllIDs()) {
            robotPool.startRobot(currentId);
        }
    }

    /**
     * Stop all robots in the pool.
     *
     * @see AbstractRobot
     */
    @Override
    public void stopAll() {
        for (Long currentId : robotPool.getAllIDs()) {
            robotPool.stopRobot(currentId);
        }
    }

    /**
     * Pause all running robots in the pool.
     *
     * @see AbstractRobot
     */
    @Override
    public void pauseAll() {
        for (Long currentId : robotPool.getAllIDs()) {
            robotPool.pauseRobot(currentId);
        }
    }

    /**
     * Resume all paused robots in the pool.
     *
     * @see AbstractRobot.
     */
    @Override
    public void resumeAll() {
        for (Long currentId : robotPool.getAllIDs()) {
            robotPool.resumeRobot(currentId);
        }
    }

    // ########## Management Methods ##########

    /**
     * Method creates a new instance of AnonymousRobot and
     * register him to the robotPool. After successful registration
     * of a robot, the ID of a robot is returned, if the registration
     * process was unsuccessful, returns null.
     *
     * @param startUrl An initial URL for crawling process.
     * @return ID of a newly created robot.
     * @see AnonymousRobot
     */
    @Override
    public Long registerAnonymousRobot(String startUrl) {
        // IDs start at 1 and grow by one per successful registration. The counter advances only
        // after the pool accepts the robot, so a failed add reuses the same ID next time.
        long robotID = robotCounterInc + 1;
        AnonymousRobot robot = new AnonymousRobot(this, robotID);
        if (robotPool.addRobot(robotID, robot)) {
            // The start URL is set and listeners are notified only after the pool has accepted the
            // robot.
            robot.setStartURL(startUrl);
            robotCounterInc = (int) robotID;
            notifyListenersNewRobotCreated(robotID, "Anonymous", startUrl);
            return robotID;
        }
        return null;
    }

    /**
     * Method creates a new instance of SignedRobot and
     * registers him to the RobotPool. After successful registration
     * returns the ID of a newly initialized robot. If the
     * registration process was unsuccessful, returns null.
     *
     * @param startUrl  An initial URL for crawling process.
     * @param userName  UserName for signing robot in.
     * @param userPwd   Password for signing robot in.
     * @param signInForm An instance of {@link IForm} used for the
     *                  signing in and signing out process.
     *
     * @return ID of a newly created robot.
     * @see SignedRobot
     */
    @Override
    public Long registerSignedRobot(String startUrl, String userName,
                                    String userPwd, IForm signInForm) {
        long robotID = robotCounterInc + 1;
        SignedRobot signedRobot = new SignedRobot(this, robotID, signInForm);
        // Credentials and the logout link are set before the pool check, so signInForm is
        // dereferenced even when registration then fails.
        signedRobot.setUserCredentials(userName, userPwd, signInForm.getLogoutLink());
        if (robotPool.addRobot(robotID, signedRobot)) {
            signedRobot.setStartURL(startUrl);
            robotCounterInc = (int) robotID;
            notifyListenersNewRobotCreated(robotID, "Signed", startUrl);
            return robotID;
        }
        return null;
    }

    /**
     * Method unregister a robot with same ID from the robotPool.
     * @param robotID Id of the robot.
     * @return True if the robot was found and destroyed.
     */
    @Override
    public boolean unregisterRobot(Long robotID) {
        boolean robotDestroyed = robotPool.destroyRobot(robotID);

        // Listeners learn of a removal only when a robot was actually in the pool.
        if(robotDestroyed){
            notifyListenersRobotDestroyed(robotID);
        }

        return robotDestroyed;
    }

    @Override
    public void registerListener(ICrawlerListener listener) {
        listeners.add(listener);
    }

    // ########## Management Methods ##########

    /**
     * Method prepares a given robot for a new run of an already registered Robot.
     * The robot's visited pages are cleared, so the robot can start the process
     * from scratch.
     *
     * @param robotID Id of the robot.
     * @see AbstractRobot
     */
    @Override
    public void resetRobot(Long robotID) {
        robotPool.resetRobot(robotID);
    }

    /**
     * Method prepares all currently not running robots from Robot Pool
     * for their new runs. Their visited pages are cleared, so the robots
     * can start the process from scratch.
     *
     * @see AbstractRobot
     */
    @Override
    public void resetRobots() {
        // resetRobot changes only robots in STOPPED, FAILED or FINISHED; the rest stay as they
        // are.
        for (Long robotID : robotPool.getAllIDs()) {
            this.resetRobot(robotID);
        }
    }

    /**
     * Method returns current state of the given robot.
     *
     * @param robotID Id of the robot.
     * @return Current state of the given robot, or null if it is not registered.
     */
    @Override
    public RobotState getRobotState(Long robotID) {
        AbstractRobot robot = robotPool.getRobot(robotID);
        if (robot != null) {
            return robot.getRobotState();
        }
        return null;
    }

    /**
     * Method overrides currently saved start URL of a given robot.
     * @param startURL New start URL for a robot.
     * @param robotID Id of the robot.
     */
    @Override
    public void changeStartURL(String startURL, Long robotID) {
        AbstractRobot robot = robotPool.getRobot(robotID);
        if (robot != null) {
            robot.setStartURL(startURL);
        }
    }

    /**
     * The method returns an empty {@link IForm} object (Simple form), that can be
     * used for the {@link #registerSignedRobot(String, String, String, IForm)} method.
     *
     * @return Empty {@link IForm} object (Simple form).
     */
    @Override
    public IForm getEmptyForm() {
        return new SimpleForm();
    }

    // ########### LISTENER NOTIFICATIONS ###########

    void notifyListenersChangeRobotState(RobotState state, Long robotID) {
        // Listeners run synchronously on whichever thread changed the state, which may be a robot
        // thread.
        for (ICrawlerListener listener : listeners) {
            listener.notifyRobotStateUpdate(robotID, state);
        }
    }

    void notifyListenersPageDownloaded(String URL, String page, Long robotID) {
        SystemLogger.logInfo("Robot " + robotID + ": New page downloaded" + URL, this.getClass());
        for (ICrawlerListener listener : listeners) {
            listener.notifyNewPageDownloaded(robotID, URL, page);
        }
    }

    void notifyListenersLinkObtained(Long robotID, String sourceURL, String targetURL) {
        for (ICrawlerListener listener : listeners) {
            listener.notifyLinkObtained(robotID, sourceURL, targetURL);
        }
    }

    void notifyListenersNewRobotCreated(Long robotID, String type, String startURL) {
        SystemLogger.logInfo("New " + type + " robot created for start URL: " + startURL, this.getClass());
        for (ICrawlerListener listener : listeners) {
            listener.notifyNewRobotCreated(robotID, type, startURL);
        }
    }

    void notifyListenersRobotDestroyed(Long robotID) {
        for (ICrawlerListener listener : listeners) {
            listener.notifyRobotDestroyed(robotID);
        }
    }

    void notifyListenersSinglePageDownloaded(File folder, String url, boolean downloadFlag, String pageContent){
        for (ICrawlerListener listener : listeners) {
            listener.notifySinglePageDownloaded(folder, url, downloadFlag, pageContent);
        }
    }

    // ######## OTHER ########


    @Override
    public void crawlPageSet(File folder, String[] URLs){
        // URLs are processed one by one in array order. Non-2xx responses, HTTP error exceptions
        // and IO errors skip that URL silently, so the rest are still fetched.
        for (int i = 0; i < URLs.length; i++) {
            try {
                // With JavaScript and CSS off, this fetches only the page source.
                Page page = universalClient.getPage(URLs[i]); // Get only the base page without parsing content.
                int statusCode = page.getWebResponse().getStatusCode();
                // Any 2xx status counts as success; other statuses produce no file and no
                // notification.
                boolean pageReceivedSuccessfully = statusCode >= 200 && statusCode < 300; // The whole interval is valid as status code.
                if (pageReceivedSuccessfully){
                    // The scheme is stripped before the name is built, so the http and https forms
                    // of one address map to the same file. ".html" is always appended.
                    String fileName = CommonFunctions.getFileNameWithoutSlashes(URLs[i].replace("http://","").replace("https://","")) + ".html";
                    notifyListenersSinglePageDownloaded(folder, fileName, pageReceivedSuccessfully, page.getWebResponse().getContentAsString());
                }
            } catch (FailingHttpStatusCodeException | IOException ignored) {

            }
        }
    }

    /**
     * @return History of the robot, or null if it is not registered.
     */
    @Override
    public StringBuilder getRobotHistory(Long robotID){
        AbstractRobot robot = this.robotPool.getRobot(robotID);
        return robot != null ? robot.getHistory() : null;
    }


    // ########## COLLECTION OF ROBOTS ##########

    /**
     * The responsibility of this class is to control,
     * manage and access the individual robots. Anyway, this class does not
     * manage or behave somehow with memory allocation of the running instances.
     * RobotPool uses Map as a representation of a pool of all robots.
     */
    private class RobotPool {
        /**
         * Keyed by robot ID, with one robot per ID.
         */
        private Map<Long, AbstractRobot> robots;

        RobotPool() {
            robots = new HashMap<>();
        }

        // ########## New Add/Access methods ##########

        /**
         * Method adds a new robot into the pool of running robots. It is mandatory
         * to check before addition, whether a Robot with same ID is already registered
         * in the RobotPool.
         *
         * @param ID     An ID of new robot.
         * @param toRun A child class of AbstractRobot which should be run by calling
         *               {@code run()} method.
         * @return True if Instance of a robot was not present in the pool and was
         * successfully added. False if there was a Robot with same ID in pool.
         */

        boolean addRobot(Long ID, AbstractRobot toRun) {
            // Never replaces an existing robot; a duplicate ID returns false.
            if (!this.robots.containsKey(ID)) {
                robots.put(ID, toRun);
                return true;
            }
            return false;
        }

        /**
         * If the Robot with specified ID is present in robot pool and is
         * {@code READY}, its thread is started. A {@code STOPPED} robot has its
         * visited URLs cleared and is switched to {@code RUNNING}.
         *
         * @param ID An Id of a crawled robot.
         * @return True if the robot's thread was started or the stopped robot switched to {@code RUNNING}.
         */
        boolean startRobot(Long ID) {
            if (robots.containsKey(ID)) {
                AbstractRobot robot = robots.get(ID);
                // A thread is started only for a READY robot.
                if (robot.getRobotState() == RobotState.READY) {
                    // A Thread can be started only once. A robot reset to READY after an earlier
                    // run makes start throw IllegalThreadStateException. A robot whose thread still
                    // runs crawls again by itself; otherwise crawl runs on a new thread, so the
                    // caller is not blocked.
                    try {
                        robot.start();
                    }
                    catch (IllegalThreadStateException ex){
                        if (!robot.isAlive()) {
                            new Thread(robot::crawl).start();
                        }
                    }
                    return true;
                }
                else if (robot.getRobotState().equals(RobotState.STOPPED)){
                    // Visited URLs are cleared first so that the new run revisits pages.
                    robot.clearVisitedURLs();
                    robot.changeState(RobotState.RUNNING);
                    return true;
                }
            }
            SystemLogger.logError("Cannot start robot. "+ ((!robots.containsKey(ID))?"Robot is not set.":"Thread is not set."), this.getClass());
            return false;
        }

        /**
         * This method checks if robot with specified ID is present in robotPool.
         * If the robot is present, its state is checked to be set to either
         * {@code PAUSED} or {@code RUNNING} and after that it crawling process
         * can be safely stopped. If any of this conditions is not fulfilled,
         * method does nothing.
         *
         * @param ID An Id of a crawled robot.
         */
        void stopRobot(Long ID) {
            if (this.robots.containsKey(ID)) {
                AbstractRobot robot = robots.get(ID);
                // Only PAUSED or RUNNING robots are stopped; other states are left unchanged.
                if (robot.getRobotState().equals(RobotState.PAUSED) || robot.getRobotState().equals(RobotState.RUNNING)) {
                    robot.changeState(RobotState.STOPPED);
                }
            }
        }

        /**
         * This method pauses the robot with the given ID, if its
         * {@link cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState}
         * is {@code RUNNING}.
         *
         * @param id An Id of a crawled robot.
         */
        void pauseRobot(Long id) {
            AbstractRobot robot = robots.get(id);
            // Pauses only from RUNNING; setPause checks the state again. An unknown ID does nothing.
            if (robot != null && robot.getRobotState() == RobotState.RUNNING) {
                robots.get(id).setPause(true);
            }
        }

        void resumeRobot(Long ID) {
            AbstractRobot robot = robots.get(ID);
            if (robot != null && robot.getRobotState() == RobotState.PAUSED) {
                robots.get(ID).setPause(false);
            }
        }

        /**
         * Returns the robot registered under the given ID.
         *
         * @param ID An Id of a crawled robot.
         * @return Instance of a robot with given Id, or null if there is none.
         */
        AbstractRobot getRobot(Long ID) {
            return robots.get(ID);
        }

        void resetRobot(Long ID) {
            AbstractRobot robot = robots.get(ID);
            // Visited URLs are cleared before the switch to READY so the next start crawls from
            // scratch. Robots in other states, and unknown IDs, are left unchanged.
            if (robot != null && (robot.getRobotState() == RobotState.STOPPED || robot.getRobotState() == RobotState.FAILED || robot.getRobotState() == RobotState.FINISHED)){
                robot.clearVisitedURLs();
                robot.changeState(RobotState.READY);
            }
        }

        /**
         * Returns ID of all registered robot in the Robot Pool.
         * The returned array is typically size 0..N where N is
         * number of currently registered robots in the RobotPool
         *
         * @return Array of IDs of robots registered in the Robot Pool.
         */
        Long[] getAllIDs() {
            // Copies the keys into a new array, so callers may add or remove robots while
            // iterating over it.
            return robots.keySet().toArray(new Long[0]);
        }

        boolean destroyRobot(Long ID) {
            // SEARCH FOR A KEY
            Set<Long> keys = robots.keySet();
            Iterator<Long> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Long key = iterator.next();
                if (key.equals(ID)) {
                    // Goes through Crawler.stop, so a running or paused robot switches to STOPPED,
                    // and listeners are told, before it is removed. Returning right after remove
                    // keeps the iterator from advancing over the changed map.
                    stop(ID);
                    robots.remove(key);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void addFilter(IWebPagesFilter filter, Long robotID) {
        AbstractRobot robot = robotPool.getRobot(robotID);
        if (robot instanceof AnonymousRobot) {
            ((AnonymousRobot) robot).registerFilter(filter);
        }
    }

    @Override
    public void removeFilter(IWebPagesFilter filter, Long robotID) {
        AbstractRobot robot = robotPool.getRobot(robotID);
        if (robot instanceof AnonymousRobot) {
            ((AnonymousRobot) robot).unregisterFilter(filter);
        }
    }

}
