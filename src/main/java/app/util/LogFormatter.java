/*
 * Static string helpers for building log and exception messages. Some return their arguments
 * joined with no separators. Others append to the caller's StringBuilder and return its entire
 * contents, and logFragment writes such a builder to the debug log.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class LogFormatter {

    /**
     * Changes the builder in place: it appends a space, then the view, adapter, layout manager and
     * context as strings. The returned text includes anything the builder already held.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, final StringBuilder stringBuilder) {
        stringBuilder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter()
                + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concatWithFragment(final String lhs, final Fragment fragment, final String rhs) {
        return lhs + fragment + rhs;
    }

    public static String concat(final String lhs, final String rhs) {
        return lhs + rhs;
    }

    public static String concat3(final String lhs, final String scheme, final String rhs) {
        return lhs + scheme + rhs;
    }

    /**
     * msg follows the parser's position description directly, with no separator, and the builder
     * keeps both appended parts.
     */
    public static String appendPositionDescription(final XmlPullParser parser, final StringBuilder stringBuilder, final String msg) {
        stringBuilder.append(parser.getPositionDescription());
        stringBuilder.append(msg);
        return stringBuilder.toString();
    }

    public static StringBuilder startBuilder(final String msg) {
        return new StringBuilder().append(msg);
    }

    /**
     * The fragment is appended to the caller's builder before logging, so the builder keeps it
     * afterwards.
     */
    public static void logFragment(final StringBuilder logMsgSB, final Fragment fragment, final String tag) {
        logMsgSB.append(fragment);
        Log.d(tag, logMsgSB.toString());
    }
}
