// Plays the system media store (authority media), which Robolectric does not have, as far as the gallery
// insert uses it: each inserted row keeps its values, and the stream opened for the row's URI writes a file
// (media/ROW under the cache folder). The host console registers it; so do the tests.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class MediaStoreProvider extends ContentProvider {
    public static final List<ContentValues> rows = new ArrayList<>();

    /** The file that holds the bytes written for a row's URI. */
    public static File file(android.content.Context context, Uri row) {
        return new File(context.getCacheDir(), "media/" + row.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        Uri row = ContentUris.withAppendedId(uri, rows.size());
        File file = file(getContext(), row);
        file.getParentFile().mkdirs();
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
