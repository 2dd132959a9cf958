/*
 * Hosts a map inside a MIDP Canvas. The constructor builds a MapDisplay through MapFactory, takes
 * the component Vector of the TileMapDisplay behind it, and hands that same Vector to the key and
 * pointer dispatchers and to paint. Canvas key and pointer callbacks are forwarded to those
 * dispatchers, and key codes are paired with their game action. As the map's listener, the canvas
 * repaints on content updates and shows an error Alert. sizeChanged pushes new dimensions into the
 * display's viewport and rebuilds its view.
 */
package com.nokia.maps.map;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.BandwidthMonitor;
import unnamed.BaseOverlayComponent;
import unnamed.CanvasTouchComponent;
import unnamed.CrosshairCursor;
import unnamed.DownloadIndicator;
import unnamed.KeyEventDispatcher;
import unnamed.PointerEventDispatcher;
import unnamed.TaskScheduler;
import unnamed.TileMapDisplay;
import unnamed.TouchOverlayComponent;

public class MapCanvas extends Canvas implements MapListener {

    private int paintCount = 0;
    protected MapFactory mapFactory;
    protected MapDisplay map;
    protected Display display;
    private TaskScheduler scheduler;
    private KeyEventDispatcher keyHandler;
    private PointerEventDispatcher pointerHandler;
    private Vector components;

    public MapCanvas(Display display) {

        BandwidthMonitor.getInstance().reset(0L);

        // A new object's field is still null here, and this block is what assigns it, so the
        // branch runs on every construction.
        if (this.display == null) {

            this.display = display;
            int height = getHeight();
            int width = getWidth();

            mapFactory = MapFactory.createMapFactory(
                    MapDisplay.MAP_RESOLUTION_AUTO, width, height);
            map = mapFactory.createMapDisplay();
            // the canvas shares the component list of the display implementation
            final TileMapDisplay tile = (TileMapDisplay) map;
            components = tile.components;
            final boolean pointer = hasPointerEvents();
            scheduler = new TaskScheduler(display);
            keyHandler = new KeyEventDispatcher(this, scheduler, components);

            pointerHandler = new PointerEventDispatcher(this, scheduler, components);

            map.addMapComponent(new BaseOverlayComponent());
            map.addMapComponent(new CrosshairCursor());
            map.addMapComponent(new DownloadIndicator());

            // The touch-only components are added only when the device reports pointer events.
            if (pointer) {
                map.addMapComponent(new CanvasTouchComponent(this));
                map.addMapComponent(new TouchOverlayComponent());
            }
            map.setMapListener(this);
        }
    }

    /**
     * The map is drawn first, then each shared component over it in Vector order.
     */
    protected void paint(Graphics g) {
        map.paint(g);

        for (int i = 0; i < components.size(); i++) {
            MapComponent c = (MapComponent) components.elementAt(i);
            c.paint(g);
        }
        paintCount++;
    }

    protected void keyPressed(int keyCode) {
        keyHandler.keyPressed(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keyHandler.keyReleased(keyCode, getGameAction(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        keyHandler.keyRepeated(keyCode, getGameAction(keyCode));
    }

    protected void pointerDragged(int x, int y) {
        pointerHandler.pointerDragged(x, y);
    }

    protected void pointerPressed(int x, int y) {
        pointerHandler.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointerHandler.pointerReleased(x, y);
    }

    public void mapContentUpdated() {
        this.repaint();
    }

    public void mapUpdateError(String message, Throwable cause, boolean fatal) {

        Alert alert = new Alert("Error", message, null, AlertType.ERROR);
        // With a FOREVER timeout the alert stays up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);

        Displayable d = display.getCurrent();

        // Display.setCurrent(Alert, Displayable) rejects an Alert as the next screen, so this
        // canvas is used as the return target.
        if (d == null || d instanceof Alert)
            d = this;

        display.setCurrent(alert, d);
    }

    public MapDisplay getMapDisplay() {
        return map;
    }

    public MapFactory getMapFactory() {
        return mapFactory;
    }

    /**
     * The view is rebuilt in order: the viewport gets the new size, the center is reapplied, and
     * each component is detached and reattached. The cached snapshot is then dropped and the tiles
     * refreshed before the repaint.
     */
    protected void sizeChanged(int w, int h) {
        TileMapDisplay tile = (TileMapDisplay) map;
        tile.viewport.viewWidth = w;
        tile.viewport.viewHeight = h;
        tile.updateCenter(tile.center);
        for (int i = 0; i < tile.components.size(); i++) {
            ((MapComponent) tile.components.elementAt(i)).detach(tile);
            ((MapComponent) tile.components.elementAt(i)).attach(tile);
        }
        tile.snapshot = null;
        tile.refreshTiles();
        this.repaint();
    }
}
