package com.mivalia.stubs;

import com.mivalia.upuavsdk.UPUAV;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone, a device. Its SD card is a folder, and the web server it runs on that
 * card is a com.sun.net.httpserver on 127.0.0.1 at a free port: GET of a file on the card, DELETE
 * of one (204) and GET /version_info (the firmware version). The app's fixed address reaches it
 * through the JVM's http.proxyHost / http.proxyPort, which start() points at this server.
 * ShadowUPUAV, the SDK stand-in, links to it and turns its state into the SDK's events; the
 * methods under "the world" are what happens to a drone in flight.
 */
public class Drone {
    public static final String ADDRESS = "127.0.0.1";
    public static final int CAMERA_WIDTH = 1280;
    public static final int CAMERA_HEIGHT = 720;
    static final String FIRMWARE_VERSION = "V1.5.2";

    private static Drone running;

    public final File card;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String previousProxyPort;
    private final List<ShadowUPUAV> links = new ArrayList<>();
    private volatile boolean cardPresent = true;
    private int battery = 100;
    private int flyStatus = UPUAV.CAN_TAKEOFF;
    private int headless = UPUAV.HEADLESS_OFF;
    private boolean handDetector;
    private boolean tracking;
    private boolean following;
    private int fileNumber;
    private volatile int linkSpeed;

    /** What the SDK sent: stick values {roll, pitch, throttle, yaw}, calibrations, rollovers, turns. */
    public final List<int[]> moves = new ArrayList<>();
    public int rectifies;
    public int rollovers;
    public int turns;

