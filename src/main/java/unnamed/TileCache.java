/*
 * Two-level tile cache: get() looks in memory first, then in the file cache, and copies disk hits
 * into memory; put() stamps an expiry and sends the tile to both. The file cache exists only after
 * open(), so until then get() and put() use memory alone and the file-cache methods throw. It also
 * holds a standalone address parser that reads fields from a JsonReader.
 */
package unnamed;

import com.nokia.maps.common.Address;

import java.io.IOException;

public class TileCache
{
  public byte[] get(final MapRequest request)
    throws IOException, InterruptedException
  {
    final String key = buildKey(request);

    TileEntry entry = memoryCache.find(key, request.zoom, request.tileX, request.tileY);

    // Memory is trimmed after the lookup, so an entry already found is still returned even if the
    // memory cache is cleared.
    memoryCache.trimIfLowMemory();
    if(entry == null && fileCache != null)
    {
      // When memory is low, queued disk writes are trimmed before the disk lookup.
      fileCache.trim();
      entry = fileCache.load(key, request.zoom, request.tileX, request.tileY);
      if(entry != null)
        memoryCache.add(entry);
    }
    if(entry == null)
      return null;
    entry.acquire();
    return entry.data;
  }

  public void put(final MapRequest request, final byte[] data)
    throws InterruptedException
  {
    // The expiry is an absolute time, the provider's validity period added to now, which load()
    // and MemoryCache.find() compare against the current time.
    final long expiry = request.provider.getValidityPeriod() + System.currentTimeMillis();
    final String key = buildKey(request);
    final TileEntry entry = new TileEntry(expiry, key, request.zoom, request.tileX, request.tileY, data);

    if(fileCache != null)
    {
      fileCache.store(entry);
      fileCache.trim();
    }

    memoryCache.trimIfLowMemory();
    memoryCache.add(entry);
  }

  public TileCache(final int size)
  {
    memoryCache = new MemoryCache(size);
    fileCache = null;
  }

  public void open(final String prefix, final int maxEntries, final int minFreePercent)
    throws IOException
  {
    final String version = System.getProperty("microedition.io.file.FileConnection.version");

    if(version == null) {
      throw new RuntimeException("Device does not support JR75 API");
    }
    // Reopening reuses the same FileCache, and with it its writer and expiry threads.
    if(fileCache == null) {
      fileCache = new FileCache();
    }
    fileCache.open(prefix, maxEntries, minFreePercent);
  }

  public void configure(final int maxEntries, final int minFreePercent)
  {
    if(fileCache == null) {
      throw new RuntimeException("Cannot resetConfiguration on unopened cache");
    }
    fileCache.setLimits(maxEntries, minFreePercent);
  }

  public void clearMemory()
  {
    memoryCache.clear();
  }

  public void clear()
  {
    if(fileCache == null) {
      throw new RuntimeException("Cannot clearCache on unopened cache");
    }

    memoryCache.clear();
    fileCache.purge();
  }

  public void disable()
  {
    if(fileCache == null) {
      throw new RuntimeException("Cannot disableCache on unopened cache");
    }
    fileCache.disable();
  }

  public int getEntryCount()
  {
    if(fileCache == null) {
      throw new RuntimeException("Cannot getCurrentNumberOfObjects on unopened cache");
    }
    return fileCache.getEntryCount();
  }

  public int getFreePercent()
  {
    if(fileCache == null) {
      throw new RuntimeException("Cannot getCurrentFreePercentage on unopened cache");
    }
    return fileCache.getFreePercent();
  }

  static String buildKey(final MapRequest request)
  {
    final StringBuffer sb = new StringBuffer();

    // The key names only the provider and resolution, e.g. Street and 256 give street.256; zoom
    // and tile coordinates are kept as separate fields and as separate path levels.
    sb.append(request.provider.getName().toLowerCase()).append(".").append(request.provider.getResolution());
    return sb.toString();
  }

  private TileCache()
  {
  }

  public static Address parseAddress(final JsonReader reader)
    throws IOException
  {
    final Address address = new Address();

    // Reads name and value pairs until next() returns 60; a peek of 62 opens a nested thoroughfare
    // group whose name and number become the street and house number. Any other name, or a peek
    // other than 58 inside the group, goes to JsonReader.fail().
    while(reader.next() != 60)
    {
      if(reader.peek() == 62)
      {
        reader.expectName("thoroughfare");
        while(reader.next() != 60)
        {
          if(reader.peek() != 58)
            JsonReader.fail(reader.name());
          if("name".equals(reader.name()))
            address.setStreet(reader.readText());
          else if("number".equals(reader.name()))
            address.setHouseNumber(reader.readText());
          else
            JsonReader.fail(reader.name());
        }
        continue;
      }

      final String name = reader.name();
      final String value = reader.readText();
      if("country".equals(name))
      {
        // country is ignored
      }
      else if("countryCode".equals(name))
      {
        address.setCountryCode(value);
      }
      else if("state".equals(name))
      {
        address.setState(value);
      }
      else if("county".equals(name))
      {
        address.setCounty(value);
      }
      else if("city".equals(name))
      {
        address.setCity(value);
      }
      else if("district".equals(name))
      {
        address.setDistrict(value);
      }
      else if("postCode".equals(name))
      {
        address.setPostalCode(value);
      }
      else
      {
        JsonReader.fail(name + ":" + value);
      }
    }
    return address;
  }

  /**
   * fileCache is null until open(), and each file-cache method checks for that first.
   */
  MemoryCache memoryCache;
  FileCache fileCache;
}
