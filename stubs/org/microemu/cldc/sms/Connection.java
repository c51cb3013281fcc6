/*
 * Stands in for the phone's SMS network: MicroEmulator serves sms:// URLs through this class.
 * Every phone is this machine. A message travels as one UDP datagram over the loopback interface,
 * to the UDP port named by its SMS port, carrying the sender's address and the text in UTF-8.
 * This phone's number is the system property sms.number.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection, Runnable {

    private String url;

    /** Bound to the SMS port on a receiving connection (sms://:PORT), null on a sending one. */
    private DatagramSocket socket;

    private final LinkedList<Message> inbox = new LinkedList<Message>();

    private MessageListener listener;

    /** Reads the socket of a receiving connection. */
    private Thread reader;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        url = name;
        if (name.startsWith("sms://:")) {
            socket = new DatagramSocket(target(name));
            reader = new Thread(this, name);
            reader.start();
        }
        return this;
    }

    /** The loopback address and port that a message to this SMS address travels to. */
    private static InetSocketAddress target(String address) {
        int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    /**
     * The type is ignored, so every message here is a TextMessage. This differs from the Wireless
     * Messaging API, which gives a BinaryMessage for BINARY_MESSAGE and throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type) {
        Text msg = new Text();
        msg.setAddress(url);
        return msg;
    }

    public void send(Message msg) throws IOException {
        String sender = "sms://+" + System.getProperty("sms.number", "5550000");
        byte[] data = (sender + "\n" + ((TextMessage) msg).getPayloadText()).getBytes("UTF-8");
        DatagramSocket out = new DatagramSocket();
        try {
            out.send(new DatagramPacket(data, data.length, target(msg.getAddress())));
        } finally {
            out.close();
        }
    }

    public synchronized Message receive() throws IOException {
        while (inbox.isEmpty()) {
            if (socket == null || socket.isClosed()) {
                throw new IOException("connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        return inbox.removeFirst();
    }

    public synchronized void setMessageListener(MessageListener l) {
        listener = l;
    }

    /** Returns once the port is free: the socket lets go of it only when its reader has stopped. */
    public void close() throws IOException {
        synchronized (this) {
            if (socket != null) {
                socket.close();
            }
            notifyAll();
        }
        if (reader != null && reader != Thread.currentThread()) {
            try {
                reader.join();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    /** Takes each datagram that arrives on a receiving connection into the inbox. */
    public void run() {
        byte[] buf = new byte[65536];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String data = new String(buf, 0, packet.getLength(), "UTF-8");
                int end = data.indexOf('\n');
                Text msg = new Text();
                msg.setAddress(data.substring(0, end));
                msg.setPayloadText(data.substring(end + 1));
                MessageListener l;
                synchronized (this) {
                    inbox.add(msg);
                    notifyAll();
                    l = listener;
                }
                if (l != null) {
                    l.notifyIncomingMessage(this);
                }
            }
        } catch (IOException closed) {
        }
    }

    static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String addr) {
            address = addr;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
