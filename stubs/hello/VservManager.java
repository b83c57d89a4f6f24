/*
 * Stand-in for the Vserv ad SDK's VservManager: it shows no ad and hands
 * the app on as the SDK does after its ad.
 */
package hello;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Shows the ads at the start and at the end of the app.
 */
public class VservManager {

    /**
     * True once the start ad has handed the app on.
     */
    public static boolean startMainApp;

    private final MIDlet midlet;

    /**
     * Creates the manager for a MIDlet.
     * @param midlet the MIDlet that shows the ads
     * @param config the ad settings
     */
    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /**
     * Shows the start ad, then starts the app.
     */
    public void showAtStart() {
        startMainApp = true;
        CityMapLocator app = (CityMapLocator) midlet;
        app.constructorMainApp();
        app.startMainApp();
    }

    /**
     * Shows the end ad, then ends the MIDlet.
     */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
