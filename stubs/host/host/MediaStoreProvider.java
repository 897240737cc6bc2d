// Plays the system media store (authority media), which Robolectric does not have, as far as the app uses it:
// each inserted row keeps its values, its _id and its file in _data (media/ROW under the cache folder), which the
// stream opened for the row's URI writes; a row's URI is queried, updated and deleted (its file with it) and opens
// that file for reading. The host console registers it; so do the tests.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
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

    /** The row a URI names (its last segment is the row's _id), or null. */
    private static ContentValues row(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("[1-9]\\d{0,8}") && Integer.parseInt(id) <= rows.size()
                ? rows.get(Integer.parseInt(id) - 1) : null;
    }

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues kept = new ContentValues(values);
        rows.add(kept);
        Uri row = ContentUris.withAppendedId(uri, rows.size());
        File file = file(getContext(), row);
        file.getParentFile().mkdirs();
        kept.put(MediaStore.MediaColumns._ID, rows.size());
        kept.put(MediaStore.MediaColumns.DATA, file.getPath());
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
        ContentValues row = row(uri);
        String[] columns = projection != null ? projection
                : row != null ? row.keySet().toArray(new String[0]) : new String[] {MediaStore.MediaColumns._ID};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (row != null) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        rows.set(row.getAsInteger(MediaStore.MediaColumns._ID) - 1, null);
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) {
            throw new FileNotFoundException("no media row " + uri);
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