    private Drone(File card) throws IOException {
        this.card = card;
        card.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
        previousProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", ADDRESS);
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Switches the drone on with the given folder as its SD card. */
    public static Drone start(File card) throws IOException {
        running = new Drone(card);
        return running;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (previousProxyPort == null) {
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyPort", previousProxyPort);
        }
        links.clear();
        running = null;
    }

    /** The drone that answers at this address, or null. */
    static Drone at(String address) {
        return running != null && ADDRESS.equals(address) ? running : null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(card, path.substring(1));
        if ("GET".equals(exchange.getRequestMethod()) && "/version_info".equals(path)) {
            send(exchange, 200, ("firmware " + FIRMWARE_VERSION + "\n").getBytes());
        } else if (!cardPresent || !file.isFile() || !card.equals(file.getParentFile())) {
            send(exchange, 404, null);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if ("DELETE".equals(exchange.getRequestMethod())) {
            send(exchange, file.delete() ? 204 : 500, null);
        } else {
            send(exchange, 405, null);
        }
    }

    private void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                // A slow link sends a kilobyte at a time at its speed.
                for (int sent = 0; sent < body.length; sent += 1024) {
                    out.write(body, sent, Math.min(1024, body.length - sent));
                    out.flush();
                    if (linkSpeed > 0) {
                        Thread.sleep(1000L * 1024 / linkSpeed);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        exchange.close();
    }

    // --- the link, used by ShadowUPUAV ---

    void link(ShadowUPUAV sdk) {
        links.add(sdk);
    }

    void unlink(ShadowUPUAV sdk) {
        links.remove(sdk);
    }

    public boolean isLinked() {
        return !links.isEmpty();
    }

    /** Sends the control status {battery, fly status, headless, rectify} to every linked SDK. */
    void sendStatus() {
        for (ShadowUPUAV sdk : new ArrayList<>(links)) {
            sdk.post(UPUAV.UPUAV_ControlStatusChanged, new int[]{battery, flyStatus, headless, 0}, null);
        }
    }

    void setHeadless(int value) {
        headless = value;
        sendStatus();
    }

    int[] storageCapacity() {
        long mb = 1024 * 1024;
        return cardPresent
                ? new int[]{1, (int) (card.getUsableSpace() / mb), (int) (card.getTotalSpace() / mb)}
                : new int[]{0, 0, 0};
    }

    void setTracking(boolean on) {
        tracking = on;
        if (!on) {
            following = false;
        }
    }

    void setFollowing(boolean on) {
        following = on;
    }

    void setHandDetector(boolean on) {
        handDetector = on;
    }

    public int getFlyStatus() {
        return flyStatus;
    }

    public int getHeadless() {
        return headless;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isHandDetectorOn() {
        return handDetector;
    }

    public boolean isStreaming() {
        for (ShadowUPUAV sdk : links) {
            if (sdk.isPreviewing()) {
                return true;
            }
        }
        return false;
    }

    // --- the card ---

    boolean hasCard() {
        return cardPresent;
    }

    /** Takes photos with the drone's camera onto its card. */
    void takePhotos(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            ImageIO.write(cameraFrame(), "jpg", new File(card, String.format("PIC_%04d.jpg", ++fileNumber)));
        }
    }

    /** Leaves a recorded video on the card, with its thumbnail beside it. */
    void saveVideo(byte[] video) throws IOException {
        String name = String.format("VID_%04d", ++fileNumber);
        Files.write(new File(card, name + ".mp4").toPath(), video);
        ImageIO.write(cameraFrame(), "jpg", new File(card, ".thumb_" + name + ".jpg"));
    }

    /** The photos on the card as comma-joined URLs at the given address, or null. */
    String photoURLs(String address) {
        return join(address, "", ".jpg");
    }

    /** {the videos' URLs, their thumbnails' URLs}, each null when there is no video. */
    String[] videoURLs(String address) {
        return new String[]{join(address, "", ".mp4"), join(address, ".thumb_", ".jpg")};
    }

    private String join(String address, String prefix, String suffix) {
        String[] names = card.list();
        if (!cardPresent || names == null) {
            return null;
        }
        Arrays.sort(names);
        StringBuilder urls = new StringBuilder();
        for (String name : names) {
            if (name.endsWith(suffix) && name.startsWith(prefix) && (!prefix.isEmpty() || !name.startsWith("."))) {
                urls.append(urls.length() == 0 ? "" : ",")
                        .append("http://").append(address).append(':').append(port()).append('/').append(name);
            }
        }
        return urls.length() == 0 ? null : urls.toString();
    }

    /** Writes the photo at in scaled up two times to out; false when in can't be read. */
    static boolean scaleUp(File in, File out) {
        try {
            BufferedImage photo = in.isFile() ? ImageIO.read(in) : null;
            if (photo == null) {
                return false;
            }
            BufferedImage large = new BufferedImage(photo.getWidth() * 2, photo.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = large.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(photo, 0, 0, large.getWidth(), large.getHeight(), null);
            g.dispose();
            out.getParentFile().mkdirs();
            return ImageIO.write(large, "jpg", out);
        } catch (IOException e) {
            return false;
        }
    }

    static BufferedImage cameraFrame() {
        BufferedImage frame = new BufferedImage(CAMERA_WIDTH, CAMERA_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(0x5D8AA8));
        g.fillRect(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT / 2);
        g.setColor(new Color(0x4F7942));
        g.fillRect(0, CAMERA_HEIGHT / 2, CAMERA_WIDTH, CAMERA_HEIGHT / 2);
        g.dispose();
        return frame;
    }

    // --- the world ---

    /** The Wi-Fi link drops: every linked SDK reports the loss. */
    public void dropLink() {
        for (ShadowUPUAV sdk : new ArrayList<>(links)) {
            sdk.linkLost();
        }
        links.clear();
    }

    public void setBattery(int level) {
        battery = level;
        sendStatus();
    }

    /** The flight controller reports a new fly status (0 cannot take off or land, 1 landed, 2 flying). */
    public void setFlyStatus(int status) {
        flyStatus = status;
        sendStatus();
    }

    /** The Wi-Fi link slows to this many bytes a second; 0 is full speed. */
    public void setLinkSpeed(int bytesPerSecond) {
        linkSpeed = bytesPerSecond;
    }

    public void setCard(boolean present) {
        cardPresent = present;
    }

    /** The tracked target leaves the camera's view. */
    public void loseTarget() {
        if (tracking) {
            setTracking(false);
            for (ShadowUPUAV sdk : new ArrayList<>(links)) {
                sdk.post(UPUAV.UPUAV_TrackStopped, null, null);
            }
        }
    }

    /** A hand is shown to the camera; only the running detector reports it. */
    public void showHand() {
        if (handDetector) {
            for (ShadowUPUAV sdk : new ArrayList<>(links)) {
                sdk.post(UPUAV.UPUAV_DetectorSuccess, null, null);
            }
        }
    }
}
