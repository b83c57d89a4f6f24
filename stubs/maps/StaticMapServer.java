/*
 * Stand-in for the Google Static Maps server, which cannot be reached here:
 * a small HTTP server on 127.0.0.1 that draws a plain map picture from the
 * request (map type, centre and zoom) instead of a real map.
 */
package maps;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers GET /maps/api/staticmap with a PNG of the requested size.
 */
public class StaticMapServer implements HttpHandler {

    /**
     * Serves maps on 127.0.0.1 until the process ends.
     * @param args the port
     * @throws IOException when the port cannot be opened
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/maps/api/staticmap", new StaticMapServer());
        server.start();
    }

    /**
     * Draws the map the request asks for and sends it with its length.
     * @param exchange the request and its answer
     * @throws IOException when the answer cannot be sent
     */
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String[] size = query.get("size").split("x");
        int zoom = Integer.parseInt(query.get("zoom"));
        boolean hybrid = "hybrid".equals(query.get("maptype"));
        // Unlike Google Static Maps, which sends a real map, this draws a grid labelled with the
        // centre and zoom, at whatever size is asked.
        BufferedImage map = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = map.createGraphics();
        g.setColor(hybrid ? new Color(0x3A5F3A) : new Color(0xF2EFE9));
        g.fillRect(0, 0, map.getWidth(), map.getHeight());
        g.setColor(hybrid ? new Color(0xF5D76E) : Color.WHITE);
        int step = 8 * Math.max(zoom, 1);
        for (int x = step; x < map.getWidth(); x += step) {
            g.fillRect(x, 0, 3, map.getHeight());
        }
        for (int y = step; y < map.getHeight(); y += step) {
            g.fillRect(0, y, map.getWidth(), 3);
        }
        g.setColor(hybrid ? Color.WHITE : Color.BLACK);
        for (int y = 40; y < map.getHeight(); y += 60) {
            for (int x = 10; x < map.getWidth(); x += 160) {
                g.drawString(query.get("center") + " zoom " + zoom, x, y);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(map, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream body = exchange.getResponseBody();
        png.writeTo(body);
        body.close();
    }
}
