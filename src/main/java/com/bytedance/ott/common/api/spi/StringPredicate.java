/*
 * A single test on a string that answers whether the value is accepted.
 */
package com.bytedance.ott.common.api.spi;

public interface StringPredicate {
    boolean accepts(String value);
}
