/*
 * Tiles live on the device file system behind a file connection; store() only queues, the writer
 * thread does the disk work, and load() and the expiry thread remove invalid files. open() must
 * run before anything else: it checks the limits, starts both threads once, picks the cache
 * directory, then either continues from an existing index or writes a fresh one. A null cachePath
 * means not opened or disabled, and load() and store() then return at once. The pending stack's
 * monitor guards the queue and entryCount, while each thread object's own monitor is used to wake
 * that thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Disk cache of tile images. Each tile is one file at cachePath/key/zoom/x/y. An "info" index
 * file holds the entry count and the last purge time. Stores are queued in memory and written by
 * WriterThread, and ExpiryThread sweeps out expired files.
 */
public final class FileCache {

    /**
     * store() inserts at index 0 while WriterThread takes from the top (last element), so writes
     * go oldest first; this monitor also guards entryCount and the setting of cachePath in open().
     */
    private final Stack pending = new Stack();
    
    private int maxEntries;
    private int minFreePercent;
    /**
     * Number of tile files on disk, raised by createFile() and lowered by deleteEntry(), saved in
     * the index and compared with maxEntries in hasCapacity().
     */
    private int entryCount;
    private String directory;
    /**
     * Base URL of the cache directory without a trailing slash; null until open() and after
     * disable(), which load(), store() and purge() check.
     */
    private String cachePath = null;
    private boolean expiryRunning;
    private boolean writerRunning;
    /**
     * Directory the next pending sweep must cover, captured by signalExpiry() together with
     * expiryPending.
     */
    private String expiryPath;
    private boolean expiryPending;
    /**
     * A tile whose write time is not after this value is rejected by load() and deleted by a
     * sweep; purge() moves it to the current time.
     */
    private long lastPurgeTime;
    /**
     * One pair per cache. open() starts each thread only while it is null, so a reopened cache
     * keeps the threads it has.
     */
    private Thread expiryThread = null;
    private Thread writerThread = null;
    /**
     * Capacity of the file system holding the index, used as the denominator in getFreePercent().
     */
    private long totalSize;
    
    /**
     * Directory name: the fileconn.dir.private property with "cache" appended when that property
     * is set, else the relative name "cache", which open() later puts after a writable root.
     */
    public FileCache() {
        directory = System.getProperty("fileconn.dir.private");
        
        if(directory == null) {            
            directory = "cache";
        }
        else
        {
            directory = directory + "cache";
        }
    }
    
    /**
     * Limits are checked before any thread starts, and signalExpiry() runs last so the first sweep
     * sees the new path; an IOException from opening the index reaches the caller after the
     * threads are already running.
     */
    final void open(String prefix,
                    int maxEntries,
                    int minFreePercent) throws IOException {
        setLimits(maxEntries, minFreePercent);
        
        if (expiryThread == null) {
            expiryThread = new ExpiryThread(this, "Expiry-X");
            expiryRunning = true;
            expiryThread.start();
        }
        if (writerThread == null) {
            writerThread = new WriterThread(this, "Writer-X");
            writerRunning = true;
            writerThread.start();
        }
        
        String path = prefix;
        cachePath = null;
        boolean continuing = false;        
        FileConnection con = null;
        String root = null;
        boolean useRoot = false;
        
        try {            
            // A prefix already given as a file URL is used as it stands.
            if(path != null && path.startsWith("file:///")) {
                ;
            }
            else if(path == null && directory.startsWith("file:///"))
            {
                // With no prefix, an absolute private directory is used as it stands.
                path = directory;
            }
            else
            {   
                // Otherwise the path is relative and needs a writable root in front; useRoot later
                // makes writeIndex() tell createFile() to build directories from the root down.
                useRoot = true;
                // Every root is probed, and root ends up as the last one whose probe file was
                // writable.
                for (Enumeration roots =
                         FileSystemRegistry.listRoots(); roots.hasMoreElements(); ) {

                    String rootUrl = "file:///" + (String) roots.nextElement();
                    
                    try {
                        // Probe the root with a temporary file to see if it is writable
                        con = (FileConnection) Connector.open(rootUrl + "t" + System.currentTimeMillis(),
                                                              Connector.READ_WRITE);
                        if (con != null && !con.exists()) {
                            con.create();
                        }
                        if (con != null && con.canWrite()) {
                            root = rootUrl;
                        }
                        // The probe file is removed whether or not it proved writable.
                        if (con != null) {
                            con.delete();
                            con.close();
                            con = null;
                        }
                    }
                    catch(Throwable t) {
                        // A root that cannot be probed is skipped; clearing con stops the outer
                        // finally block from closing it a second time.
                        t.printStackTrace();
                        closeConnection(con);
                        con = null;
                    }
                }

                if (path == null) {
                    path = root + directory;
                }
                else {
                    path = root + path;
                }
            }
            
            con = (FileConnection) Connector.open(path + "/" + "info",
                                                  Connector.READ);
            if (con != null) {
                // An existing index means an earlier session's count and purge time are continued.
                continuing = con.exists();
                // Kept as the denominator for getFreePercent(). A new index is measured again
                // in writeIndex(), once the file exists.
                totalSize = con.totalSize();
                con.availableSize();
            }
        } // end try
        finally {
            closeConnection(con);
        }

        synchronized (pending) {
            // cachePath changes under the pending lock, the same lock WriterThread holds when it
            // clears the path after an error.
            cachePath = path;
            if (continuing) {
                try {
                    readIndex();
                }
                catch (Throwable t) {
                    // readIndex() has already deleted a corrupt index; a fresh one is written
                    // instead.
                    continuing = false;
                    t.printStackTrace();
                }
            }

            if (!continuing) {
                // A fresh index takes the current time as its purge time, so any tile files
                // already on disk have earlier write times and are rejected by load() and removed
                // by the next sweep.
                entryCount = 0;
                lastPurgeTime = System.currentTimeMillis();
                writeIndex(useRoot);
            }
        }
        // Wakes ExpiryThread for a first sweep of the new path.
        signalExpiry();
    }
    
