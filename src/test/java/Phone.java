import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts MagicSMS in MicroEmulator's headless host and drives it as a user does. */
class Phone {
    static final String[] ARGS = {"--rms", "memory", "--appclassloader", "system", "MagicSMS"};

    /** A new phone: the MIDlet started by the host, with empty record stores. */
    static MagicSMS start() {
        Headless.main(ARGS);
        return (MagicSMS) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet again on the same record stores, as a phone does after Exit. */
    static MagicSMS restart() throws Exception {
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        Headless host = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(host);
        emulator.initParams(new ArrayList(Arrays.asList(ARGS)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.setRecordStoreManager(stores);
        emulator.initMIDlet(true);
        return (MagicSMS) MIDletBridge.getCurrentMIDlet();
    }

    /** The shown screen, once the host has shown what the MIDlet asked for. */
    static Displayable current(MagicSMS midlet) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        CountDownLatch shown = new CountDownLatch(1);
        display.callSerially(shown::countDown);
        shown.await(5, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    /** The commands of the shown screen. */
    static Vector<Command> commands(MagicSMS midlet) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector<Command>) commands.invoke(current(midlet));
    }

    /** The labels of the shown screen's commands, each followed by '|'. */
    static String labels(MagicSMS midlet) throws Exception {
        StringBuilder labels = new StringBuilder();
        for (Command command : commands(midlet)) {
            labels.append(command.getLabel()).append('|');
        }
        return labels.toString();
    }

    /**
     * Passes the command of that label, which the shown screen must carry, to the MIDlet; gives
     * the screen shown then, or null once the MIDlet is destroyed.
     */
    static Displayable press(MagicSMS midlet, String label) throws Exception {
        for (Command command : commands(midlet)) {
            if (command.getLabel().equals(label)) {
                midlet.commandAction(command, current(midlet));
                return MIDletBridge.getMIDletContext(midlet) == null ? null : current(midlet);
            }
        }
        throw new AssertionError("no command " + label + " on " + current(midlet).getTitle());
    }

    /** Waits until the host shows screen. */
    static Displayable await(MagicSMS midlet, Displayable screen) throws InterruptedException {
        for (int i = 0; i < 100 && current(midlet) != screen; i++) {
            Thread.sleep(100);
        }
        return current(midlet);
    }

    /** The item of that label on the shown form. */
    static Item item(MagicSMS midlet, String label) throws InterruptedException {
        Form form = (Form) current(midlet);
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label + " on " + form.getTitle());
    }

    /** Types text into the field of that label, or chooses choice index of that label, and tells the form. */
    static void set(MagicSMS midlet, String label, Object value) throws Exception {
        Item item = item(midlet, label);
        if (item instanceof TextField) {
            ((TextField) item).setString((String) value);
        } else {
            ((ChoiceGroup) item).setSelectedIndex((Integer) value, true);
        }
        Method fire = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        fire.setAccessible(true);
        fire.invoke(current(midlet), item);
    }

    /** Chooses the item of that text in the shown list. */
    static Displayable select(MagicSMS midlet, String text) throws InterruptedException {
        List list = (List) current(midlet);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, list);
                return current(midlet);
            }
        }
        throw new AssertionError("no item " + text + " in " + list.getTitle());
    }

    /** From the main menu: adds an account to provider and gives the provider's list. */
    static List addAccount(MagicSMS midlet, String provider, String user, String pass) throws Exception {
        select(midlet, provider);
        press(midlet, "Add");
        set(midlet, "User:", user);
        set(midlet, "Pass:", pass);
        return (List) press(midlet, "Save");
    }
}
