package share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lends the images ShareKitBridge shares to other apps, read-only, as content Uris of this
 * provider's authority. It serves only the files lent through lend(), by their Uri's path.
 */
public class ShareProvider extends ContentProvider {
    public static final String AUTHORITY = "com.garrora.bubbleshooter.share";
    private static final Map<String, File> sLent = Collections.synchronizedMap(new HashMap<String, File>());

    /** Lends the file and returns its Uri; a later file of the same name takes its place. */
    public static Uri lend(File file) {
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
        sLent.put(uri.getPath(), file);
        return uri;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = sLent.get(uri.getPath());
        if (file == null || !"r".equals(mode)) {
            throw new FileNotFoundException(uri + " is not lent for mode " + mode);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        return sLent.containsKey(path) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
