package testsupport;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapDisplay;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import stubs.MapServices;

/**
 * Test host: a headless MicroEmulator device and the stand-in map services, started once per test
 * JVM; all of the library's HTTP goes to the stand-in through the X-Online-Host setting.
 */
public final class Emulator {

    private static MapServices services;

    private Emulator() {
    }

    public static synchronized MapServices start() throws IOException {
        if (services == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent component = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay display = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return component;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return display;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return Emulator.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            DeviceFactory.setDevice(DeviceImpl.create(context, Emulator.class.getClassLoader(),
                    DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            // Images load by resource name (balloon markers) only while a MIDlet is current.
            MIDletBridge.setCurrentMIDlet(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            });
            services = MapServices.start(0);
            ApplicationContext.getInstance().putAdditionalData("X-Online-Host", "127.0.0.1:" + services.getPort());
        }
        return services;
    }

    /** Waits up to ten seconds for the condition; false when it never held. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The map as the display paints it, on an image of the given size. */
    public static Image render(MapDisplay map, int width, int height) {
        Image image = Image.createImage(width, height);
        map.paint(image.getGraphics());
        return image;
    }

    /** The colour at a pixel of the image, without its alpha. */
    public static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
