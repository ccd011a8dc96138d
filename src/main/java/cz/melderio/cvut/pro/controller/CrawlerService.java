/*
 * Connects the crawler to the GUI and the session store as a singleton. It subscribes itself to
 * the Crawler when it is built. It forwards robot creation, state changes and removal to the main
 * page's robots panel, passes downloaded pages to SessionService and writes single fetched pages
 * to disk. The command methods run the other way and delegate each robot operation to the Crawler
 * singleton. Only the state, page, link and creation callbacks synchronize on this instance.
 */
package cz.melderio.cvut.pro.controller;

import cz.melderio.cvut.pro.crawler.Crawler;
import cz.melderio.cvut.pro.gui.ApplicationFrame;
import cz.melderio.cvut.pro.interfaces.webcrawler.ICrawlerListener;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.logger.SystemLogger;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class CrawlerService implements ICrawlerListener {
    private static CrawlerService service;
    private SessionService sessionService;
    private Crawler crawler;

    /**
     * Registration happens here, so the single instance is subscribed once; the Crawler's listener
     * list accepts duplicates.
     */
    private CrawlerService() {
        crawler = Crawler.getInstance();
        sessionService = SessionService.getInstance();
        // Subscribe the Interaction service to the Crawler's events.
        crawler.registerListener(this);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance and one subscription.
     */
    public synchronized static CrawlerService getInstance() {
        if (service == null){
            service = new CrawlerService();
        }
        return service;
    }

    @Override
    public synchronized void notifyRobotStateUpdate(Long robotID, IWebCrawler.RobotState state) {
        // Change robot's view in list.
        ApplicationFrame.getInstance().getMainPage().getRobotsPanel().robotStateChanged(robotID, state);
    }
    @Override
    public synchronized void notifyNewPageDownloaded(Long robotID, String URL, String pageContent) {
        // Delegate work to SessionService.
        sessionService.savePage(URL, pageContent);
    }
    /**
     * Link events are received but ignored.
     */
    @Override
    public synchronized void notifyLinkObtained(Long robotID, String sourceURL, String targetURL){
    }

    @Override
    public synchronized void notifyNewRobotCreated(Long robotID, String type, String startURL) {
        ApplicationFrame.getInstance().getMainPage().getRobotsPanel().addRobotToList(robotID, type, startURL);
    }

    @Override
    public void notifyRobotDestroyed(Long robotID) {
        ApplicationFrame.getInstance().getMainPage().getRobotsPanel().removeRobotFromList(robotID);
    }

    /**
     * Writes only when downloadFlag is true. The url is used as a bare file name inside folder;
     * crawlPageSet passes a name ending in ".html". A page that cannot be written is logged as an
     * error.
     */
    @Override
    public void notifySinglePageDownloaded(File folder, String url, boolean downloadFlag, String pageContent){
        if (downloadFlag){
            File page = new File(folder.getAbsolutePath() + File.separator + url);
            try {
                // The boolean result is ignored, so a file that already exists is still handed to
                // writeContentIntoFile.
                page.createNewFile();
                CommonFunctions.writeContentIntoFile(page, pageContent);
            } catch (IOException e) {
                e.printStackTrace();
                SystemLogger.logError("Page " + url + " cannot be saved into " + folder.getAbsolutePath(), this.getClass());
            }
        }
    }

    /**
     * Returns null when the pool already holds a robot under the next ID.
     */
    public Long registerAnonymousRobot(String startURL){
        return crawler.registerAnonymousRobot(startURL);
    }

    public Long registerSignedRobot(String startURL, String username, String password, IForm form){
        return crawler.registerSignedRobot(startURL, username, password, form);
    }

    public void startRobot(Long robotID){
        crawler.start(robotID);
    }

    public void pauseRobot(Long robotID){
        crawler.pause(robotID);
    }

    public void resumeRobot(Long robotID){
        crawler.resume(robotID);
    }

    public void stopRobot(Long robotID){
        crawler.stop(robotID);
    }

    public void resetRobot(Long robotID){
        crawler.resetRobot(robotID);
    }

    /**
     * Null when no robot is registered under the ID.
     */
    public IWebCrawler.RobotState getRobotState(Long robotID){
        return crawler.getRobotState(robotID);
    }

    public IForm getNewForm(){
        return crawler.getEmptyForm();
    }

    /**
     * False for an unknown ID; on success the Crawler calls notifyRobotDestroyed back, which
     * removes the robot from the panel.
     */
    public boolean destroyRobot(Long robotID){
        return crawler.unregisterRobot(robotID);
    }

    public String getHostName(String url){
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each URL that fails or answers outside 200 to 299 is skipped silently. Each success returns
     * through notifySinglePageDownloaded with the flag set.
     */
    public void downloadPageSet(File folder, String[] pageSet){
        crawler.crawlPageSet(folder, pageSet);
    }
}
