/*
 * Two-valued state marker, Idle or Busy, carrying no data.
 */
package com.alvabex.tv.cast.biz.utils

sealed class CastState {
    object Idle: CastState()
    object Busy: CastState()
}
