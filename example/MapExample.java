package example;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet: the library's map canvas over the whole screen, with an Exit command. Full-screen
 * mode is left off: there MicroEmulator hands the soft keys to the canvas, and Exit could not be
 * chosen.
 */
public class MapExample extends MIDlet implements CommandListener {

    private final Command exit = new Command("Exit", Command.EXIT, 1);

    protected void startApp() {
        Display display = Display.getDisplay(this);
        // startApp runs again after every resume from pauseApp; the map is built only on the first
        // call, so a resume keeps the current view and zoom.
        if (display.getCurrent() == null) {
            MapCanvas canvas = new MapCanvas(display);
            canvas.getMapDisplay().setCenter(new GeoCoordinate(52.52, 13.405, 0));
            canvas.getMapDisplay().setZoomLevel(12, 0, 0);
            canvas.addCommand(exit);
            canvas.setCommandListener(this);
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command command, Displayable displayable) {
        // Exit is the only command added, so any command ends the MIDlet.
        notifyDestroyed();
    }
}
