/*
 * Looks up app resources by name at run time through the package's own resources, rather than
 * through generated R ids.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;

public class ViewUtil {

    /**
     * The id of the app's resource with this name and type ("string", "drawable", "layout", "id"),
     * or 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
