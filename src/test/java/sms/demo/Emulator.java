package sms.demo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in a headless MicroEmulator, in the test's JVM, and drives it as its user would. */
public final class Emulator {

    /**
     * The MIDlet is loaded through the system class loader, the one the tests use. This lets tests
     * cast it and read its fields with their own classes.
     */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--usesystemclassloader", midletClass});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** A private field of the MIDlet. */
    public static Object field(MIDlet midlet, String name) throws Exception {
        // getDeclaredField finds only fields declared by the MIDlet's own class, not those it
        // inherits.
        Field f = midlet.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(midlet);
    }

    /** The screen showing once the events queued so far have run. */
    public static Displayable current(MIDlet midlet) throws InterruptedException {
        // callSerially runs after every event already queued, so once the latch opens, getCurrent
        // reflects each earlier setCurrent.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue("the event thread is stuck", done.await(10, TimeUnit.SECONDS));
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Chooses the command held in the MIDlet's field of that name on the current screen. */
    public static void command(MIDlet midlet, String name) throws Exception {
        ((CommandListener) midlet).commandAction((Command) field(midlet, name), current(midlet));
    }

    /** Waits up to ten seconds for the condition to hold. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns at once.
        // Its exceptions propagate, and fail ends the loop by throwing.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
        }
    }
}
