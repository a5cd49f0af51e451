/*
 * Caches items of type T per date bucket for one owner and scope, and persists them to a private
 * app file named after both. Each entry falls into the bucket that toDateKey returns for either
 * its own date key, used by placeholders, or its item's timestamp, so subclasses define the bucket
 * size along with item serialization. The constructor loads the file and drops entries older than
 * maxAge. updateEntries changes memory only, and flushAndClear writes every bucket to disk and
 * then empties memory. All reads and writes lock the entries map. CacheResult separates a date
 * cached as empty, which is a single placeholder entry, from a date with no cached data.
 */
package sync.cache;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

public abstract class SyncCache<T> {
  @SuppressLint("UseSparseArrays")
  private final HashMap<Long, ArrayList<SyncCache<T>.CacheEntry>> entries = new HashMap();
  private final long freshDuration;
  private final long staleDuration;
  private final long maxAge;
  private final String fileName;
  private final Logger logger;
  private final Context context;
  private final String ownerName;
  private final String scope;

  public SyncCache(Context context, String ownerName, String scope, long freshDuration, long staleDuration, long maxAge, Logger logger) {
    this.context = context;
    this.ownerName = ownerName;
    this.scope = scope;
    this.freshDuration = freshDuration;
    this.staleDuration = staleDuration;
    this.maxAge = maxAge;
    // For owner "user" and scope "events" this gives "sync-cache-user-events".
    this.fileName = String.format("%s-%s-%s", "sync-cache", ownerName, scope);
    this.logger = logger;
    // Loading runs here, so readEntry, toDateKey and getTimestampOf are called before any subclass
    // constructor body has run.
    this.loadFromFile();
  }

  public SyncCache(Context context, String ownerName, String scope, Logger logger) {
    // maxAge defaults to 604800000 ms, which is seven days.
    this(context, ownerName, scope, 600000L, 60000L, 604800000L, logger);
  }

  private void addEntry(SyncCache<T>.CacheEntry entry) {
    // A placeholder is bucketed by its own date key and an item by getTimestampOf, both passed
    // through toDateKey.
    long bucketKey = entry.getBucket();
    ArrayList entries = this.entries.get(bucketKey);
    if (entries == null) {
      entries = new ArrayList();
      this.entries.put(bucketKey, entries);
    }

    entries.add(entry);
  }

