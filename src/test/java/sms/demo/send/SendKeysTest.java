/*
 * Starts its own sending MIDlet and presses emulated phone keys, checking that digits go into the
 * focused field and that the down key moves focus from the number to the port.
 */
package sms.demo.send;

import static sms.demo.Emulator.await;
import static sms.demo.Emulator.current;
import static sms.demo.Emulator.field;

import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEInputMethod;

import sms.demo.Emulator;

public class SendKeysTest {

    @Test
    public void typedDigitsFillTheNumberThenThePort() throws Exception {
        MIDlet midlet = Emulator.start("sms.demo.send.Mainframe");
        await(() -> current(midlet) == field(midlet, "mainForm"));
        type("138v");
        // Draining the event queue here lets the focus move finish first; otherwise the next
        // digits could still land in the number field.
        current(midlet); // the down key moves the focus on the event thread
        type("5500");
        await(() -> "138".equals(((TextField) field(midlet, "address")).getString())
                && "5500".equals(((TextField) field(midlet, "portNum")).getString()));
    }

    /** Presses the phone's keys: digits, and v for the down key. */
    private static void type(String keys) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (char c : keys.toCharArray()) {
            // A digit such as 5 becomes the button KEY_NUM5.
            J2SEButton key = J2SEDeviceButtonsHelper.getButton(
                    c == 'v' ? ButtonName.DOWN : ButtonName.getButtonName("KEY_NUM" + c));
            // Both press and release are sent, as a real key would produce.
            input.buttonPressed(key, c);
            input.buttonReleased(key, c);
        }
    }
}
