/*
 * Stand-in for the NetBeans MIDP components library, which no registry
 * serves: only what CityMapLocator calls.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that paints an image until a key is pressed.
 */
public class SplashScreen extends Canvas {

    /**
     * Sent to the listener when a key dismisses the screen.
     */
    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);

    private CommandListener listener;
    private Image image;

    /**
     * Creates the splash screen.
     * @param display the display it is shown on
     */
    public SplashScreen(Display display) {
    }

    /**
     * Sets the image painted in the middle of the screen.
     * @param image the image
     */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /**
     * Sets the listener that gets DISMISS_COMMAND.
     * @param listener the listener
     */
    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Only a key dismisses it here, while the library's splash screen can also time out.
     */
    protected void keyPressed(int keyCode) {
        if (listener != null) {
            listener.commandAction(DISMISS_COMMAND, this);
        }
    }
}
