/*
 * Mutable holder pairing a tab index with its name, defaulting to -1 and empty.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol.adapter

class TabItem(var tabIndex: Int = -1, var tabName: String = "")
