package com.im.df.api.util;

/** Stand-in for the host's model helpers. */
public final class DIFUtilities {

    private DIFUtilities() {
    }

    /** The object as the capability, or null where it has none. */
    public static <T> T findCapability(Object object, Class<T> capability) {
        return capability.isInstance(object) ? capability.cast(object) : null;
    }
}
