/*
 * Base for DAOs that turn a row id into that row's content URI.
 */
package dalmenex.app.data;

import android.net.Uri;

public abstract class UriSource {

    abstract Uri buildUri(long rowId);

}
