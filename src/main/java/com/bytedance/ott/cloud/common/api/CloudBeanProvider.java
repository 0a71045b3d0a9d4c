/*
 * Generic accessor that returns a CloudBean of the chosen subtype, so callers get the typed bean
 * without casting.
 */
package com.bytedance.ott.cloud.common.api;

import com.bytedance.ott.cloud.common.bean.CloudBean;

public interface CloudBeanProvider<T extends CloudBean> {
    T getBean();
}
