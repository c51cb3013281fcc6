/*
 * Drives the receiving MIDlet, started once for the class, through its port field and receive
 * command, and checks the alerts it shows. Texts are sent from the test itself through the
 * loopback SMS stub, whose default sender is 5550000, so the expected info text is that sender
 * address followed by the payload. Both tests share one MIDlet, so each enters its own port.
 */
package sms.demo.receive;

import static sms.demo.Emulator.await;
import static sms.demo.Emulator.command;
import static sms.demo.Emulator.current;
import static sms.demo.Emulator.field;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import sms.demo.Emulator;

public class ReceiveTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Emulator.start("sms.demo.receive.Mainframe");
    }

    /** Enters the port, chooses 接收, and waits for that alert to show with that title or text. */
    private static void receiveOn(String port, String alert, String shows) throws Exception {
        ((TextField) field(midlet, "portNum")).setString(port);
        command(midlet, "m_cmdRecv");
        Alert a = (Alert) field(midlet, alert);
        // Accepting either title or text lets one helper wait for the listening notice and for
        // error alerts alike.
        await(() -> current(midlet) == a && (shows.equals(a.getTitle()) || shows.equals(a.getString())));
    }

    @Test
    public void showsEachTextThatArrives() throws Exception {
        receiveOn("16200", "m_altInfo", "sms://:16200");
        MessageConnection out = (MessageConnection) Connector.open("sms://+13800:16200");
        TextMessage msg = (TextMessage) out.newMessage(MessageConnection.TEXT_MESSAGE);
        msg.setPayloadText("你好");
        out.send(msg);
        out.close();
        Alert info = (Alert) field(midlet, "m_altInfo");
        await(() -> "sms://+5550000你好".equals(info.getString()));

        receiveOn("16201", "m_altInfo", "sms://:16201");
        // Opening 16200 again binds a new socket there, which throws unless the switch to 16201
        // released the old port.
        Connector.open("sms://:16200").close();
    }

    @Test
    public void reportsAMissingHeldOrInvalidPort() throws Exception {
        receiveOn("", "errAlert", "端口号不能为空！");
        MessageConnection held = (MessageConnection) Connector.open("sms://:16202");
        try {
            // The test holds 16202 itself, so the MIDlet's own bind fails.
            receiveOn("16202", "errAlert", "IOException");
        } finally {
            held.close();
        }
        // 70000 lies past the highest UDP port, 65535.
        receiveOn("70000", "errAlert", "无效的参数");
    }
}
