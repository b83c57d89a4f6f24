package hello;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

public class CityMapLocator extends MIDlet implements CommandListener {

    private Command exitCommand;
    private Command backCommand;
    private Command okCommand;
    private SplashScreen splashScreen;
    private Form MainForm;
    private TextField textField;
    private Image image1;
    private Item mItem;
    private Display display;
    private String city, URL;
    private Alert alert1;
    private boolean midletPaused;
    private Image image;
    private Command Back, Zoom_in, Zoom_out, Help, About;
    private ScrollCanvas scrollCanvas;
    private ChoiceGroup mapTypeGroup;
    private int mapTypeIndex;
    private String mapType;
    private WaitScreen waitScreen;
    private Image image2;
    private SimpleCancellableTask task;
    private int mapZoom, zoomLevel;
    // Request the wait screen serves: 1 show map, 2 zoom in, 3 zoom out
    private int request;

    /**
     * The CityMapLocator constructor.
     */
    public CityMapLocator() {
    }

    /**
     * Switches a current displayable in a display. The display instance is
     * taken from getDisplay method. This method is used by all actions in the
     * design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if
     *        <code>null</code>, then <code>nextDisplayable</code> is set
     *        immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            // The alert is shown first. nextDisplayable becomes current when the alert is
            // dismissed.
            display.setCurrent(alert, nextDisplayable);
        }
    }

    public Image showMap(int zoom) throws IOException{


        city = textField.getString().trim();
        mapZoom = zoom;


        mapTypeIndex = mapTypeGroup.getSelectedIndex();

        // The indices follow the append order in getMapTypeGroup. With only those two entries, one
        // branch always runs. Any other index would keep the previous mapType.
        if (mapTypeIndex == 0) {
            mapType = "roadmap";
        } else if (mapTypeIndex == 1) {
            mapType = "hybrid";
        }

        // urlEncode sits outside the try below, so its IOException goes to the caller instead of
        // showing the alert.
        URL = "http://maps.googleapis.com/maps/api/staticmap?" + "center=" + urlEncode(city) + "&" + "zoom=" + mapZoom + "&size=1000x600&" + "maptype=" + mapType + "&sensor=false";
        System.out.println("Now_URL-----" + URL);

        System.out.println("#######");


        try {
            image = loadImage(URL);
            mItem = new ImageItem(null, image, Item.LAYOUT_DEFAULT, null);
        } catch (IOException ioe) {
            mItem = new StringItem(null, ioe.toString());
            alert1 = new Alert("City Map not found", ioe.toString(), null, AlertType.ERROR);
            alert1.setTimeout(Alert.FOREVER);
            switchDisplayable(alert1, getMainForm());
            return null;
        }

        System.out.println("mItem-------" + mItem);
        System.out.println("image-------" + image);

        switchDisplayable(null, scrollCanvas);
        return image;
    }

    /**
     * Called by the system when a command is invoked on a displayable.
     * @param command the Command that occurred
     * @param displayable the Displayable on which this event has occurred
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == MainForm) {
            if (command == backCommand) {
                exitMIDlet();
            } else if (command == About) {

                alert1 = new Alert("About Application", "Application Name : CityMapLocator  Version : 1.0  By Example Studio ", null, null);
                alert1.setTimeout(Alert.FOREVER);
                display.setCurrent(alert1);

            } else if (command == Help) {

                alert1 = new Alert("Help", "By downloading, installing, or using the City Map Locator application, accessing and using the Google Maps", null, null);
                alert1.setTimeout(Alert.FOREVER);
                display.setCurrent(alert1);

            } else if (command == okCommand) {
                // A blank or whitespace-only city shows an error instead of starting a request.
                if (textField.getString().trim().equals("")) {
                    System.out.println("*******");
                    alert1 = new Alert("City Map not found", "Please Enter the Right City", null, null);
                    alert1.setTimeout(Alert.FOREVER);
                    alert1.setType(AlertType.ERROR);
                    display.setCurrent(alert1);
                } else {
                    // request must be set before the wait screen is shown, because its SUCCESS
                    // handler reads it to choose the action.
                    request = 1;
                    switchDisplayable(null, getWaitScreen());
                }
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getMainForm());
            }

        } else if (displayable == waitScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {


                alert1 = new Alert("", "Error", null, null);
                alert1.setTimeout(Alert.FOREVER);
                alert1.setType(AlertType.ERROR);
                display.setCurrent(alert1);
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                if (request == 1) {
                    System.out.println("vin1");
                    try {
                        scrollCanvas.repaint();
                        showMap(zoomLevel);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (request == 2) {
                    System.out.println("vin2");
                    try {
                        scrollCanvas.repaint();
                        // The zoom level is incremented before the request, so it stays changed
                        // even when the load fails. Back on the map screen resets it to 11.
                        showMap(++zoomLevel);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else if (request == 3) {
                    System.out.println("vin3");
                    try {
                        scrollCanvas.repaint();
                        showMap(--zoomLevel);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("splashScreen");
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getImage1());
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of image1 component.
     * @return the initialized component instance
     */
    public Image getImage1() {
        if (image1 == null) {
            // If the resource can't be loaded, null is returned and the next call tries again,
            // since image1 stays null.
            try {
                image1 = Image.createImage("/q.jpg");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return image1;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            // This command is labelled "Exit", and on the main form it exits the MIDlet.
            backCommand = new Command("Exit", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Show", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of MainForm component.
     * @return the initialized component instance
     */
    public Form getMainForm() {
        if (MainForm == null) {
            MainForm = new Form("Find Map", new Item[]{getTextField(), getMapTypeGroup()
                    });
            MainForm.addCommand(getBackCommand());
            MainForm.addCommand(getOkCommand());
            // Help and About are created in constructorMainApp, which must run before the form is
            // first built.
            MainForm.addCommand(Help);
            MainForm.addCommand(About);
            MainForm.setCommandListener(this);
        }
        return MainForm;
    }

    /**
     * Returns an initiliazed instance of textField component.
     * @return the initialized component instance
     */
    public TextField getTextField() {
        if (textField == null) {
            // The city name is limited to 32 characters.
            textField = new TextField("Enter The City Name", "", 32, TextField.ANY);
        }
        return textField;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // The display is cleared before the MIDlet is destroyed.
        switchDisplayable(null, null);
        destroyApp(true);
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        configHashTable.put("viewMandatory", "true");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager .showAtEnd();
    }

    public ChoiceGroup getMapTypeGroup() {
        if (mapTypeGroup == null) {
            mapTypeGroup = new ChoiceGroup("Choose Map Type", Choice.POPUP);
            mapTypeGroup.append("Road Map", null);
            mapTypeGroup.append("Hybrid Map", null);

        }
        return mapTypeGroup;
    }

    /**
     * Shows the splash screen.
     */
    public void startMIDlet() {
        switchDisplayable(null, getSplashScreen());
    }

    /**
     * Called when the MIDlet is resumed after a pause.
     */
    public void resumeMIDlet() {
    }

    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;

    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new WaitScreen(getDisplay());
            waitScreen.setTitle("");
            waitScreen.setCommandListener(this);
            waitScreen.setText("Wait....");
            // The same task is reused for every show and zoom request, because the wait screen is
            // built only once.
            waitScreen.setTask(getTask());
        }
        return waitScreen;
    }

    /**
     * Returns an initiliazed instance of simpleCancellableTask component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {
            task = new SimpleCancellableTask();
            // execute() does nothing, so the wait screen reports success almost at once. The
            // download then runs in the SUCCESS handler of commandAction, on the event thread.
            task.setExecutable(new Executable() {
                public void execute() throws Exception {
                }
            });
        }
        return task;
    }

    /**
     * Downloads the image at the given URL.
     * @param url the address of the image
     * @return the downloaded image
     */
    public Image loadImage(String url) throws IOException {
        HttpConnection hpc = null;
        DataInputStream dis = null;
        try {
            hpc = (HttpConnection) Connector.open(url);
            int length = (int) hpc.getLength();
            // getLength() is -1 when the server sends no Content-Length, so the array size is
            // clamped to 0 and the stream is read to its end below instead.
            byte[] data = new byte[Math.max(length, 0)];
            dis = new DataInputStream(hpc.openInputStream());
            if (length < 0) {
                // no Content-Length: read to the end of the stream
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = dis.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, n);
                }
                data = bytes.toByteArray();
            } else {
                dis.readFully(data);
            }
            return Image.createImage(data, 0, data.length);
        } finally {
            if (hpc != null) {
                hpc.close();
            }
            if (dis != null) {
                dis.close();
            }
        }
    }