    /*
     * Is there space for a new file?
     */
    private boolean hasCapacity() {
        // Either limit failing triggers a sweep, and writeEntry() then writes nothing; example:
        // maxEntries 256 with entryCount 256 returns false without touching the file system.
        if (entryCount >= maxEntries) {
            signalExpiry();
            return false;
        }
        else if (getFreePercent() < minFreePercent) {
            signalExpiry();
            return false;
        }
        return true;
    }
    
    /*
     * Construct a path name for this object.
     */
    private String buildPath(String key, int zoom, int x, int y) {
        // Example: key Street.256, zoom 12, x 2048, y 1361 gives
        // cachePath/street.256/12/2048/1361; because the key is lowercased, keys differing only in
        // case share one file.
        return cachePath + "/" + key.toLowerCase() + "/" +
            zoom + "/" + x + "/" + y;
    }
    
    private void signalExpiry() {
        // Calling notifyAll() before setting the fields works because ExpiryThread cannot resume
        // until this block releases the monitor; expiryThread must already exist, which open()
        // sees to.
        synchronized (expiryThread) {
            expiryThread.notifyAll();
            expiryPath = cachePath;
            expiryPending = true;
        }
    }
                          
    /*
     * Used to ensure that this handle is closed;
     */          
    private static void closeConnection(FileConnection con) {        
        // An IOException on close is swallowed so it does not replace an exception already being
        // thrown from the caller's try block.
        if (con != null) {
            try {
                con.close();
            }
            catch (IOException ex) {
                // Oh well!
            }
        }
    }        
    
    /*
     * Delete a tile file, updating the object count.
     */
    private void deleteEntry(FileConnection con) throws IOException {        
        con.getURL();
        con.delete();
        // The pending lock is the same one createFile() uses to increment, since the writer, the
        // expiry thread and load() callers can all change the count at once.
        synchronized (pending) {
            entryCount--;
        }
    }

    /*
     * Search the in memory cache of pending objects.
     */
    private TileEntry findInMemory(String key, int zoom, int x, int y) {
        // Queued writes are searched too, so a tile that was stored but not yet written to disk is
        // still found; WriterThread keeps an entry in the stack until its file has been written.
        synchronized (pending) {
            int i = 0;
            for (; i < pending.size(); i++) {
                TileEntry te = (TileEntry)pending.elementAt(i);
                if (te.matches(key, zoom, x, y)) {
                    return te;
                }
            }
        }
        return null;
    }

