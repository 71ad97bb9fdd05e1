/*
 * Keeps bitmaps by id in an access-ordered synchronized map with a running byte total; put evicts
 * least recently used entries until the total fits within a quarter of the maximum heap.
 */
package app.tv.ui;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// In-memory bitmap cache of ImageLoader (least recently used entries go first when full)
public class BitmapCache {
    public Map<String, Bitmap> entries = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    public long size = 0;
    public long limit = Runtime.getRuntime().maxMemory() / 4;

    public void put(String id, Bitmap bitmap) {
        synchronized (entries) {
            if (entries.containsKey(id)) {
                // Subtracts the replaced bitmap's bytes so that an id put again is not counted
                // twice.
                size -= sizeOf(entries.get(id));
            }
            entries.put(id, bitmap);
            size += sizeOf(bitmap);
            java.util.Iterator<Map.Entry<String, Bitmap>> it = entries.entrySet().iterator();
            while (size > limit && it.hasNext()) {
                size -= sizeOf(it.next().getValue());
                it.remove();
            }
        }
    }

    private static long sizeOf(Bitmap bitmap) {
        // For example, 7680-byte rows × 1080 rows = 8,294,400 bytes.
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
