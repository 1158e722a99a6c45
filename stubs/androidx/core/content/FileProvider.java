// Replacement for androidx.core's FileProvider (no registry here serves androidx): gives a content
// URI for a file under a root of its paths file (files-path, cache-path) and opens such a URI's
// file for reading.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
  public static Uri getUriForFile(Context context, String authority, File file) {
    // Takes the first root in HashMap order that holds the file, where androidx takes the most
    // specific root.
    for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
      String relative = relativePath(root.getValue(), file);
      if (relative != null) {
        return new Uri.Builder().scheme("content").authority(authority)
          .appendPath(root.getKey()).appendEncodedPath(Uri.encode(relative, "/")).build();
      }
    }
    throw new IllegalArgumentException("No root of " + authority + " holds " + file);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    String path = uri.getPath();
    int slash = path.indexOf('/', 1);
    File root = slash < 0 ? null : roots(getContext(), uri.getAuthority()).get(path.substring(1, slash));
    File file = root == null ? null : new File(root, path.substring(slash + 1));
    if (file == null || relativePath(root, file) == null) {
      throw new FileNotFoundException(uri.toString());
    }
    // Always read-only whatever mode asks for; androidx opens in the requested mode.
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  /** The file's path below root, or null where the file doesn't lie under it. */
  private static String relativePath(File root, File file) {
    try {
      String rootPath = root.getCanonicalPath() + "/";
      String path = file.getCanonicalPath();
      return path.startsWith(rootPath) ? path.substring(rootPath.length()) : null;
    } catch (IOException e) {
      return null;
    }
  }

  /** The roots that the provider's paths file names, by name. */
  private static Map<String, File> roots(Context context, String authority) {
    Map<String, File> roots = new HashMap<>();
    PackageManager packageManager = context.getPackageManager();
    try (XmlResourceParser parser = packageManager
        .resolveContentProvider(authority, PackageManager.GET_META_DATA)
        .loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        File base = event != XmlPullParser.START_TAG ? null
          : "files-path".equals(parser.getName()) ? context.getFilesDir()
          : "cache-path".equals(parser.getName()) ? context.getCacheDir() : null;
        if (base != null) {
          roots.put(parser.getAttributeValue(null, "name"),
            new File(base, parser.getAttributeValue(null, "path")));
        }
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot read the paths of " + authority, e);
    }
    return roots;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // Gives null, where androidx answers with the file's display name and size.
    return null;
  }

  @Override
  public String getType(Uri uri) {
    // Gives null, where androidx derives a MIME type from the extension.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
