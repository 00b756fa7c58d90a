/*
 * Wraps the RXTX serial library for KarotzComm's non-Unix path. It lists serial ports, resolves a
 * name to a port identifier, opens one port at 115200 baud and publishes that port's streams in
 * package-visible static fields that KarotzComm copies. Only one port can be open at a time,
 * because connectKarotz returns early while out is set and disconnectKarotz must clear it first.
 */
package net.callerix.karotz.installer.comm;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RxTxConnect {
    private static final Logger logger = LoggerFactory.getLogger(RxTxConnect.class);

    static BufferedReader in;

    private static CommPort commPort = null;
    static OutputStream out;
    private static SerialPort serialPort;

    /**
     * Returns the named port if it exists. Otherwise, or for a null name, falls back to the last
     * serial port in the enumeration, or null when there is none.
     */
    public static CommPortIdentifier getKarotzComm(String portname) {
        CommPortIdentifier portId = null;

        if (portname != null) {
            try {
                return CommPortIdentifier.getPortIdentifier(portname);
            } catch (NoSuchPortException e1) {
                logger.error("", e1);
            }
        }

        @SuppressWarnings("rawtypes")
        Enumeration en = CommPortIdentifier.getPortIdentifiers();
        while (en.hasMoreElements()) {
            CommPortIdentifier tmpPortId = (CommPortIdentifier) en.nextElement();
            if (tmpPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                portId = tmpPortId;
                logger.info(portId.getName());
            }

        }
        return portId;
    }

    /**
     * Names of the serial ports in enumeration order; other port types are left out.
     */
    public static List<String> getCommList() {
        List<String> commList = new ArrayList<String>();
        @SuppressWarnings("rawtypes")
        Enumeration en = CommPortIdentifier.getPortIdentifiers();
        while (en.hasMoreElements()) {
            CommPortIdentifier tmpPortId = (CommPortIdentifier) en.nextElement();
            if (tmpPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                logger.info(tmpPortId.getName());
                commList.add(tmpPortId.getName());
            }
        }
        return commList;
    }

    /**
     * Unlike getKarotzComm, an unknown name throws NoSuchPortException here with no fallback.
     */
    public static void connectKarotz(String portname) throws Exception {
        RxTxConnect.connectKarotz(CommPortIdentifier.getPortIdentifier(portname));
    }

    public static void connectKarotz(CommPortIdentifier portIdentifier) throws Exception {
        // With a port already open this is a no-op, even if the identifier names a different port.
        if (RxTxConnect.out != null) {
            return;
        }

        logger.info("connect");
        // Waits up to 2000 ms for another owner to release the port, and claims it under
        // KarotzComm's simple name.
        commPort = portIdentifier.open(KarotzComm.class.getSimpleName(), 2000);
        logger.info("port open: " + portIdentifier.getName());

        serialPort = (SerialPort) commPort;
        // 115200 baud, 8 data bits, 1 stop bit, no parity and no flow control. Receive timeout and
        // threshold are off, so reads block until data arrives. A port that refuses them is closed.
        try {
            serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (Exception e) {
            serialPort.close();
            throw e;
        }
        serialPort.disableReceiveTimeout();
        serialPort.disableReceiveThreshold();

        // The reader decodes bytes with the platform default charset.
        RxTxConnect.in = new BufferedReader(new InputStreamReader(serialPort.getInputStream()));
        RxTxConnect.out = serialPort.getOutputStream();
    }

    /**
     * Closes reader, writer and port, then nulls them so connectKarotz can open again. Calling it
     * with nothing open throws NullPointerException.
     */
    public static void disconnectKarotz() throws Exception {
        RxTxConnect.in.close();
        RxTxConnect.out.close();
        serialPort.close();

        RxTxConnect.in = null;
        RxTxConnect.out = null;
        serialPort = null;
    }
}
