/*
 * Runs the CityMapLocator MIDlet once in headless MicroEmulator and drives it by pressing commands
 * and keys, checking the screens and the map requests it makes. start opens a local HTTP server,
 * routes the app's HTTP traffic to it through the proxy settings and launches the MIDlet. The
 * fields are shared by every test, and each test starts on the screen the previous one left. For
 * example, tests 07 to 09 begin on the map canvas that test 06 ends on. answer chooses the
 * server's reply, and queries records every request.
 */
package hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.netbeans.microedition.lcdui.WaitScreen;

import com.sun.net.httpserver.HttpServer;

import maps.StaticMapServer;

/**
 * Runs CityMapLocator in headless MicroEmulator, one MIDlet for the whole
 * class, against the stand-in map server; the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityMapLocatorTest {

    /**
     * An opaque ARGB colour. paint fills the image with it first, so any pixel still GREEN was
     * left untouched by the canvas.
     */
    private static final int GREEN = 0xFF00FF00;
    /**
     * The server's handler thread appends to this list while the test thread reads it, so the list
     * must allow concurrent reads and writes.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<String>();
    private static CityMapLocator midlet;
    private static Display display;
    private static DisplayAccess access;
    /** How the map server answers: 0 through the stand-in, 200 with a map of unknown length, else with this error. */
    private static volatile int answer;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which the proxy settings below then read back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/staticmap", exchange -> {
            // The query is recorded before any reply, so mapAfter also counts requests that get an
            // error.
            queries.add(exchange.getRequestURI().getRawQuery());
            if (answer == 0) {
                new StaticMapServer().handle(exchange);
                return;
            }
            // A length of 0 sends a body of unknown length; -1 sends no body at all, as for the
            // 404 in test06.
            exchange.sendResponseHeaders(answer, answer == 200 ? 0 : -1);
            if (answer == 200) {
                // A new TYPE_INT_RGB image is all black, so after this reply the canvas paints
                // non-green pixels, as test06 checks at pixel 0.
                ImageIO.write(new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB), "png", exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
        // HTTP requests for any host go to this server through the proxy, and the request path
        // still has to match the context above.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The system class loader is used so the MIDlet and VservManager are the same classes the
        // test uses, which lets the cast below work and lets test01 read startMainApp.
        Headless.main(new String[]{"--usesystemclassloader", "hello.CityMapLocator"});
        midlet = (CityMapLocator) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the events queued so far have been handled. */
    private static void settle() throws InterruptedException {
        // callSerially runs after the events already queued. If they don't finish within 10
        // seconds, the assertion fails the test.
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Waits until the user sees a screen with this title. */
    private static Displayable shown(String title) throws InterruptedException {
        // 200 tries with 50 ms sleeps gives about 10 seconds before failing.
        for (int i = 0; i < 200; i++) {
            settle();
            Displayable current = display.getCurrent();
            // String.valueOf turns null into "null", so shown(null) matches a screen with no
            // title, such as the map canvas.
            if (current != null && String.valueOf(title).equals(String.valueOf(current.getTitle()))) {
                return current;
            }
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached.
        fail("not shown: " + title + ", but " + display.getCurrent());
        return null;
    }

    /** Presses the command with this label on the current screen. */
    private static void press(String label) {
        // The command is found by label, and the first match is pressed.
        for (Object ui : access.getCurrentUI().getCommandsUI()) {
            if (((CommandUI) ui).getCommand().getLabel().equals(label)) {
                // The command is delivered on the test thread, not through a key event.
                access.commandAction(((CommandUI) ui).getCommand(), display.getCurrent());
                return;
            }
        }
        fail("no command " + label + " on " + display.getCurrent());
    }

    /** Presses Show on the form for a city and map type, and waits for the map. */
    private static String showMap(String city, int mapType) throws InterruptedException {
        // Item 0 is the city field and item 1 is the map type choice, in the order test01 checks.
        Form form = (Form) shown("Find Map");
        ((TextField) form.get(0)).setString(city);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(mapType, true);
        return mapAfter(() -> press("Show"));
    }

    /** Runs a user action and waits for the map it downloads; returns its query. */
    private static String mapAfter(Runnable action) throws InterruptedException {
        // Counting first means the loop waits for exactly this action's request. The assertion
        // after it fails if none or more than one request arrives.
        int asked = queries.size();
        action.run();
        for (int i = 0; i < 200 && queries.size() == asked; i++) {
            Thread.sleep(50);
        }
        assertEquals(asked + 1, queries.size());
        // A new map screen has no title, so shown(null) waits for it before the type is checked.
        assertTrue(shown(null) instanceof CityMapLocator.ScrollCanvas);
        // The query is raw, so encoded characters stay as sent, as in São Paulo becoming
        // S%C3%A3o%20Paulo.
        return queries.get(asked);
    }

    /** What the map canvas paints on a green image of this size. */
    private static int[] paint(int width, int height) {
        // paint calls the canvas directly on the current thread, into an image of any size, not on
        // the emulator screen.
        Image screen = Image.createImage(width, height);
        Graphics g = screen.getGraphics();
        g.setColor(GREEN);
        g.fillRect(0, 0, width, height);
        ((CityMapLocator.ScrollCanvas) display.getCurrent()).paint(g);
        int[] pixels = new int[width * height];
        // Pixels come back row by row as ARGB, so point x, y is at index y * width + x.
        screen.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Keys are sent as releases one at a time, then a single settle waits for all of them.
     */
    private static void keys(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            access.keyReleased(keyCode);
        }
        settle();
    }

    /**
     * switchDisplayable is called directly to return to the form from any screen without pressing
     * a command.
     */
    private static void backToForm() throws InterruptedException {
        midlet.switchDisplayable(null, midlet.getMainForm());
        shown("Find Map");
    }

    @Test
    public void test01StartShowsSplashThenFormOnKey() throws Exception {
        assertTrue(VservManager.startMainApp);
        shown("splashScreen");
        access.keyPressed(Canvas.KEY_NUM5);
        Form form = (Form) shown("Find Map");
        assertEquals("Enter The City Name", form.get(0).getLabel());
        ChoiceGroup mapType = (ChoiceGroup) form.get(1);
        assertEquals("Road Map", mapType.getString(0));
        assertEquals("Hybrid Map", mapType.getString(1));
    }

    @Test
    public void test02ShowWithoutCityAlerts() throws Exception {
        // Both an empty city and one of only spaces must raise the alert, and neither may send a
        // request.
        for (String city : new String[]{"", "   "}) {
            backToForm();
            ((TextField) midlet.getMainForm().get(0)).setString(city);
            press("Show");
            assertEquals("Please Enter the Right City", ((Alert) shown("City Map not found")).getString());
        }
        assertTrue(queries.isEmpty());
    }

    @Test
    public void test03HelpAndAbout() throws Exception {
        backToForm();
        press("Help");
        assertTrue(((Alert) shown("Help")).getString().startsWith("By downloading"));
        backToForm();
        press("About");
        assertTrue(((Alert) shown("About Application")).getString().contains("Version : 1.0"));
    }

    @Test
    public void test04PauseAndStartKeepScreen() throws Exception {
        backToForm();
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        settle();
        assertSame(midlet.getMainForm(), display.getCurrent());
    }

    @Test
    public void test05FailureFromWaitScreenAlerts() throws Exception {
        backToForm();
        access.commandAction(WaitScreen.FAILURE_COMMAND, midlet.getWaitScreen());
        // The failure alert has an empty title and the text "Error".
        assertEquals("Error", ((Alert) shown("")).getString());
    }

    @Test
    public void test06ShowDownloadsRoadOrHybridMap() throws Exception {
        backToForm();
        assertEquals("center=Paris&zoom=11&size=1000x600&maptype=roadmap&sensor=false", showMap("Paris", 0));
        // At a width of 1000, pixel x, y is at index y * 1000 + x. So index 469 * 1000 + 799 is
        // the map's last painted point, and the two checks after it are one column right and one
        // row down.
        int[] screen = paint(1000, 600);
        // the map is drawn 200 left and 130 up: a 1000x600 image ends at 800, 470
        assertNotEquals(GREEN, screen[469 * 1000 + 799]);
        assertEquals(GREEN, screen[469 * 1000 + 800]);
        assertEquals(GREEN, screen[470 * 1000 + 799]);
        backToForm();
        assertTrue(showMap("Rome", 1).contains("center=Rome&zoom=11&size=1000x600&maptype=hybrid"));
        backToForm();
        // A 404 with no body must end in an alert, and no map screen may appear.
        answer = 404;
        ((TextField) midlet.getMainForm().get(0)).setString("Oslo");
        press("Show");
        assertTrue(((Alert) shown("City Map not found")).getString().startsWith("java.io.FileNotFoundException"));
        press("OK");
        shown("Find Map");
        // The reply has no known length and holds a plain black picture.
        answer = 200;
        showMap("Lima", 0);
        assertNotEquals(GREEN, paint(100, 100)[0]);
        backToForm();
        answer = 0;
        assertTrue(showMap("São Paulo", 0).startsWith("center=S%C3%A3o%20Paulo&zoom=11&"));
    }

    @Test
    public void test07ZoomInThenOut() throws Exception {
        // Each zoom command downloads again, going from 11 to 12 and back to 11.
        assertTrue(mapAfter(() -> press("Zoom In")).contains("zoom=12"));
        assertTrue(mapAfter(() -> press("Zoom Out")).contains("zoom=11"));
    }

    @Test
    public void test08ScrollKeysMoveMapUntilEdge() throws Exception {
        Canvas canvas = (Canvas) display.getCurrent();
        int[] before = paint(100, 100);
        keys(canvas.getKeyCode(Canvas.RIGHT), 1);
        int[] after = paint(100, 100);
        // In each row, columns 10 to 99 before the key must equal columns 0 to 89 after it.
        for (int y = 0; y < 100; y++) {
            // the map moved 10 to the left
            assertArrayEquals(Arrays.copyOfRange(before, y * 100 + 10, y * 100 + 100), Arrays.copyOfRange(after, y * 100, y * 100 + 90));
        }
        // Each pair holds a number key and an arrow key for the same direction. Twenty presses of
        // each reach the edge, and one more press of each must leave the picture unchanged.
        int[][] edges = {{Canvas.KEY_NUM4, canvas.getKeyCode(Canvas.LEFT)}, {Canvas.KEY_NUM2, canvas.getKeyCode(Canvas.UP)},
                {Canvas.KEY_NUM6, canvas.getKeyCode(Canvas.RIGHT)}, {Canvas.KEY_NUM8, canvas.getKeyCode(Canvas.DOWN)}};
        for (int[] edge : edges) {
            keys(edge[0], 20);
            keys(edge[1], 20);
            int[] atEdge = paint(100, 100);
            keys(edge[1], 1);
            keys(edge[0], 1);
            assertTrue(Arrays.equals(atEdge, paint(100, 100)));
            assertFalse(Arrays.equals(before, atEdge));
        }
    }

    @Test
    public void test09BackEmptiesFormAndResetsZoom() throws Exception {
        // Zooming to 12 first shows that Back both clears the city and resets the next map to zoom
        // 11.
        mapAfter(() -> press("Zoom In"));
        press("Back");
        Form form = (Form) shown("Find Map");
        assertEquals("", ((TextField) form.get(0)).getString());
        assertTrue(showMap("Oslo", 0).contains("zoom=11"));
    }

    @Test
    public void test10ExitEndsMIDlet() throws Exception {
        backToForm();
        press("Exit");
        // Polls for up to about 10 seconds until the emulator no longer holds this MIDlet.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
