/*
 * Drives the sending MIDlet, started once for the class, from its number and port form to the
 * message box, and checks the alerts and the text that reaches the network stub. An inbox the test
 * opens on the target port receives what the MIDlet sends over loopback. All tests share one
 * MIDlet, so the after hook returns it to the form each time.
 */
package sms.demo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static sms.demo.Emulator.await;
import static sms.demo.Emulator.command;
import static sms.demo.Emulator.current;
import static sms.demo.Emulator.field;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import sms.demo.Emulator;

public class SendTest {

    private static MIDlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Emulator.start("sms.demo.send.Mainframe");
    }

    /** Each test leaves the form showing, once any alert is gone. */
    @After
    public void backToForm() throws Exception {
        // Back is chosen whatever is showing, so a test ending on the message box or an alert
        // still leaves the form for the next.
        command(midlet, "cmdBack");
        await(() -> current(midlet) == field(midlet, "mainForm"));
    }

    private static void enter(String number, String port) throws Exception {
        ((TextField) field(midlet, "address")).setString(number);
        ((TextField) field(midlet, "portNum")).setString(port);
        command(midlet, "cmdNext");
    }

    private static boolean alertShows(String text) throws InterruptedException {
        Displayable shown = current(midlet);
        return shown instanceof Alert && text.equals(((Alert) shown).getString());
    }

    @Test(timeout = 20000)
    public void sendsTheTextToTheNumberAndPort() throws Exception {
        // The inbox is bound before sending, because a datagram sent to a port no socket holds is
        // lost and receive would block until the timeout.
        MessageConnection inbox = (MessageConnection) Connector.open("sms://:16100");
        try {
            enter("13800", "16100");
            await(() -> current(midlet) == field(midlet, "messageContent"));
            ((TextBox) field(midlet, "messageContent")).setString("你好, SMS");
            command(midlet, "cmdSend");
            await(() -> alertShows("正在发送中...."));
            TextMessage msg = (TextMessage) inbox.receive();
            // The sender is this phone's number, 5550000 while the sms.number property is unset.
            assertEquals("sms://+5550000", msg.getAddress());
            assertEquals("你好, SMS", msg.getPayloadText());
        } finally {
            inbox.close();
        }
    }

    @Test
    public void refusesAnEmptyNumberOrPort() throws Exception {
        enter("", "16100");
        await(() -> alertShows("号码不能为空！"));
        // The MIDlet is expected to return to the form by itself once the alert is gone, before
        // the port case is tried.
        await(() -> current(midlet) == field(midlet, "mainForm"));
        enter("13800", "");
        await(() -> alertShows("端口号不能为空！"));
        await(() -> current(midlet) == field(midlet, "mainForm"));
    }

    @Test
    public void resumesOnTheScreenItPausedOn() throws Exception {
        enter("13800", "16100");
        await(() -> current(midlet) == field(midlet, "messageContent"));
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(field(midlet, "messageContent"), current(midlet));
    }
}
