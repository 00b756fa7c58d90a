package net.callerix.karotz.installer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import net.callerix.karotz.installer.comm.KarotzComm;
import net.callerix.karotz.installer.res.Rs;
import net.callerix.karotz.installer.step.StepCommonPanel;
import net.callerix.karotz.installer.step.end.StepEnd;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventTopicSubscriber;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpServer;

/**
 * What the tests share: a scripted device on a pty pair, an account service, Swing helpers and a
 * child JVM for the paths that end the program.
 */
public class Fixtures {

    public static final String OK = "{\"response\":\"OK\"}";
    public static final String KO = "{\"response\":\"KO\"}";
    /** Three networks seen, one of them with an empty Name */
    public static final String NETWORKS = "{\"response\":\"OK\",\"networks\":["
            + "{\"Name\":\"Home\",\"Address\":\"00:00:00:00:00:01\",\"Encryption\":\"WPA2\",\"Quality\":\"50\",\"Detail\":\"\"},"
            + "{\"Name\":\"\",\"Address\":\"00:00:00:00:00:03\",\"Encryption\":\"Open\",\"Quality\":\"20\",\"Detail\":\"\"},"
            + "{\"Name\":\"Far\",\"Address\":\"00:00:00:00:00:02\",\"Encryption\":\"WEP\",\"Quality\":\" 70 \",\"Detail\":\"\"}]}";
    public static final String KPSW = "device-password-1";

    /** The "step" events published, in order */
    public static final List<String> steps = new CopyOnWriteArrayList<String>();
    private static final EventTopicSubscriber<String> stepRecorder = (topic, data) -> steps.add(data);
    /** The query of the last request to the account service */
    public static volatile String lastQuery;

    static {
        Rs.setLocale(Locale.getDefault());
        EventBus.subscribe("step", stepRecorder);
    }

    /**
     * The account service on 127.0.0.1, reached through the JVM's proxy settings: user@example.com
     * with the password secret is known, and gets KPSW with force=true.
     */
    public static HttpServer account() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/install", exchange -> {
            lastQuery = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
            boolean known = lastQuery.startsWith("ulogin=user@example.com&upsw=secret&");
            String kpsw = known && lastQuery.endsWith("&force=true") ? " kpsw=\"" + KPSW + "\"" : "";
            byte[] body = ("<karotz_auth version=\"1\"><authentification user=\"" + (known ? "known" : "unknown") + "\""
                    + kpsw + "/></karotz_auth>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /**
     * A device on a pty pair from socat: KarotzComm gets one end as its port, this answers on the
     * other. A command with no answer set gets none.
     */
    public static class Device implements Closeable {
        public final String port;
        public final List<JsonNode> received = new CopyOnWriteArrayList<JsonNode>();
        private final Map<String, List<String>> replies = new ConcurrentHashMap<String, List<String>>();
        private final Process socat;

        public Device() throws Exception {
            String dir = Files.createTempDirectory("pty").toString();
            port = dir + "/host";
            File end = new File(dir + "/device");
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + end).start();
            while (!end.exists() || !new File(port).exists()) {
                Thread.sleep(20);
            }
            final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(end)));
            final OutputStream out = new FileOutputStream(end);
            answer("ping", OK);
            Thread thread = new Thread(() -> {
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        JsonNode cmd = new ObjectMapper().readTree(line);
                        received.add(cmd);
                        List<String> reply = replies.get(cmd.path("cmd").asText());
                        if (reply != null) {
                            out.write((reply.size() > 1 ? reply.remove(0) : reply.get(0)).getBytes("UTF-8"));
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // the line is closed
                }
            });
            thread.setDaemon(true);
            thread.start();
            KarotzComm.setPortname(port);
        }

        /** Answers cmd with these bodies in turn, the last one for good */
        public Device answer(String cmd, String... bodies) {
            List<String> framed = new CopyOnWriteArrayList<String>();
            for (String body : bodies) {
                framed.add("OK\n" + body.split("\n").length + "\n" + body + "\n");
            }
            return raw(cmd, framed);
        }

        public Device raw(String cmd, List<String> replies) {
            this.replies.put(cmd, replies);
            return this;
        }

        /** The commands received under that name */
        public List<JsonNode> received(String cmd) {
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode node : received) {
                if (cmd.equals(node.path("cmd").asText())) {
                    found.add(node);
                }
            }
            return found;
        }

        public JsonNode last(String cmd) {
            List<JsonNode> found = received(cmd);
            return found.isEmpty() ? null : found.get(found.size() - 1);
        }

        @Override
        public void close() throws IOException {
            try {
                if (KarotzComm.isConnected()) {
                    KarotzComm.disconnect();
                }
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                socat.destroy();
            }
        }
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    public static void click(final AbstractButton button) throws Exception {
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /** Waits up to 20 s for the condition, checked on the event thread */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The first shown component of that type below root, or null */
    public static <T> T find(Container root, Class<T> type) {
        for (Component child : root.getComponents()) {
            if (child.isVisible() && type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child.isVisible() && child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Runs main below in a new JVM and returns its exit status */
    public static int child(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Fixtures.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }

    /**
     * In the child JVM: "firmware PORT" connects to the device on PORT; "RADIO PANEL" chooses that
     * LED colour on the end step and clicks Next on the screen it leads to. Status 3 if nothing
     * ended the program.
     */
    public static void main(String[] args) throws Exception {
        if ("firmware".equals(args[0])) {
            KarotzComm.setPortname(args[1]);
            KarotzComm.connectKarotz();
        } else {
            StepEnd end = new StepEnd();
            end.setActive(true);
            StepCommonPanel chooser = field(end, "stepChooseColor");
            ((StepCommonPanel) field(end, "waitPanel")).getButtonsPanel().getNextButtonOn().doClick();
            ((JRadioButton) field(chooser, args[0])).setSelected(true);
            chooser.getButtonsPanel().getNextButtonOn().doClick();
            ((StepCommonPanel) field(end, args[1])).getButtonsPanel().getNextButtonOn().doClick();
        }
        System.exit(3);
    }
}
