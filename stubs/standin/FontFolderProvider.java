package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Stand-in for a font provider app, which can't be had here: a ContentProvider that answers the
 * font query of FontsContractCompat.fetchFonts with the font files in the folder of stubs/fonts
 * whose name is the query, and opens those files by their file id.
 */
public class FontFolderProvider extends ContentProvider {

    static final File FOLDER = new File("stubs/fonts");

    // Every font file of every folder, in a fixed order: a file's id is its place here, plus one.
    private static File[] fonts() {
        return Arrays.stream(FOLDER.listFiles())
                .flatMap(folder -> Arrays.stream(folder.listFiles()))
                .sorted()
                .toArray(File[]::new);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX,
                Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        File[] fonts = fonts();
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i].getParentFile().getName().equals(selectionArgs[0])) {
                cursor.addRow(new Object[] {i + 1, i + 1, 0, null, 400, 0, Columns.RESULT_CODE_OK});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File font = fonts()[(int) ContentUris.parseId(uri) - 1];
        return ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
}
