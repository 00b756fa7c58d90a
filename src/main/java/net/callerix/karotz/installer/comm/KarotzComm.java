/*
 * Talks to a device over a serial link by sending one JSON command per line, and wraps each
 * command as a typed call. connectKarotz picks a transport. On Linux and OS X it opens the device
 * file under /dev as plain file streams; on other systems it goes through RxTxConnect and tries
 * each serial port in turn. Either way the streams land in the shared static in and out, and a
 * connect attempt succeeds only when a ping gets an OK reply. execCommand connects on demand,
 * writes a command and reads a reply made of a header line, a line count and that many body lines,
 * which the typed methods parse with Jackson.
 */
package net.callerix.karotz.installer.comm;

import gnu.io.CommPort;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KarotzComm {

    private static final Logger logger = LoggerFactory.getLogger(KarotzComm.class);

    /**
     * Preferred or discovered port name, set by setPortname or by the /dev scan in connectUnix. It
     * is kept after a failed connect, so later attempts reuse it.
     */
    static String portname = null;
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Reader for the current connection. Both transports store their streams in these fields, and
     * every command reads and writes through getIn and getOut.
     */
    static BufferedReader in;

    private static CommPort commPort = null;
    private static OutputStream out;

    /**
     * execCommand reads this flag to decide whether to connect first. Nothing here checks that the
     * streams are still alive.
     */
    private static boolean connected = false;

    // *************************************/
    // ********** connect karotz ***********/
    // *************************************/
    public static boolean connectKarotz() throws Exception {
        // Both streams are reset before a transport is chosen. The OS test treats Linux and OS X
        // alike and sends every other system down the RXTX path.
        boolean connect;
        in = null;
        out = null;

        if (isLinux() || isOsx()) {
            connect = connectUnix();
            connected = connect;
        } else {
            connect = connectWindows();
            connected = connect;
        }
        return connect;
    }

    /**
     * Retries the whole port list for up to 90 seconds. Returns true at the first port that opens
     * and answers a ping, and false once the time runs out. Open failures are logged and skipped.
     */
    public static boolean connectWindows() throws Exception {
        long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) <= 90000) {
            List<String> portList = RxTxConnect.getCommList();
            if (portname != null) {
                // add selected port in first position
                portList.add(portname);
            }

            // The preferred port was appended last, so reversing puts it first, and the other
            // ports are then tried in reverse enumeration order. With ports [COM1, COM3] and
            // portname COM5, the order is COM5, COM3, COM1.
            Collections.reverse(portList);
            for (String port : portList) {
                try {
                    // For a name that matches no port, getKarotzComm falls back to some serial
                    // port. A null identifier fails here as an exception, so both cases end up as
                    // a skipped port.
                    RxTxConnect.connectKarotz(RxTxConnect.getKarotzComm(port));
                } catch (Exception e) {
                    logger.info("cannot connect to :" + port);
                    continue;
                }

                in = RxTxConnect.in;
                out = RxTxConnect.out;
                // Set before pinging because ping goes through execCommand, which would otherwise
                // start a fresh connect from inside this one.
                connected = true;
                Thread.sleep(500);

                if (ping()) {
                    connected = true;
                } else {
                    // The RXTX streams must be closed and nulled before the next port, because
                    // RxTxConnect.connectKarotz does nothing while its output stream is still set.
                    RxTxConnect.disconnectKarotz();

                    in = RxTxConnect.in;
                    out = RxTxConnect.out;
                    connected = false;
                }

                if (connected) {
                    // One more second of pause after a good ping, before callers start sending
                    // commands.
                    Thread.sleep(1000);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Marks the link down and closes whichever transport connectKarotz chose. Neither branch
     * checks for null, so the streams must have been opened.
     */
    public static void disconnect() throws Exception {
        connected = false;
        if (isLinux() || isOsx()) {
            out.close();
            in.close();
        } else {
            RxTxConnect.disconnectKarotz();
        }
    }

    /**
     * Without a preferred port, takes the first /dev entry, in directory listing order, whose name
     * contains tty.usbmodem on OS X or ttyACM0 on Linux.
     */
    public static boolean connectUnix() throws Exception {
        if (portname == null) {
            String deviceName;
            if (isOsx()) {
                deviceName = "tty.usbmodem";
            } else {
                deviceName = "ttyACM0";
            }

            File dir = new File("/dev");
            String[] children = dir.list();
            for (String filename : children) {
                if (filename.contains(deviceName)) {
                    portname = "/dev/" + filename;
                    break;
                }
            }
        }
        boolean isConnected = false;
        if (portname != null) {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(portname)));
            out = new FileOutputStream(portname);
            // Marked connected before the ping for the same reason as on the RXTX path: ping runs
            // through execCommand.
            connected = true;
            connected = ping();
            isConnected = connected;
            // On a failed ping both streams are closed but portname stays set, so the next attempt
            // reuses it without scanning /dev.
            if (!isConnected) {
                in.close();
                out.close();
            }
        }
        return isConnected;
    }

    // *************************************/
    // ************ basics tools ***********/
    // *************************************/

    private static boolean ping() {
        // Sends a ping with a 1.5-second budget and is true only when the reply's response field
        // reads OK. Any exception, including a timeout or a reply that is not JSON, counts as
        // false.
        boolean rep;
        try {
            String result = execCommand("{\"cmd\":\"ping\"}", 1500);
            JsonNode rootNode = mapper.readValue(result, JsonNode.class);
            rep = "OK".equals(rootNode.findValue("response").getValueAsText());
        } catch (Exception e) {
            // error is ok because disconnect exception generate exception
            logger.error("", e);
            rep = false;
        }
        return rep;
    }

    /**
     * Discards bytes already waiting, so a late reply to an earlier command is not read as the
     * answer to the next one. The time spent counts against the caller's budget from start.
     */
    private static void clearBuffer(long start, long timeout) throws Exception {
        while (getIn().ready()) {
            if ((System.currentTimeMillis() - start) > timeout) {
                throw new TimeoutException();
            }
            getIn().read();
            logger.info("clear byte");
        }

    }

    /**
     * Retries a blocking readLine until it yields a line, sleeping 100 ms after each IOException.
     * The timeout is checked only between attempts, so a read that blocks does not time out by
     * itself.
     */
    private static String readLine(long start, long timeout) throws InterruptedException, TimeoutException {
        String result = null;
        while (result == null) {
            if ((System.currentTimeMillis() - start) > timeout) {
                throw new TimeoutException();
            }
            try {
                result = getIn().readLine();
            } catch (IOException e) {
                logger.info("waiting data");
                Thread.sleep(100);
            }
        }
        return result;
    }

    /**
     * timeout is a total budget in milliseconds measured from entry, so time spent connecting,
     * clearing, waiting and reading all counts against it. With timeout 5000, a reply first ready
     * at 4.8 s can still succeed, but nothing ready by 5 s gives a TimeoutException.
     */
    public static String execCommand(String cmd, long timeout) throws Exception {
        long start = System.currentTimeMillis();

        if (!isConnected()) {
            if (!connectKarotz()) {
                throw new IOException("cannot connect to the device");
            }
            Thread.sleep(100);
        }

        try {

            clearBuffer(start, timeout);

            String command = cmd + "\n";
            getOut().write(command.getBytes());
            logger.info("command: " + cmd);
            getOut().flush();

        } catch (Exception e) {
            // A failed write closes the connection before rethrowing, so the next command
            // reconnects.
            disconnect();
            throw e;
        }

        // Polls every 100 ms until the reader has data, so the blocking reads below start only
        // once a reply has begun.
        while (!getIn().ready()) {
            if (timeout < (System.currentTimeMillis() - start)) {
                throw new TimeoutException();
            }
            Thread.sleep(100);
        }

        StringBuffer buffer = new StringBuffer();

        // Reply layout: a first line that is only logged, then a line with the count of body
        // lines. For example, header, 3, a, b, c gives nbLine 3 and returns a, b and c joined by
        // newlines.
        String firstLine = readLine(start, timeout).trim();

        String secondLine = readLine(start, timeout).trim();

        // A second line starting with answear opens a fixed web page in the desktop browser, then
        // after half a second exits the whole JVM without returning.
        if (secondLine != null && secondLine.startsWith("answear")) {
            // open url
            try {
                Desktop.getDesktop().browse(new URI("http://www.device-vendor.example/flashage"));
            } catch (Exception e) {
                logger.error("", e);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                logger.error("", e);
            }
            System.exit(0);
        }

        logger.info(firstLine);

        // A second line that is not a number throws NumberFormatException here.
        int nbLine = Integer.parseInt(secondLine);
        logger.info("nbLine: " + nbLine);
        for (int i = 0; i < nbLine; i++) {
            String line = readLine(start, timeout);
            // Body lines are trimmed and joined with newlines. The final trim drops the trailing
            // newline, so zero body lines give an empty string.
            buffer.append(line.trim()).append('\n');
            logger.info(i + ":\t" + line);
        }

        return buffer.toString().trim();
    }

    // *************************************/
    // ************ Karotz method **********/
    // *************************************/

    private static List<Network> networkListFromJsonNode(JsonNode listNode) {

        // Builds one Network per array entry whose Name is present and non-empty, and skips all
        // others. findValue also searches nested nodes. On kept entries Address, Encryption,
        // Quality and Detail must be present, or a NullPointerException follows.
        List<Network> networkList = new ArrayList<Network>();
        for (int i = 0; i < listNode.size(); i++) {
            JsonNode node = listNode.get(i);
            JsonNode nameNode = node.findValue("Name");
            String name = (nameNode != null) ? nameNode.getValueAsText() : null;
            if ((name != null) && (!name.equals(""))) {
                Network network = new Network();
                String address = node.findValue("Address").getValueAsText();
                network.setAddress(address);
                String encryption = node.findValue("Encryption").getValueAsText();
                network.setEncryption(encryption);
                network.setName(name);
                String quality = node.findValue("Quality").getValueAsText();
                network.setQuality(quality);
                String detail = node.findValue("Detail").getValueAsText();
                network.setDetail(detail);
                networkList.add(network);
            }
        }
        return networkList;
    }

    public static List<Network> getNetworkList() throws Exception {
        List<Network> networkList;
        // Allows 60 seconds, far more than other commands. A response other than OK gives an empty
        // list rather than an error.
        String result = execCommand("{\"cmd\": \"get_networks\"}", 60000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        if ("OK".equals(rootNode.findValue("response").getValueAsText())) {
            networkList = networkListFromJsonNode(rootNode.findValue("networks"));
        } else {
            networkList = new ArrayList<>();
        }
        return networkList;
    }

    public static String getWifiStatus() throws Exception {
        String rep;
        String result = execCommand("{\"cmd\":\"get_wifi_status\"}", 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        if ("OK".equals(rootNode.findValue("response").getValueAsText())) {
            rep = rootNode.findValue("status").getValueAsText();
        } else {
            // A non-OK response comes back as the status string ERROR instead of an exception.
            rep = "ERROR";
        }
        return rep;
    }

    /**
     * Polls once a second while the status is Not-Associated and returns the first other status,
     * ERROR included. Each poll has its own 5-second budget and the timeout is only checked
     * between polls, so the wait can run past timeout.
     */
    public static String waitWifiStatus(long timeout) throws Exception {
        long start = System.currentTimeMillis();

        String status = getWifiStatus();

        while ("Not-Associated".equals(status)) {
            if ((System.currentTimeMillis() - start) > timeout) {
                throw new TimeoutException();
            }
            Thread.sleep(1000);
            status = getWifiStatus();
        }

        return status;
    }

    public static boolean isKarotzConnected() throws Exception {
        // True only when the device answers is_connected with response OK.
        String result = execCommand("{\"cmd\":\"is_connected\"}", 15000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return "OK".equals(rootNode.findValue("response").getValueAsText());
    }

    /**
     * Same polling pattern as waitWifiStatus: one check per second until true, and a
     * TimeoutException once timeout ms have passed.
     */
    public static void waitConnected(long timeout) throws Exception {
        long start = System.currentTimeMillis();

        while (!isKarotzConnected()) {
            if ((System.currentTimeMillis() - start) > timeout) {
                throw new TimeoutException();
            }

            Thread.sleep(1000);
        }

    }

    public static String getId() throws Exception {
        String result = execCommand("{\"cmd\":\"get_id\"}", 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        // Reads the id field without checking response, so a reply lacking id throws
        // NullPointerException.
        return rootNode.findValue("id").getValueAsText();
    }

    public static String setPass(String pass) throws Exception {

        // Jackson turns the map into one JSON object with the password escaped as a JSON string,
        // so it fits on the single command line.
        Map map = new HashMap();
        map.put("cmd", "set_pass");
        map.put("pwd", pass);

        String result = execCommand(mapper.writeValueAsString(map), 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return rootNode.findValue("response").getValueAsText();
    }

    /**
     * Builds a set_wifi command with encryption sent in lower case. WEP sends the key at top
     * level. WPA and WPA2 send a settings object whose ssid and psk are wrapped in literal double
     * quotes; the two differ only in proto, WPA versus RSN. Other encryption values send just ssid
     * and encryption, and a null encryption throws NullPointerException.
     */
    public static String setNetwork(String ssid, String key, String encryption) throws Exception {

        Map map = new HashMap();
        map.put("cmd", "set_wifi");
        map.put("ssid", ssid);
        map.put("encryption", encryption.toLowerCase());
        if ("wep".equalsIgnoreCase(encryption)) {
            map.put("key", key);
        }
        if ("wpa2".equalsIgnoreCase(encryption)) {
            Map settings = new HashMap();
            settings.put("ssid", "\"" + ssid + "\"");
            settings.put("scan_ssid", 1);
            settings.put("proto", "RSN");
            settings.put("key_mgmt", "WPA-PSK");
            settings.put("psk", "\"" + key + "\"");
            map.put("settings", settings);
        }
        if ("wpa".equalsIgnoreCase(encryption)) {
            Map settings = new HashMap();
            settings.put("ssid", "\"" + ssid + "\"");
            settings.put("scan_ssid", 1);
            settings.put("proto", "WPA");
            settings.put("key_mgmt", "WPA-PSK");
            settings.put("psk", "\"" + key + "\"");
            map.put("settings", settings);
        }
        logger.info("setNetwork: " + map);
        String result = execCommand(mapper.writeValueAsString(map), 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return rootNode.findValue("response").getValueAsText();
    }

    /**
     * Turns DHCP on with no interface field; setDhcp(eth) sends the same command naming an
     * interface.
     */
    public static String setDhcp() throws Exception {
        String result = execCommand("{\"cmd\": \"set_ip\", \"dhcp\": true}", 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return rootNode.findValue("response").getValueAsText();
    }

    public static String setDhcp(String eth) throws Exception {

        Map map = new HashMap();
        map.put("cmd", "set_ip");
        map.put("dhcp", true);
        map.put("interface", eth);

        String result = execCommand(mapper.writeValueAsString(map), 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return rootNode.findValue("response").getValueAsText();
    }

    /**
     * Values are passed through as given; no address format is checked here.
     */
    public static String setStaticIp(String ip, String netmask, String nameserver, String gateway) throws Exception {
        Map map = new HashMap();
        map.put("cmd", "set_ip");
        map.put("dhcp", "false");
        map.put("ip", ip);
        map.put("netmask", netmask);
        map.put("gateway", gateway);
        map.put("nameserver", nameserver);

        String result = execCommand(mapper.writeValueAsString(map), 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return rootNode.findValue("response").getValueAsText();
    }

    /**
     * Returns the mac field when the response is OK, and null otherwise.
     */
    public static String getMac(String eth) throws Exception {
        Map map = new HashMap();
        map.put("cmd", "get_mac");
        map.put("interface", eth);

        String result = execCommand(mapper.writeValueAsString(map), 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        String rep = null;
        if ("OK".equals(rootNode.findValue("response").getValueAsText())) {
            rep = rootNode.findValue("mac").getValueAsText();
        }
        return rep;
    }

    // **************************************************/
    // *************** getter et setter *****************/
    // **************************************************/

    public static BufferedReader getIn() {
        // Null before any connect and after a failed RXTX attempt.
        return in;
    }

    public static OutputStream getOut() {
        return out;
    }

    /**
     * @return the connected
     */
    public static boolean isConnected() {
        // Reflects the last connect or disconnect, not a live check of the device.
        return connected;
    }

    public static String reboot() throws Exception {
        // Returns the response field; a reply lacking it throws NullPointerException.
        String result = execCommand("{\"cmd\":\"reboot\"}", 5000);
        JsonNode rootNode = mapper.readValue(result, JsonNode.class);
        return rootNode.findValue("response").getValueAsText();
    }

    private static boolean isLinux() {
        // Matched as a substring of os.name. A system that is neither Linux nor OS X takes the
        // RXTX path.
        String os = System.getProperty("os.name");
        return os.contains("Linux");
    }

    private static boolean isOsx() {
        String os = System.getProperty("os.name");
        return os.contains("Mac OS X");
    }

    public static String getPortname() {
        return portname;
    }

    /**
     * Sets the preferred port: tried first on the RXTX path, and used in place of the /dev scan on
     * Linux and OS X.
     */
    public static void setPortname(String portname) {
        KarotzComm.portname = portname;
    }

}