  private void loadFromFile() {
    synchronized(this.entries) {
      DataInputStream data;
      FileInputStream fin;
      try {
        // A missing file, as on first use, just leaves the cache empty.
        fin = this.context.openFileInput(this.fileName);
        data = new DataInputStream(fin);
      } catch (FileNotFoundException e) {
        return;
      }

      try {
        // Each record is a createdAt long, a dateKey long and then the subclass payload, and
        // reading continues until no bytes remain.
        while(data.available() > 0) {
          SyncCache<T>.CacheEntry entry = this.new CacheEntry(data);
          // This is the only place in this class that checks expiry, so entries already in memory
          // are not aged out.
          if (!entry.isExpired()) {
            this.addEntry(entry);
          }
        }

        fin.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

      // The logged size is the number of date buckets, not the number of entries.
      this.logger.log(this.toString() + " - Entities loaded: " + this.entries.size());
    }
  }

  private void saveToFile() {
    synchronized(this.entries) {
      saveFile: {
        DataOutputStream data;
        FileOutputStream fout;
        try {
          // MODE_PRIVATE overwrites the file, so every save writes the full set of buckets.
          fout = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
          data = new DataOutputStream(fout);
        } catch (FileNotFoundException e) {
          // If the file cannot be opened nothing is written, but the save is still logged.
          break saveFile;
        }

        try {
          Iterator bucketIterator = this.entries.values().iterator();

          while(bucketIterator.hasNext()) {
            ArrayList<CacheEntry> entries = (ArrayList)bucketIterator.next();
            Iterator entryIterator = entries.iterator();

            while(entryIterator.hasNext()) {
              CacheEntry entry = (CacheEntry)entryIterator.next();
              // createdAt is written unchanged, so an entry's age keeps counting from its first
              // creation across reloads.
              entry.write(data);
            }
          }

          // Closing flushes the buffered bytes to the file.
          data.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      this.logger.log(this.toString() + " - Entities saved: " + this.entries.size());
    }
  }

  public CacheResult<T> getEntriesForDate(long dateTS) {
    synchronized(this.entries) {
      this.logger.log(this.toString() + " - Entities count: " + this.entries.size());
      // Any timestamp that maps to the same bucket finds the same list.
      ArrayList<CacheEntry> entries = this.entries.get(this.toDateKey(dateTS));
      if (entries == null) {
        // A missing bucket gives an empty, non-placeholder result, whose hasResults is false.
        entries = new ArrayList();
      }

      this.logger.log(this.toString() + " - found " + entries.size() + " Entities for date " + new Date(dateTS));
      // CacheResult keeps the stored list itself, so a later updateEntries for that date changes
      // what an earlier result sees.
      return new SyncCache.CacheResult(entries);
    }
  }

  public void flushAndClear() {
    synchronized(this.entries) {
      // saveToFile takes the same monitor again, which is allowed because Java monitors are
      // reentrant.
      this.saveToFile();
      // Memory is emptied only after the save, and this instance does not reload the file
      // afterwards.
      this.entries.clear();
    }

  }

  public void updateEntries(List<T> itemsForSyncCache, long dateTS) {
    synchronized(this.entries) {
      this.logger.log(this.toString() + " - updateing with " + itemsForSyncCache.size() + " Entities");
      // Only the bucket for dateTS is emptied, and new items are filed by their own timestamps, so
      // an item that maps to another bucket is added there alongside that bucket's old entries.
      ArrayList<CacheEntry> stored = this.entries.get(this.toDateKey(dateTS));
      if (stored != null) {
        stored.clear();
      }

      // An empty result is remembered as a single placeholder for that date
      if (itemsForSyncCache.size() == 0) {
        // dateTS must be non-zero, since a dateKey of 0 is read as an item entry whose value is
        // null.
        this.addEntry(this.new CacheEntry(dateTS));
      } else {
        Iterator itemIterator = itemsForSyncCache.iterator();

        while(itemIterator.hasNext()) {
          T item = (T) itemIterator.next();
          // Nothing is saved here, so updates reach the file only through flushAndClear.
          this.addEntry(this.new CacheEntry(item));
        }

      }
    }
  }

  /**
   * Must consume exactly the bytes writeEntry wrote, or every later record is misread.
   */
  public abstract T readEntry(DataInputStream data) throws IOException;

  /**
   * Also called for placeholders, whose value is null.
   */
  public abstract void writeEntry(CacheEntry entry, DataOutputStream data) throws IOException;

  /**
   * Must return the same key for every timestamp that belongs to one bucket.
   */
  public abstract long toDateKey(long timestamp);

  public abstract long getTimestampOf(T item);

  @Override
  public String toString() {
    return this.fileName;
  }

  /**
   * A dateKey of 0 marks an item entry, and any other value marks a placeholder for that date.
   */
  public class CacheEntry {
    private final long createdAt;
    private final T value;
    private final long dateKey;

    public CacheEntry(T value) {
      this.createdAt = System.currentTimeMillis();
      this.value = value;
      this.dateKey = 0L;
    }

    public void write(DataOutputStream data) throws IOException {
      data.writeLong(this.createdAt);
      data.writeLong(this.dateKey);
      SyncCache.this.writeEntry(this, data);
    }

    public CacheEntry(DataInputStream data) throws IOException {
      this.createdAt = data.readLong();
      this.dateKey = data.readLong();
      // readEntry runs for placeholder records too, because write always writes a payload.
      this.value = SyncCache.this.readEntry(data);
    }

    public CacheEntry(long dateKey) {
      this.createdAt = System.currentTimeMillis();
      this.value = null;
      this.dateKey = dateKey;
    }

    private long getAge() {
      return System.currentTimeMillis() - this.getCreatedAt();
    }

    public long getDateKey() {
      return this.dateKey;
    }

    public boolean hasDateKey() {
      return this.dateKey != 0L;
    }

    public boolean isExpired() {
      // Strictly greater, so an entry exactly maxAge old is still kept.
      return this.getAge() > SyncCache.this.maxAge;
    }

    public T getValue() {
      return this.value;
    }

    public long resolveDateKey() {
      // A placeholder for dateTS returns dateTS, while an item entry returns
      // getTimestampOf(value).
      return this.hasDateKey() ? this.getDateKey() : SyncCache.this.getTimestampOf(this.value);
    }

    public long getBucket() {
      return SyncCache.this.toDateKey(this.resolveDateKey());
    }

    public long getCreatedAt() {
      return this.createdAt;
    }
  }

  public static class CacheResult<T> {
    private final ArrayList<SyncCache<T>.CacheEntry> entries;
    public final boolean isPlaceholder;

    public CacheResult(ArrayList<SyncCache<T>.CacheEntry> entries) {
      this.entries = entries;
      // True only for a bucket holding exactly one placeholder, which updateEntries leaves after
      // being given an empty list.
      this.isPlaceholder = entries.size() == 1 && entries.get(0).hasDateKey();
    }

    public ArrayList<T> getValues() {
      // Returns null for a placeholder, an empty list for a date with nothing cached, and
      // otherwise the item values in stored order.
      ArrayList values = null;
      if (!this.isPlaceholder) {
        values = new ArrayList();
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
          SyncCache<T>.CacheEntry entry = (SyncCache.CacheEntry)iterator.next();
          values.add(entry.getValue());
        }
      }

      return values;
    }

    public boolean hasResults() {
      // A placeholder counts as a result, so a date cached as empty is not fetched again as if it
      // were missing.
      return this.isPlaceholder || this.entries.size() > 0;
    }
  }
}