    /*
     * Find a tile in the cache.
     */
    public final TileEntry load(String key, int zoom, int x, int y) {

        if (cachePath == null) {
            return null;
        }

        TileEntry te = findInMemory(key, zoom, x, y);
        if (te != null) {
            return te;
        }

        String entryName = buildPath(key, zoom, x, y);
        FileConnection entry = null;
        InputStream is = null;

        try {
            // READ_WRITE is needed because an expired, purged, truncated or corrupt file is
            // deleted on the spot.
            entry = (FileConnection) Connector.open(entryName, Connector.READ_WRITE);
            if (entry != null && entry.exists()) {
                is = openVerified(entry);
                // After the signature come the data length, the write time and the expiry time, in
                // the order writeEntry() writes them.
                int length = readInt(is);
                long timestamp = readLong(is);
                long expiry = readLong(is);
                long now = System.currentTimeMillis();
                // A tile is used only if it has not expired and was written after the last purge;
                // a write time exactly equal to lastPurgeTime counts as purged.
                if (now < expiry &&
                    timestamp > lastPurgeTime) {
                    byte[] image = new byte[length];
                    // read() may return fewer bytes than asked, so the loop runs until length
                    // bytes have arrived; end of stream before that means a truncated file, which
                    // is deleted.
                    for (int read = 0; read < length; ) {
                        int thisTime = is.read(image, read, length - read);
                        if (thisTime < 0) {
                            deleteEntry(entry);
                            return null;
                        }
                        read += thisTime;
                    }
                    te = new TileEntry(expiry, key, zoom, x, y, image);
                    te.stale = true;
                    return te;
                }
                else {
                    deleteEntry(entry);
                    return null;
                }
            }
        }
        catch (IOException ex) {
            // Any read failure, a wrong signature included, deletes the file so it is not read
            // again.
            try {
                if (entry != null) {
                    deleteEntry(entry);
                }
            }
            catch (IOException ee) {
                // Oh well.
            }
        }
        finally {
            CopyrightEntry.closeQuietly(is);
            closeConnection(entry);
        }
        // Reached when the file does not exist or after an IOException; te is still null from the
        // in-memory lookup.
        return te;
    }
    
    /*
     * Store a newly downloaded map in the Filesystem
     */    
    public final void store(TileEntry entry) {
        if (cachePath == null) {
            return;
        }
        // The entry is only queued under the lock; no disk I/O happens on the caller's thread
        // before the writer is woken.
        synchronized (pending) {
            pending.insertElementAt(entry, 0);
        }
        notifyWriter();
    }
    
    /*
     * Wake the writer thread if it is idle.
     */
    private void notifyWriter() {
        // notifyAll() needs the writer's monitor; pending is taken inside it to keep the lock
        // order WriterThread uses when it calls size() while holding its own monitor.
        synchronized (writerThread) {
            synchronized (pending) {
                writerThread.notifyAll();
            }
        }
    }

    public final void disable() {
        // Only the path is cleared; both threads keep running, and load() and store() return at
        // once until open() runs again.
        cachePath = null;
    }
    
    public final void purge() {
        // Moving lastPurgeTime to now and saving it invalidates every stored tile at once: load()
        // rejects them straight away, and the sweep signalled here deletes the files.
        if (cachePath == null ||
            expiryThread == null) {
            throw new RuntimeException("Cannot purge unopened cache");
        }
        try {
            lastPurgeTime = System.currentTimeMillis();
            writeIndex(false);
            signalExpiry();
        }
        catch (IOException ioe) {
            // If the index cannot be written, clearing the expiry flag makes ExpiryThread stop
            // after its current pass.
            expiryRunning = false;
        }
    }

    /*
     * Drop all but one pending write when memory is low.
     */
    public final void trim() {
        // Does nothing while free memory is at or above the mid threshold.
        if (MemoryInfo.getMidThreshold() <= MemoryInfo.getFreeMemory()) {
            return;
        }
        int size;
        synchronized (pending) {
            size = size();
            if (size > 1) {
                // Keeps only element 0, the most recent store().
                pending.setSize(1);
            }
        }
        // Outside the pending lock, as notifyWriter() takes the writer monitor first.
        if (size > 1) {
            notifyWriter();
        }
    }

