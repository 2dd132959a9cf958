package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapListener;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.Point;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapDisplay extends MapDisplay implements MarkerUpdater, RequestCallback {

    
    /** 
     * Used for projecting between the map viewport's screen coordinate system and the lat / lon system.
     */
    public final MapProjection viewport;
    
    /**
     * Holds the available map styles and draws the notice of the current one.
     */
    private CopyrightNotice providerStore;
    
    
    /** Current tiles calculated to be visible in the view $viewport. */
    private Vector tiles = new Vector();
    
    
    /** Stores the loaded tiles. */
    private TileCache tileCache;
    
    
    /** The tile size in pixels. */
    private int tileSize;
    
    
    /** Loads the requested tiles. */
    private final TileDispatcher tileLoader;
    
    
    /** The list of different base maps supported by this class.
     */
    private final MapProvider[] baseMaps;
    
    
    /* The list of different overlay providers, 
     * for instance TrafficTileProvider.
     */
    private final MapProvider[] overlayMaps;
    
    
    /**
     * All layers to be rendered; the base map is always the first one.
     */
    private final Vector overlays = new Vector();
    
    
    private ObjectTileProvider overlayRenderer;
    
    
    /* Listener of this map display.
     */
    private MapListener mapListener;
    

    /* Stores all map objects added to this display.
     */
    private MapContainer mapObjects;
    
    
    /* Guards the tile and layer lists.
     */
    private final Object tileLock = new Object();
    
    
    /* Current center of the display.
     */
    public GeoCoordinate center;
    
    
    /* Scaled image of the previous view, shown while the tiles 
     * of a new zoom level are loading.
     */
    public Image snapshot;
    
    
    /* The map components attached to this display.
     */
    public Vector components;
    
    
    MarkerList objectRegistry;
    
    
    /** Creates a map display of the given size.
     * @param resolution Tile resolution, or MAP_RESOLUTION_AUTO.
     * @param mapWidth The width of the map in pixels
     * @param mapHeight The height of the map in pixels
     */    
    public TileMapDisplay(int resolution, final int mapWidth, final int mapHeight) {
        providerStore = new CopyrightNotice();
        providerStore.getSchemeCount();
        
        viewport = new ViewportProjection(providerStore.getMinZoom(), providerStore.getMaxZoom());
        
        if (MapDisplay.MAP_RESOLUTION_AUTO == resolution) {
            // Large screens get bigger tiles when memory allows.
            if (MemoryInfo.isMemoryAtLeastHigh() && (mapWidth * mapHeight) > (256 * 256)) {
                tileSize = MapDisplay.MAP_RESOLUTION_256_x_256; } 
            else {
                tileSize = MapDisplay.MAP_RESOLUTION_128_x_128;
            } 
        }
        else {
            tileSize = resolution;
        }
        
        // The Tile Cache.
        int maxTiles = MemoryInfo.getConcurrency( (MapDisplay.MAP_RESOLUTION_256_x_256 == tileSize) );
        
        // Counts the tiles needed across the view when it is not aligned to tile edges. With width
        // 240 and tile size 128: 1 + 1, plus 1 for the remainder of 112, gives 3.
        int tilesPerWidth = (mapWidth / tileSize) + 1;
        if ((mapWidth % tileSize) > 1) {
            tilesPerWidth += 1;
        }
        
        int tilesPerHeight = (mapHeight / tileSize) + 1;
        if ((mapHeight % tileSize) > 1) {
            tilesPerHeight += 1;
        }
        
        // The cache holds maxTiles screenfuls. With a 240 by 320 view and 128-pixel tiles that is
        // 3 across by 4 down, or 12 tiles per screen.
        tileCache = new TileCache(maxTiles * 
                (tilesPerHeight * tilesPerWidth));
        
        viewport.viewWidth = mapWidth;
        viewport.viewHeight = mapHeight;
        viewport.baseSize = tileSize;
        viewport.setZoom(0);
        
        
        // Start with the world centred in the view.
        viewport.offsetX -= mapWidth / 2 - viewport.worldSize / 2;
        viewport.offsetY -= mapHeight / 2 - viewport.worldSize / 2;
                    
        center = new GeoCoordinate(0.0, 0.0, 0.0f);

        String query = new UrlBuilder(ApplicationContext.getInstance()).getQuery();
        
        int normalIndex = 0;
        
        baseMaps = new MapProvider[providerStore.getSchemeCount()];
        
        for (int i = 0; i < baseMaps.length; i += 1) {
            baseMaps[i] = new TileUrlProvider(providerStore.getScheme(i), tileSize, query);
            // Default to the normal day style.
            if ("normal.day".equals(providerStore.getScheme(i))) {
                normalIndex = i;
            }
        }
        
        overlayMaps = new MapProvider[1];
        overlayMaps[0] = new TrafficTileProvider(tileSize, query);
                
        int nThreads = MemoryInfo.getThreadLimit();
        
        tileLoader = new TileDispatcher(this, tileCache, nThreads);

        // Add the base map to the overlays to render.
        overlays.insertElementAt(baseMaps[0], 0);
                
        // Create the container for all map objects.
        mapObjects = new MapContainer(false, this);
        objectRegistry = new MarkerList();
        
        // The list of map components to update with tiles.
        components = new Vector();
        
        // Setup default map view.
        this.setBaseMapType(baseMaps[normalIndex]);
        
        // The map objects are drawn as the topmost layer.
        overlayRenderer = new ObjectTileProvider(mapObjects, objectRegistry, tileSize);
        // The object layer is added after the base map type is set, so it sits last.
        overlays.addElement(overlayRenderer);
        
        // The workers are started only after all layers and lists are set up.
        tileLoader.startWorkers();
    }
    
    
    public final double getMinZoomLevel() {
        return viewport.minZoom;
    }
    
    public final double getMaxZoomLevel() {
        return viewport.maxZoom;
    }
    
    public final void setMapListener(final MapListener listener) {
        this.mapListener = listener;
    }

    public synchronized void renderMap(Graphics g){ // draws the visible portion of the map
        int origColor = g.getColor();
        
        drawBase(g);
        drawTiles(g);
        
        g.setColor(0);   // black
        BoundingBox rect = viewport.getScreenRect();
        // At low zoom the world can be smaller than the view, so the margins outside it are
        // painted black.
        if (rect.top > 0) { // fill rectangle to deal with the margins
            g.fillRect(0, 0, viewport.viewWidth, rect.top);
        }
        if (rect.bottom < viewport.viewHeight) {
            g.fillRect(0, rect.bottom, 
                    viewport.viewWidth, viewport.viewHeight - rect.bottom);
        }
        if (rect.left > 0) {
            g.fillRect(0, 0, rect.left, viewport.viewHeight);
        }
        
        if (rect.right < viewport.viewWidth) {
            g.fillRect(rect.right, 0, 
                    (viewport.viewWidth - rect.right), viewport.viewHeight);
        }
        
        providerStore.drawNotice(g, viewport);
        
		g.setColor(origColor);
    }
    
    private void drawBase(Graphics graphics) {
        tiles.size();
        
        TileEntry.fillBackground(graphics
                , viewport.viewWidth, viewport.viewHeight);
        
        if (null != snapshot) {
            graphics.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    private void drawTiles(Graphics graphics) {
        // Loader callbacks change tiles and their images from other threads, hence the lock.
        synchronized (tileLock) {
	        for (int i = 0; i < tiles.size(); i += 1) {
	            final VisibleTile each = (VisibleTile)tiles.elementAt(i);
	            if (null != each.image) {
	                graphics.drawImage(each.image
	                                , each.screenX
	                                , each.screenY
	                                , Graphics.TOP | Graphics.LEFT );
	            }
	        }   
        }
    }
    
    public final void pan(Point start, Point end) {
        // The snapshot matches only the old view, so any move drops it.
        snapshot = null;
        
        int deltaX = end.getX() - start.getX();
        int deltaY = end.getY() - start.getY();
        
        // Move the view, keeping its centre within one world width.
        int half = viewport.viewWidth / 2;
        viewport.offsetX = ((viewport.offsetX + deltaX + half) % viewport.worldSize
                + viewport.worldSize) % viewport.worldSize - half;
        viewport.offsetY += deltaY;
        viewport.wrapOffsetY(deltaX, deltaY);
        
        center = viewport.screenToCoordinate(
                          viewport.viewWidth  / 2
                        , viewport.viewHeight / 2 );
        
        refreshTiles();
    }
    
    public final void setZoomLevel(final double level, 
                                    final int x, final int y) {
        int newZoom = (int) level;
        
        // A point of (0, 0) keeps the current center.
        if (0 != x || 0 != y) {
            center = viewport.screenToCoordinate(x, y);
        }
        
        synchronized(tileLock) {
            // Pending loads and in-memory cache entries are dropped before the free-memory check.
            tileLoader.clear();
            tileCache.clearMemory();
            
            center.toString();
            
            // Only make a snapshot of the screen when there is memory for it.
            long byteEstimate = 16L * viewport.viewHeight 
                    * viewport.viewWidth;
            
            if (byteEstimate < MemoryInfo.getFreeMemory()) {
                // Only a change of exactly one level creates a new snapshot, because zoomScale
                // scales by a factor of two.
                int dZoom = newZoom - viewport.zoom;
                if (+1 == dZoom) {
                    Image image = Image.createImage(viewport.viewWidth
                                                    , viewport.viewHeight);
                    Graphics g = image.getGraphics();
                    
                    drawBase(g);
                    drawTiles(g);
                    
                    // Zoom in and scale.
                    this.snapshot = zoomScale(image, true);
                    
                } else if (-1 == dZoom) {
                    Image image = Image.createImage(viewport.viewWidth
                                                    , viewport.viewHeight);
                    Graphics g = image.getGraphics();
                    
                    drawBase(g);
                    drawTiles(g);
                    
                    // Zoom out and scale.
                    this.snapshot = zoomScale(image, false);
                } 
            } else {
                snapshot = null;
            }
            tiles.removeAllElements();
            
            // applyZoom calls refreshTiles while tileLock is held. Java monitors are reentrant, so
            // this does not block.
            applyZoom(newZoom);
        }
        refreshTiles();
    }
     
    public final int getWidth() {
        return viewport.viewWidth;
    }
    
    public final int getHeight() {
    return viewport.viewHeight;
    }
    
    public final GeoCoordinate getCenter() {
        if (null != center) {
            center.toString();
            return center;
        } else {
            GeoCoordinate tempCenter = viewport.screenToCoordinate(
                                                                   viewport.viewWidth / 2D
                    , viewport.viewHeight / 2D);
            tempCenter.toString();
            return tempCenter;
        }
    }
    
    public final void zoomTo(final GeoBoundingBox bounds, boolean preserveCenter) {
        bounds.toString();
        
        GeoCoordinate topLeft = bounds.getTopLeft();
        GeoCoordinate botRight = bounds.getBottomRight();
        
        if (!preserveCenter) {
           updateCenter(bounds.getCenter());
        }
        
        // Start from the highest zoom and zoom out until the box fits.
        applyZoom(viewport.maxZoom);
        
        Point point0 = viewport.projectToScreen(topLeft);
        Point point1 = viewport.projectToScreen(botRight);
         
        int offsetX;
        int offsetY;

        if (preserveCenter) {
            // The box must fit on both sides of the center.
            offsetX = 2 * Math.max( Math.abs(point1.getX() - viewport.viewWidth / 2)
                          , Math.abs(point0.getX() - viewport.viewWidth / 2) ) - 1;
            offsetY = 2 * Math.max( Math.abs(point1.getY() - viewport.viewHeight / 2)
                              , Math.abs(point0.getY() - viewport.viewHeight / 2) ) - 1;
        } else {
            offsetX = point1.getX() - point0.getX() - 1;
            offsetY = point1.getY() - point0.getY() - 1;
        }
        
        int dZoom = 0;
        
        if (offsetX >= viewport.viewWidth || offsetY >= viewport.viewHeight) {
            // Each zoom level out halves the size.
            while (offsetX > viewport.viewWidth || offsetY > viewport.viewHeight) {
                offsetX >>= 1;
                offsetY >>= 1;
                dZoom -= 1;
            }
        }
        applyZoom(Math.max(viewport.minZoom, viewport.zoom + dZoom));
        
        snapshot = null;
        refreshTiles();
    }

    public final Point geoToPixel(final GeoCoordinate point) {
        return viewport.projectToScreen(point);
    }   
    
    public final void disableCache(){
        tileCache.disable();
    }

    public final GeoCoordinate pixelToGeo(final Point point) {
        return viewport.screenToCoordinate(point.getX(), point.getY());
    }

    public final void setCenter(final GeoCoordinate c) {
        updateCenter(c);
        
        snapshot = null;
        
        refreshTiles();
    }

    public final void addMapObject(final MapObject object) 
        throws IllegalArgumentException 
    {
        mapObjects.addMapObject(object);
    }
    
    public final MapObject[] getAllMapObjects() {
        return mapObjects.getAllMapObjects();
    }
    
    public final void removeAllMapObjects() {
        mapObjects.removeAllMapObjects();
    }

    public final void removeMapObject(final MapObject object) {
        // A container keeps its markers registered (they were registered when added to it, not to
        // the map): detached from the map they are not drawn, and added again they are.
        mapObjects.removeMapObject(object);
    }

    public final MapDisplayState getState() {
        // Heading and tilt are always reported as 0.
        return new MapDisplayState(0, center, 0, getZoomLevel());
    }

    public final void setState(final MapDisplayState mds) {
        updateCenter(mds.getCenter());
        int newZoom = (int) mds.getZoomLevel();
        applyZoom(newZoom);
        
        snapshot = null;
        
        refreshTiles();
    }

    public final double setTilt(double degrees) {
        throw new RuntimeException("Not supported yet.");
    }
    
    public final void addMapOverlay(final MapProvider provider) {
        if (!(provider instanceof MapProvider)) {
            provider.getName();
            throw new IllegalArgumentException("Provider must implement the MapProvider interface");
        }
        else if (overlays.contains(provider)) {
            provider.getName(); 
            throw new IllegalArgumentException("Cannot add same provider twice");
        }
        
        synchronized (tileLock) {
            // The map objects layer must stay on top.
            if (null != overlayRenderer) {
                 overlays.removeElement(overlayRenderer);
            }
            
            // Clear our tile data.
            tiles.removeAllElements();
            tileLoader.clear();
            
            overlays.addElement(provider);
            
            if( overlayRenderer != null) {
                overlays.addElement(overlayRenderer);
            }
        }
        
        snapshot = null;
        
        refreshTiles();
    }

    public final MapProvider[] getAllMapOverlays() {
        // Index 0 is the base map and is left out. The object layer is included.
        final int providerCount = overlays.size() - 1;
        
        if (providerCount < 0) {
            throw new IllegalArgumentException("Invalid MapOverlays");
        } 
        else {
            MapProvider[] entries = new MapProvider[providerCount];

            for (int i = 1; i < overlays.size(); i += 1) {
                final MapProvider each = (MapProvider) overlays.elementAt(i);
                entries[i - 1] = each;
            }
            return entries;
       }
    }

    public final MapProvider[] getAvailableMapOverlays() {
        return overlayMaps;
    }

    public final MapProvider getBaseMap() {
        return (MapProvider) overlays.elementAt(0);
    }

    public final MapProvider[] getAvailableBaseMap() {
        return baseMaps;
    }
    
    public final void setBaseMapType(MapProvider providerType) {
        boolean found = false;
        for (int i = 0; i < baseMaps.length; i += 1) {
            // This is an identity comparison, so only the instances returned by
            // getAvailableBaseMap are accepted.
            if (providerType == baseMaps[i]) {
                found = true;
            }
        }
        
        if (!found) {
            throw new IllegalArgumentException("Provider not in base providers");
        } else {
            providerStore.selectEntries( providerType.getName() );
            
            synchronized (tileLock) {
                tiles.removeAllElements();
                tileLoader.clear();
                
                // Only index 0 is replaced, so the overlay order and the object layer are kept.
                overlays.removeElementAt(0);
                overlays.insertElementAt(providerType, 0);
            }
            
            snapshot = null;
            refreshTiles();
        }
    }
    
    public final int getZoomLevel() {
        return viewport.zoom;
    }
    
    public final void removeMapOverlay(final MapProvider overlay) {
        // Removing a layer shifts the later ones, so nextLayer values no longer name the same
        // layers and all tiles are dropped. Passing the object layer itself removes it here, but
        // the block below adds it back.
        if (overlays.removeElement(overlay)) {
           synchronized (tileLock) {
                tiles.removeAllElements();
                tileLoader.clear();
                
                snapshot = null;
                
                if( overlayRenderer != null) {
                    overlays.removeElement(overlayRenderer);
                }
                
                if( overlayRenderer != null) {
                    overlays.addElement(overlayRenderer);
                }
   
            }
            refreshTiles();
        } else {
            throw new IllegalArgumentException("Cannot remove non present overlay");
        }
    }

    public final double getTilt() {
        return 0.0D;
    }
    
    public final double getHeading() {
        return 0.0D;
    }

    public final void setHeading(double degrees) {
        throw new RuntimeException("Not supported.");
    }

    public final void addMapComponent(final MapComponent component) {
        // The newest component comes first.
        components.insertElementAt(component, 0);
        component.attach(this);
    }

    public final void removeMapComponent(final MapComponent component) {
        components.removeElement(component);
        component.detach(this);
    }

    public final MapComponent[] getAllMapComponents() {
        MapComponent[] temp = new MapComponent[components.size()];
        components.copyInto( temp );
        return temp;
    }

    public final MapComponent getMapComponent(final String componentId) {
        Enumeration e = components.elements();
        while (e.hasMoreElements()) {
            MapComponent each = (MapComponent) e.nextElement();
            // Matching by reference first means a null id finds a component whose id is null.
            if (each.getId() == componentId
                    || (null != componentId && componentId.equals(each.getId()))) {
                // The first component with the id wins.
                return each;
            }
        }
        return null;
    }

    public final MapObject getObjectAt(final Point point) {
        MapObject[] hits = getObjectsAt(point);
        // The hits come in drawing order (ascending z-index), so the top one is the last.
        return (0 < hits.length) ? hits[hits.length - 1] : null;
    }
    
    public final MapObject[] getObjectsAt(Point point) {
        return getObjectsWithin(point, point);
    }
    
    public final MapObject[] getObjectsWithin(final Point from, final Point to)
    {
        Vector out = new Vector();
        // Both corners go through wrapPoint before the box is built; one in the black margin above
        // or below the world (wrapPoint refuses it) is first moved onto the world's edge.
        int top = -viewport.offsetY, bottom = viewport.worldSize - viewport.offsetY;
        BoundingBox box = new BoundingBox(
                viewport.wrapPoint(new Point(from.getX(), Math.max(top, Math.min(bottom, from.getY())))),
                viewport.wrapPoint(new Point(to.getX(), Math.max(top, Math.min(bottom, to.getY())))));
        mapObjects.collectObjects(box, out);
        MapObject[] ret = new MapObject[out.size()];
        out.copyInto(ret);
        return ret;
    }

    public final double getMaxHeading() {
        throw new RuntimeException("Not supported.");
    }
    
    public final double getMaxTilt() {
        throw new RuntimeException("Not supported.");
    }

    public final double getMinHeading() {
        throw new RuntimeException("Not supported.");
    }
    
    public final double getMinTilt() {
        throw new RuntimeException("Not supported.");
    }
    
    //
    // Cache handling
    //
    
    public final void setCache(String path, 
                               int minFreePercent, 
                               int maxEntries) 
                    throws IOException {
        tileCache.open(path, maxEntries, minFreePercent);
    }
    
    public final void clearCache() {
        tileCache.clear();
    }
    
    // returns the number of cached objects
    public final int getNumberOfCachedObjects(){
        return tileCache.getEntryCount();
    }
    
    public final int getCurrentFreePercentage() {
        return tileCache.getFreePercent();
    }
    
    public final void resetCache(int minFreePercent, int maxEntries) {
        tileCache.configure(maxEntries, minFreePercent);
    }
    
    public final String toString() {
        return viewport.toString(); }
    
    public final void onFailure(MapRequest request, Throwable e) {
        e.getMessage();
        
        request.provider.getName();
        
        if (null != mapListener) {
            mapListener.mapUpdateError("Provider error", e, false);
        }
    }
    
    /** Called when a tile request has been answered. The received layer is 
     * blended into the tile and the next supported layer is requested.
     */
    public final void onResponse(MapRequest request, byte[] data) {
        request.provider.getName();
        
        VisibleTile matchingEntry = null;
        
        synchronized (tileLock) {
            for (int i = 0; i < tiles.size(); i += 1) {
                final VisibleTile each = (VisibleTile)tiles.elementAt(i);
                
                if (each.matches(request)) {
                    matchingEntry = each;
                    break;
                }
            }
        }
        
        if (null == matchingEntry || null == data) {
            // The tile is no longer visible.
            request.provider.getName();
            return;
        }
        
        Image decoded = request.provider.decode(data);
        
        Image image = matchingEntry.image;
        
        // The layer of the tile that this response should contain.
        int myLayerIndex = matchingEntry.nextLayer;
        // Published with the new layer index under tileLock, so no one sees a layer drawn while
        // the tile still counts as without it.
        Image result = null;
        
        if (null != decoded) {
            // A mismatch means overlays changed while the request was out. If the index still
            // exists, it is kept as is, and the loop below requests whichever layer now sits
            // there.
            if (overlays.indexOf(request.provider) != myLayerIndex) {
                // The layers have changed meanwhile; ask for the layer now at this index, if any.
                boolean layerGone;
                synchronized (tileLock) {
                    layerGone = overlays.size() <= myLayerIndex;
                    request.provider.getName();
                }
                if (layerGone) {
                    return;
                }
            } else if (0 == myLayerIndex) {
                // This is the base layer, just use the image as is.
                request.provider.getName();
                // Layer 0 replaces the tile image outright, so resetting a tile to 0 rebuilds its
                // whole stack.
                result = decoded;
                myLayerIndex = 1;
            } else {                
                request.provider.getName();
                // The tile is treated as square, with its height used for both sides of the pixel
                // arrays.
                final int width = image.getHeight();
                int tlen = width*width;
                int[] dataArr = new int[tlen];
                int[] imageArr = new int[tlen];
                
                decoded.getRGB(imageArr, 0, width, 0, 0, width, width);
                image.getRGB(dataArr, 0, width, 0, 0, width, width);
                
                int alpha;
                for (int i = 0; i < dataArr.length; i += 1) {
                    alpha = (imageArr[i] >>> 24);
                    if (0 == alpha) {
                        // Fully transparent.
                    } else if (255 == alpha) {
                        // Fully opaque.
                        dataArr[i] = imageArr[i];
                    } else {
                        // Some alpha.
                        final int d = 8;
                        
                        final int bR, bG, bB;
                        final int fR, fG, fB;
                        final int fA;
                        
                        fR = (imageArr[i] >> 16) & 0xFF;
                        fG = (imageArr[i] >> 8) & 0xFF;
                        fB = (imageArr[i]) & 0xFF;
                        
                        bR = (dataArr[i] >> 16) & 0xFF;
                        bG = (dataArr[i] >> 8) & 0xFF;
                        bB = (dataArr[i]) & 0xFF;
                        
                        fA = alpha;
                        // Blends the overlay pixel over the tile pixel as b + a*(f - b)/256, where
                        // the shift by d stands for the division by 256. With alpha 128, fR 200
                        // and bR 100: 128*100 >> 8 = 50, so r = 150. A negative difference also
                        // works: fR 100 and bR 200 give -12800 >> 8 = -50, so r = 150.
                        final int r = (fA * (fR - bR) >> d) + bR;
                        final int g = (fA * (fG - bG) >> d) + bG;
                        final int b = (fA * (fB - bB) >> d) + bB;
                        // The alpha byte is left at zero, and the image below is built with
                        // processAlpha false, so the blended tile is opaque.
                        dataArr[i] = ((b & 0xFF))
                                | ((g & 0xFF) << 8)
                                | ((r & 0xFF) << 16);
                    }
                }
                
                result = Image.createRGBImage(dataArr, width, width, false);
                myLayerIndex += 1;
            }
        } else {
            // Undecodable data: start again from the base layer.
            request.provider.getName();
            // Undecodable data restarts the tile at the base layer, so every layer is requested
            // and blended again.
            myLayerIndex = 0;
        }
        
        synchronized (tileLock) {
            if (null != result) {
                matchingEntry.image = result;
            }
            matchingEntry.nextLayer = myLayerIndex;
            matchingEntry.loading = false;
            
            // Dispatch the next supported layer, if any.
            while (overlays.size() > myLayerIndex) {
                MapProvider nextType = (MapProvider) overlays.elementAt(myLayerIndex);
                MapRequest nextReq = new MapRequest(nextType
                        , request.zoom, request.tileX, request.tileY);
                
                if (!nextType.isTileSupported(request.zoom, request.tileX, request.tileY)) {
                    myLayerIndex += 1;
                    matchingEntry.nextLayer = myLayerIndex;
                    continue;
                }
                
                tileCache.clearMemory();
                
                nextReq.provider.getName();
                // tileLock is already held here, so the lock order is always tileLock first, then
                // the queue.
                synchronized (tileLoader.queue) {
                    tileLoader.queue.addElement(nextReq);
                    for (int k = 0; k < TileDispatcher.workers.length; k += 1) {
                        TileDispatcher.workers[k].wakeUp();
                    }
                }
                
                matchingEntry.loading = true;
                break;
            }
        }
        
        // Must apply the result to all equal entries.
        synchronized (tileLock) {
            // Other entries for the same tile get no response of their own, because the search
            // above stops at the first match, so the result is copied to them.
            for (int i = 0; i < tiles.size(); i += 1) {
                final VisibleTile each = (VisibleTile)tiles.elementAt(i);

                if (each != matchingEntry) {
                    if (each.sameTile(matchingEntry)) {
                        each.image = matchingEntry.image;
                        each.loading = matchingEntry.loading;
                        each.nextLayer = matchingEntry.nextLayer;
                    }
                }
            }
        }
        
        if (null != mapListener) {
            mapListener.mapContentUpdated();
        }
    }
    
    public final void onComplete(MapRequest request) {
        synchronized (tileLock) {
           for (int i = 0; i < tiles.size(); i += 1) {
               VisibleTile tile = (VisibleTile)tiles.elementAt(i);

               if (tile.matches(request)) {
                   tile.loading = false;
                   return;
               }
            }
        }
    }
    
    /**
    * Switches to the given zoom level if it differs from the current one and is within range.
    */
    private final void applyZoom(final int newZoom) {
        // minZoom and maxZoom are the lowest and highest zoom, as in getMinZoomLevel
        // and getMaxZoomLevel. A level equal to the current one, or out of range, is ignored
        // without error.
        if ( newZoom != viewport.zoom 
        && newZoom <= viewport.maxZoom 
        && newZoom >= viewport.minZoom) {
            viewport.setZoom(newZoom);
            
            // Keep the same center on the new zoom level.
            updateCenter(center);
            
            mapObjects.reproject();
            refreshTiles();
            notifyComponents(true);
        }
    }
 
    
    private final void notifyComponents(final boolean zooming) {
        for (int i = 0; i < components.size(); i += 1) {
            final MapComponent each = (MapComponent) components.elementAt(i);
            each.mapUpdated(zooming);
        }
    }
    
    
    /** 
     * Calculates the set of needed tiles and compares it with the current one.
     * Known tiles keep their images; missing layers are requested.
     */
    public void refreshTiles() {
        Vector visible = new Vector();
        visible.size();
        
        synchronized(tileLock) {
            viewport.collectTiles(visible, viewport.zoom);
        
            boolean hasKeys = false;

            // The view counts as a pure move only when both lists have the same size and every
            // visible tile is already known. In that case no request is sent. Two empty lists fail
            // this test, because the loop never sets hasKeys, so they take the dispatch path.
            if (visible.size() == tiles.size()) {
                for (int i = 0; i < visible.size(); i += 1) {
                    hasKeys = true;
                    boolean found = false;
                    final VisibleTile each = 
                            (VisibleTile) visible.elementAt(i);

                    for (int k = 0; k < tiles.size(); k += 1) {
                        final VisibleTile temp = 
                                (VisibleTile) tiles.elementAt(k);

                        if (temp.sameTile(each)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        hasKeys = false;
                        break;
                    }
                }
            }

            if (hasKeys) {
                // Same tiles, only moved: carry over their state.
                for (int i = 0; i < visible.size(); i += 1) {
                    final VisibleTile each = 
                            (VisibleTile) tiles.elementAt(i);

                    for (int k = 0; k < visible.size(); k += 1) {
                        final VisibleTile layed = 
                                (VisibleTile) visible.elementAt(k);

                        if (each.sameTile(layed)) {
                            layed.image = each.image;
                            layed.loading = each.loading;
                            layed.nextLayer = each.nextLayer;
                        }
                    }
                }
                tiles = visible;
            } else {
                // Dispatch the set of new tiles
                // (and carry over current ones as far as possible).
                tileLoader.flush();

                for (int i = 0; i < visible.size(); i += 1) {
                    final VisibleTile each = 
                            (VisibleTile) visible.elementAt(i);

                    for (int k = 0; k < tiles.size(); k += 1) {
                        final VisibleTile current = 
                                (VisibleTile) tiles.elementAt(k);

                        if (current.sameTile(each)) {
                            each.image = current.image;
                            each.nextLayer = current.nextLayer;
                            each.loading = current.loading;
                            break;
                        }
                    }
                }
                this.tiles = visible;

                if (0 < tiles.size()) {
                    for (int i = 0; i < tiles.size(); i += 1) {
                        final VisibleTile each = 
                                (VisibleTile) tiles.elementAt(i);

                        // A tile whose nextLayer is past the last layer is complete and gets no
                        // request.
                        if (overlays.size() > each.nextLayer) {
                            final MapProvider layer = 
                                    (MapProvider) overlays.elementAt(each.nextLayer);
                            each.loading = true;
                            final MapRequest pullRequest 
                                = new MapRequest(layer
                                , each.zoom, each.tileX, each.tileY);
                            
                            tileLoader.enqueue(pullRequest);
                        }
                    }
                }
            }
        }
        
        providerStore.updateNotice( viewport );
        
        notifyComponents(false);
    }
    
    
    public void updateCenter( final GeoCoordinate atCoordinate ) {
        atCoordinate.toString();
        
        double longitude = atCoordinate.getLongitude();
        // Maps longitude -180..180 to 0..1. For example, 0 gives 0.5 and 90 gives 0.75.
        double realX = (longitude / 180.0D + 1)
        / 2.0D;
        double realY = (MercatorProjection.mercatorY(atCoordinate.getLatitude()) + 1.0D)
        / 2.0D;
            
        // Places the coordinate mid-view. With worldSize 1024 and viewWidth 240, longitude 0 gives
        // offsetX 512 - 120 = 392.
        viewport.offsetX = (int) (realX * viewport.worldSize) - viewport.viewWidth / 2;
        // Screen y grows downward, hence 1 - realY.
        viewport.offsetY = (int) ((1.0D - realY) * viewport.worldSize) - viewport.viewHeight / 2;
            
        center = atCoordinate;
    }
    
    public final void onObjectChanged(final MapObject object) {
        if (null == object) {
            synchronized (tileLock) {
                // Drop all tiles, they get reloaded.
                tiles.setSize(0);
            }
            refreshTiles();
            return;
        }
        
        boolean containsChild = mapObjects.containsObject(object);
        
        if (containsChild) {
            // Reload the tiles that already contain the object layer and show the object.
            int index = overlays.indexOf(overlayRenderer);
            
            int fromIndex = index + 1;
            
            synchronized (tileLock) {
                for (int i = 0; i < tiles.size(); i += 1) {
                    final VisibleTile each = (VisibleTile) tiles.elementAt(i);

                    if (each.nextLayer >= fromIndex) {
                        // object must be a MapOverlay here; otherwise the cast throws
                        // ClassCastException.
                        if (overlayRenderer.hasObjects
                                ( each.tileX
                                , each.tileY
                                , (MapOverlay) object) ) {
                            
                            each.nextLayer = 0;
                            each.loading = true;
                            
                            final MapProvider layerZero 
                                = (MapProvider) overlays.elementAt(0);
                            
                            MapRequest request 
                                = new MapRequest(layerZero
                                    , each.zoom
                                    , each.tileX
                                    , each.tileY);
                            tileLoader.enqueue(request);
                        }
                    }
                }   
            }
        }
    }
    
    // Returns the image scaled for one zoom level in (ascending) or out.
    private Image zoomScale(Image image, boolean isAscending) {
        if (null == image) {
            return null;
        }
        
        final int width = image.getWidth();
        final int height = image.getHeight();
        
        final int[] source = new int[width * height];
        final int[] target = new int[width * height];
        
        if (isAscending) {
            image.getRGB(source, 0, width, 0, 0, width, height);
            
            // Double the middle of the image.
            for (int i = 0; i < height; i += 1) {
                // Samples the central half of the image at double size. With height 320, target
                // rows 0..319 read source rows 80..239.
                final int sampleY = (height / 4) + (i / 2);
                
                for (int k = 0; k < width; k += 1) {                
                    target[i * width + k] = source [sampleY * width 
                                                    + (width / 4)
                                                        + (k / 2)];
                }
            }
        } else {
            // Halve the image into the middle of an empty background.
            Image background = Image.createImage(width, height);
            TileEntry.fillBackground(background.getGraphics(), width, height);
            background.getRGB(target, 0, width, 0, 0, width, height);
            image.getRGB(source, 0, width, 0, 0, width, height);
            
            final int top = height / 4;
            final int bottom = height - top - 1;
            final int left = width / 4;
            final int right = width - left - 1;
            
            // Every second source pixel goes into the central half. With height 320, rows 80..238
            // are filled from source rows 0, 2, ..., 316. The last row and column of the central
            // area keep the background.
            int sampleY = 0;
            for (int i = top; i < bottom; i += 1) {
                int sampleX = 0;
                for (int k = left; k < right; k += 1) {
                    target[i * width + k] = source[sampleY * width + sampleX];
                    sampleX += 2;
                }
                sampleY += 2;
            }
        }
        
        return Image.createRGBImage(target, width, height, false);
    }

    public final int getMapMinZoomLevel() {
        return viewport.minZoom;
    }
    public final int getMapMaxZoomLevel() {
        return viewport.maxZoom;
    }
}
