/*
 * Binds to loopback with two handlers; /search builds its one URL from the request's Host header,
 * so it points back at the address the client used, and /images/ renders a PNG per request;
 * nothing is served until start runs.
 */
package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image search service that the app names, which is gone. It answers
 * /search?q=NAME in the shape the app reads (responseData.results[].url), with one result made
 * from the query that points at /images/NAME.png, a picture this server draws itself: a square in
 * a colour taken from the name.
 *
 * Start it with: java stubs/search/imagesearch/ImageSearchServer.java 18089
 */
public class ImageSearchServer {

    private final HttpServer server;

    public ImageSearchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = parameter(exchange.getRequestURI().getRawQuery(), "q");
                if (query == null) {
                    send(exchange, 400, "text/plain", "q is missing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/"
                        + URLEncoder.encode(query, "UTF-8").replace("+", "%20") + ".png";
                String json = "{\"responseData\":{\"results\":[{\"url\":\"" + url + "\"}]},\"responseStatus\":200}";
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                // Hue is the low byte of the hash of the path after /images/, ".png" included, so
                // a name always gets one colour.
                graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
                graphics.fillRect(0, 0, 64, 64);
                graphics.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String parameter(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        new ImageSearchServer(port).start();
        System.out.println("Image search stand-in on http://127.0.0.1:" + port + "/search?q=NAME");
    }
}