    /**
     * Depth-first sweep of a path that ends in '/': it recurses into each subdirectory and removes
     * it once empty, and deletes tile files that have expired or were written before the last
     * purge. Files it cannot open or parse are left alone. The 16-byte index file ends before the
     * expiry field would start, so readLong() throws and the index is skipped rather than deleted.
     */
    private void purgeDirectory(String path) {
        FileConnection fc = null;
        Enumeration e;

        try {
            fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if(fc == null) {
                return;
            }
            e = fc.list();
        }
        catch(IOException ex) {
            // Gronk.  Abort search.
            return;
        }
        finally {
            // Closed before recursing, so open connections do not pile up one per directory level.
            closeConnection(fc);
        }

        while (e.hasMoreElements()) {
                
            String entry = (String) e.nextElement();
            // list() marks directories with a trailing '/', so subDir already ends in '/' when it
            // is passed to the recursive call.
            if (entry.endsWith("/")) {
                String subDir = path + entry;
                purgeDirectory(subDir);
                Thread.yield();

                fc = null;
                try {
                    fc = (FileConnection) Connector.open(subDir,
                                                         Connector.READ_WRITE);
                    if (fc != null) {
                        Enumeration contents = fc.list();
                        // The directory is deleted only if the recursion left it empty; any
                        // failure here leaves it in place.
                        if (!contents.hasMoreElements()) {
                            fc.delete();
                        }
                    }
                }
                catch (IOException ex) {
                    // Ignore -- not empty.
                }
                finally {
                    closeConnection(fc);
                }

            } // end subdirectory
            else {
                FileConnection file = null;
                try {
                    file = (FileConnection)
                        Connector.open(path + entry,
                                       Connector.READ_WRITE);
                    if (file != null && file.exists()) {
                        InputStream is = null;
                        try {
                            is = openVerified(file);
                            readInt(is);
                            long timestamp = readLong(is);
                            long expiration = readLong(is);
                            // Unlike load(), a write time equal to lastPurgeTime is kept here, so
                            // such a file is deleted on its next load instead.
                            if (expiration < System.currentTimeMillis() ||
                                timestamp < lastPurgeTime) {
                                deleteEntry(file);
                            }
                        }
                        catch (IOException ex) {
                            // next...
                        }
                        finally {
                            CopyrightEntry.closeQuietly(is);
                        }
                    } // end file exists
                } // end load file
                catch(IOException ex) {
                    // Huh -- try next.
                }
                finally {
                    // Ensure the file is closed
                    closeConnection(file);
                }

            } // end file
        } // for each enumeration           
    }

    /*
     * Remove expired entries below a directory.
     */
    final public void clearDirectory(String path) throws IOException {

        // A null path, as after disable(), leaves nothing to sweep.
        if (path == null) {
            return;
        }
        
        // purgeDirectory() appends child names directly to the path, so the slash is added here.
        purgeDirectory(path + '/');
    }

    /*
     * Create a file, making any missing parent directories.
     */
    private FileConnection createFile(String path,
                                      boolean isIndex,
                                      boolean isAbsolute) throws IOException {
        // An existing writable file is reused as it is and is not counted again in entryCount.
        FileConnection fc = (FileConnection) Connector.open(path,
                                                            Connector.READ_WRITE);
        if (fc == null) {
            throw new IOException("file cannot be opened or updated" + path);
        }
        if (fc.exists()) {
            if (fc.canWrite()) {
                return fc;
            }
            fc.close();
            throw new IOException("file cannot be opened or updated" + path);
        }
        fc.close();

        int start = "file:///".length();
        if (!isAbsolute) {
            start = cachePath.length();
        }
        int slash = -1;
        // Tile files and relative index paths start at the cache directory: for
        // cachePath/street.256/12/2048/1361 the loop makes cachePath/, then street.256/, 12/ and
        // 2048/ under it, and stops when no further '/' is found.
        if (!isAbsolute || !isIndex) {
            slash = cachePath.length();
        }
        else {
            int colon = path.lastIndexOf(':', start + 1);
            if (start <= colon) {
                start = colon;
            }
            slash = path.indexOf('/', start + 1);
        }            

        // Each level is checked through a read-only connection and reopened read-write only for
        // mkdir(); an existing non-directory with the same name aborts with an IOException.
        while (slash > 0 && slash < path.length()) {
            String dir = path.substring(0, slash + 1);
            fc = (FileConnection) Connector.open(dir, Connector.READ);
            if (fc.exists()) {
                if (!fc.isDirectory()) {
                    fc.close();
                    throw new IOException("directory cannot be created" + dir);
                }
            }
            else {
                fc.getURL();
                fc.close();
                fc = (FileConnection) Connector.open(dir, Connector.READ_WRITE);
                fc.mkdir();
            }
            fc.close();
            slash = path.indexOf('/', slash + 1);
        }
        
        // Only tile files count toward maxEntries; the index passes isIndex true.
        if (!isIndex) {
            synchronized (pending) {
                entryCount++;
            }
        }
        fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
        fc.create();

        return fc;
    }
    
