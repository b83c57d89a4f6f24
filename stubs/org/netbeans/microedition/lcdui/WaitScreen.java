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

import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * A screen that shows a text while its task runs, then tells its listener
 * how the task ended.
 */
public class WaitScreen extends Canvas {

    /**
     * Sent to the listener when the task ends normally.
     */
    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);

    /**
     * Sent to the listener when the task throws.
     */
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);

    private final Display display;
    private CommandListener listener;
    private SimpleCancellableTask task;
    private String text;

    /**
     * Creates the wait screen.
     * @param display the display it is shown on
     */
    public WaitScreen(Display display) {
        this.display = display;
    }

    /**
     * Sets the text shown while the task runs.
     * @param text the text
     */
    public void setText(String text) {
        this.text = text;
        repaint();
    }

    /**
     * Sets the task run each time the screen is shown.
     * @param task the task
     */
    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    /**
     * Sets the listener that gets SUCCESS_COMMAND or FAILURE_COMMAND.
     * @param listener the listener
     */
    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    protected void showNotify() {
        new Thread() {
            public void run() {
                Command result = SUCCESS_COMMAND;
                try {
                    if (task != null) {
                        task.execute();
                    }
                } catch (Exception e) {
                    result = FAILURE_COMMAND;
                }
                final Command command = result;
                display.callSerially(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.commandAction(command, WaitScreen.this);
                        }
                    }
                });
            }
        }.start();
    }
}