    /**
     * Encodes text for a URL query: UTF-8, with all but letters, digits and
     * "-_.~" written as %XX.
     * @param text the text
     * @return the encoded text
     */
    private static String urlEncode(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0..255, so the checks and hex digits below work
            // for UTF-8 bytes above 127.
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
                encoded.append((char) b);
            } else {
                // The high nibble, then the low nibble, each as an upper-case hex digit. For
                // example, a space (0x20) becomes "%20" and "é" (bytes C3 A9) becomes "%C3%A9".
                encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return encoded.toString();
    }

    /**
     * Called when the MIDlet is started.
     */
    public void startMainApp() {
        // midletPaused tells a resume apart from the first start. Only the first start initializes
        // and shows the splash screen.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Called when the MIDlet is paused.
     */
    public void pauseMainApp() {
        midletPaused = true;
    }

    /**
     * Called when the MIDlet is going to be terminated.
     * @param unconditional if true, then the MidleLet has to be unconditionally
     *        terminated and all resources has to be released.
     */
    public void destroyMainApp(boolean unconditional) {
    }

    /**
     * Called by the system to pause the MIDlet.
     */
    public void pauseApp() {
        // Pauses are ignored until VservManager.startMainApp is set, so midletPaused stays false
        // and the next start runs the fresh-start path.
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    /**
     * Called by the system to terminate the MIDlet.
     * @param unconditional true, when MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        destroyMainApp(unconditional);
    }

    /**
     * Initializes the MIDlet on a fresh start.
     */
    private void initialize() {
    }

    /**
     * Creates the commands and the map canvas.
     */
    public void constructorMainApp() {
        Back = new Command("Back", Command.BACK, 0);
        Zoom_in = new Command("Zoom In", Command.OK, 0);
        Zoom_out = new Command("Zoom Out", Command.OK, 0);
        Help = new Command("Help", Command.HELP, 0);
        About = new Command("About", Command.OK, 0);
        midletPaused = false;
        // 11 is the zoom used for the first map of each search.
        zoomLevel = 11;
        // The canvas constructor adds Back, Zoom_in and Zoom_out, so those commands must be
        // created before this line.
        scrollCanvas = new ScrollCanvas(this);
    }

    protected void startApp() {
        if (VservManager.startMainApp) {
            startMainApp();
        } else {

            // startApp can be called again, for example after a pause. This static flag keeps a
            // second VservManager from being created before startMainApp is set.
            if (isStartInstanceRunning) {
                return;
            }
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("appId", "YOUR_APP_ID");
            configHashTable.put("viewMandatory", "true");
            VservManager vservManager = new VservManager(this, configHashTable);
            vservManager.showAtStart();
        }

    }

    static class ScrollCanvas extends Canvas implements CommandListener {

        private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
        private int imgX;
        private int imgY;
        private final CityMapLocator owner;

        public ScrollCanvas(CityMapLocator owner) {
            this.owner = owner;

            // The offsets start halfway through the scroll range: X runs from 0 to -400 and Y from
            // 0 to -290, in steps of 10.
            imgX = -200;  // initial X offset of image
            imgY = -130;  // initial Y offset of image
            addCommand(owner.Back);
            addCommand(owner.Zoom_in);
            addCommand(owner.Zoom_out);
            setCommandListener(this);
        }

        public void paint(Graphics g) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(owner.image, imgX, imgY, TOP_LEFT); // display the virtual image
        }

        public void keyReleased(int keyCode) {
            int button = getGameAction(keyCode);

            if (button == Canvas.UP || keyCode == KEY_NUM2) {
                if (imgY != 0) {
                    System.out.println("UP");
                    imgY += 10;
                    System.out.println("imgY---" + imgY);
                }
            } else if (button == Canvas.LEFT || keyCode == KEY_NUM4) {
                if (imgX != 0) {
                    System.out.println("LEFT");
                    imgX += 10;
                    System.out.println("imgX---" + imgX);
                }
            } else if (button == Canvas.RIGHT || keyCode == KEY_NUM6) {
                // The limits are tested with != rather than <, so offsets must stay multiples of
                // 10 from the -200/-130 start. From -200, twenty RIGHT presses reach -400 and stop
                // there.
                if (imgX != -400) {
                    System.out.println("RIGHT");
                    imgX -= 10;
                    System.out.println("imgX---" + imgX);
                }
            } else if (button == Canvas.DOWN || keyCode == KEY_NUM8) {
                if (imgY != -290) {
                    System.out.println("DOWN");

                    // This logs the old offset, because the subtraction comes after the print.
                    System.out.println("imgY---" + imgY);
                    imgY -= 10;
                }
            }
            // serviceRepaints makes the new offset appear before the key handler returns.
            repaint();
            serviceRepaints();
        }

        public void commandAction(Command c, Displayable displayable) {

            if (c == owner.Back) {
                // Back clears the city and resets the zoom, so the next search starts at level 11.
                owner.textField.setString("");
                owner.zoomLevel = 11;
                owner.switchDisplayable(null, owner.getMainForm());
            } else if (c == owner.Zoom_in) {
                // Zooming recenters the view, because the new map replaces the old one at the same
                // size.
                imgX = -200;
                imgY = -130;
                owner.request = 2;
                owner.switchDisplayable(null, owner.getWaitScreen());
            } else if (c == owner.Zoom_out) {
                imgX = -200;
                imgY = -130;
                owner.request = 3;
                owner.switchDisplayable(null, owner.getWaitScreen());
            }
        }
    }
}