    public final int getFreePercent() {
        if (cachePath == null) {
            throw new RuntimeException("Cache is not opened therefore percentage not available");
        }
        // A size that cannot be read counts as 0 free, which makes hasCapacity() fail and start a
        // sweep, since minFreePercent is at least 10.
        long free = 0;
        FileConnection con = null;
        try {
            con = (FileConnection) Connector.open(cachePath, Connector.READ_WRITE);
            free = con.availableSize();
        }
        catch (IOException ex) {
            free = 0;
        }
        finally {
            closeConnection(con);
        }
        
        // Both sizes are divided by 128 before the ratio is taken; example: 1,280,000 bytes free
        // of 5,120,000 gives 100 * 10000 / 40000 = 25.
        return (int) ((100 * (free >> 7)) / (totalSize >> 7));
    }
    
    public final int getEntryCount() {
        return entryCount;
    }
    
    public final void setLimits(int num, int percent) {
        // Rejects a percentage outside 10 to 90 or a count below 255, leaving the current limits
        // unchanged.
        if((10 <= percent && 90 >= percent) == false)
        {
            throw new IllegalArgumentException("10 <= percent <= 90");
        }
        
        if(255 > num)
        {
            throw new IllegalArgumentException("number of cache objects >= 256");
        }
        
        minFreePercent = percent;
        maxEntries = num;
    }
    
    public final int size() {
        synchronized (pending) {
            return pending.size();
        }
    }
    
    /*
     * Read the index file.
     */
    private void readIndex() throws IOException {
        FileConnection con = null;
        InputStream is = null;
        try {
            // After the signature, the index holds the entry count as an int and then the last
            // purge time as a long.
            String indexPath = cachePath + "/" + "info";
            con = (FileConnection) Connector.open(indexPath, Connector.READ_WRITE);
            is = openVerified(con);
            entryCount = readInt(is);
            lastPurgeTime = readLong(is);
        }
        catch (IOException e) {
            // File may be corrupt or lost.  Delete it
            if (con != null) {
                con.delete();
            }
            // Rethrown so that open() writes a fresh index instead.
            throw e;
        }
        finally {
            CopyrightEntry.closeQuietly(is);
            closeConnection(con);
        }
    }

    
    /**
     * Truncates the old index, or deletes it if truncation fails, then recreates it through
     * createFile() so its directories exist and writes the count and purge time. isAbsolute
     * decides where directory creation starts, and totalSize is refreshed from the new file.
     */
    private void writeIndex(boolean isAbsolute) throws IOException {
        if (cachePath == null) {
            return;
        }
        
        FileConnection con = null;
        OutputStream os = null;

        try {
            String indexPath = cachePath + "/" + "info";
            con = (FileConnection) Connector.open(indexPath, Connector.READ_WRITE);
            if (con != null && con.exists()) {
                try {
                    con.truncate(0);
                }
                catch (IOException ioe) {
                    // If truncation fails, delete the file instead.
                    con.close();
                    con = (FileConnection) Connector.open(indexPath, Connector.READ_WRITE);
                    con.delete();
                }
                closeConnection(con);
                con = null;

                // Try to be nice.
                Thread.yield();
            }            
            
            // isIndex true keeps the index out of entryCount.
            con = createFile(indexPath, true, isAbsolute);
            totalSize = con.totalSize();
            con.getURL();
            os = openWriter(con);
            writeInt(os, entryCount);
            writeLong(os, lastPurgeTime);
            os.flush();
        }
        finally {
            CopyrightEntry.closeQuietly(os);
            closeConnection(con);
        }
    }
    
    /*
     * Write an integer to the index.
     */
    private static void writeInt(OutputStream os, int value) throws IOException {
        // Big-endian, most significant byte first; write() keeps only the low 8 bits of each
        // value.
        os.write((byte) (value >>> 24));
        os.write((byte) (value >> 16));
        os.write((byte) (value >> 8));
        os.write((byte) value);
    }

