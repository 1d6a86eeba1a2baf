package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the support library's Loader: here a loader of provider rows, the framework's
 * CursorLoader, so that a screen's LoaderManager runs it and it reloads on change.
 */
public class Loader<D> extends android.content.CursorLoader {

    /**
     * Unlike the support library's generic base class, every Loader here is a provider
     * CursorLoader.
     */
    public Loader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
