/*
 * Formats the current time in the default time zone. Locale.US keeps the digits ASCII whatever the
 * device locale is. A new SimpleDateFormat is made on every call, so no formatter instance is
 * shared between threads.
 */
package dalmenex.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The local time in the form that the tables' defaults (datetime('now','localtime')) write.
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