    /*
     * defend against corruption
     */
    private static int readByte(InputStream is) throws IOException {
        int b = is.read();
        // End of stream becomes an IOException, so every caller treats a truncated file like a
        // corrupt one.
        if (b < 0) {
            throw new IOException("unexpected end of stream");
        }
        return b;
    }

    /*
     * Read an integer from an input stream.
     */
    private static int readInt(InputStream is) throws IOException {
        int result = 0;
        // Each byte is masked before shifting so it counts as unsigned; example: bytes 00 00 01 2C
        // give 300.
        result |= (readByte(is) & 0xFF) << 24;
        result |= (readByte(is) & 0xFF) << 16;
        result |= (readByte(is) & 0xFF) << 8;
        result |= readByte(is)  & 0xFF;
        return  result;
    }

    /*
     * Write a long as two ints.
     */
    private static void writeLong(OutputStream os, long value) throws IOException {
        // High word first, the order readLong() expects.
        writeInt(os, (int) (value >> 32));
        writeInt(os, (int) value);
    }

    /*
     * If the signature matches, return the input stream,
     * otherwise throw an IOException.
     */
    private static InputStream openVerified(FileConnection entry) throws IOException {
        InputStream is = entry.openInputStream();
        int signature = readInt(is);
        // Callers treat this like any read failure: load() deletes the file, the sweep skips it,
        // and readIndex() deletes the index.
        if (0xDEADBEEF != signature) {
            entry.getPath();
            CopyrightEntry.closeQuietly(is);
            throw new IOException("Corrupt header");
        }
        return is;
    }

    /*
     * Create an output stream and write the signature.
     */
    private static OutputStream openWriter(FileConnection entry) throws IOException {
        OutputStream os = entry.openOutputStream();
        // Every cache file starts with this signature, which openVerified() checks.
        writeInt(os, 0xDEADBEEF);
        return os;
    }


    /*
     * Read a J2SE style long.
     */
    private static long readLong(InputStream is) throws IOException {
        long result = 0;
        result = ((long) readInt(is)) << 32 & 0xFFFFFFFF00000000L;
        result |= readInt(is) & 0xFFFFFFFFL;
        return result;        
    }
    
    //
    // Accessors used by the writer and expiry threads.
    static boolean isWriterRunning(FileCache cache) {
        return cache.writerRunning;
    }
    
    static Stack getPending(FileCache cache) {
        return cache.pending;
    }
    
    /**
     * Called by WriterThread for each queued entry. A tile file holds the signature, the data
     * length as an int, the write time (now) as a long, the entry's timestamp as the expiry long,
     * then the data bytes, the layout load() and the sweep read. When hasCapacity() fails nothing
     * is written, and an IOException is swallowed; in both cases WriterThread still pops the entry
     * afterwards.
     */
    static void writeEntry(FileCache cache, TileEntry entry) {
        FileCache c = cache;
        TileEntry te = entry;
        String path = c.buildPath(te.key, te.zoom, te.x, te.y);
        OutputStream os = null;
        FileConnection con = null;

        if (c.hasCapacity()) {
            try {
                con = c.createFile(path, false, false);
                os = openWriter(con);
                writeInt(os, te.data.length);
                writeLong(os, System.currentTimeMillis());
                writeLong(os, te.timestamp);
                os.write(te.data);
                os.flush();
            }
            catch (IOException ioe) {
                // Unexpected. Give up.  The
                // file may or may not be written.
            }
            finally {
                CopyrightEntry.closeQuietly(os);
                closeConnection(con);
            }
            // Set after any write attempt, whether or not it succeeded.
            te.stale = true;
        }
    }
    
    static boolean setWriterRunning(FileCache cache, boolean running) {
        cache.writerRunning = false;
        return false;
    }
    
    static String setCachePath(FileCache cache, String path) {
        cache.cachePath = null;
        return null;
    }
    
    static boolean isExpiryRunning(FileCache cache) {
        return cache.expiryRunning;
    }
    
    static boolean isExpiryPending(FileCache cache) {
        return cache.expiryPending;
    }
    
    static boolean setExpiryPending(FileCache cache, boolean value) {
        cache.expiryPending = false;
        return false;
    }
    
    static String getExpiryPath(FileCache cache) {
        return cache.expiryPath;
    }
    
    static String getCachePath(FileCache cache) {
        return cache.cachePath;
    }
    
    static boolean setExpiryRunning(FileCache cache, boolean running) {
        cache.expiryRunning = false;
        return false;
    }
}
