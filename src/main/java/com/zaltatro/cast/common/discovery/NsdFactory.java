package com.zaltatro.cast.common.discovery;

import android.content.Context;

import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.discovery.jmdns.JmDNSHelper;

/**
 * Makes the DNS-SD helper of a type. JmDNS is the one implementation the library has.
 */
public class NsdFactory {
    public enum Type {
        JMDNS
    }

    /** A new helper on every call (NsdServer makes one per start); null for a type without one. */
    public static INsdHelper createNsdHelper(Type type, Context context, NsdListener listener, String tag,
                                             ILibraryLoader libraryLoader) {
        if (type != Type.JMDNS) {
            return null;
        }
        INsdHelper helper = new JmDNSHelper(context, listener, tag);
        helper.setLibraryLoader(libraryLoader);
        return helper;
    }
}
