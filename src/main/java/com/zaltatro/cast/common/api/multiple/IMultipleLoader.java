package com.zaltatro.cast.common.api.multiple;

/**
 * Loader of the multi-cast mode, returned by ByteCastSink.getMultipleLoader.
 */
public interface IMultipleLoader {
}
