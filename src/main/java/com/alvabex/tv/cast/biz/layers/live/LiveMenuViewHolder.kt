/*
 * Holds one menu row. It finds the row's PopVideoBoardButton, sets a background built by
 * createBackground, and forwards the row's focus changes to the button.
 */
package com.alvabex.tv.cast.biz.layers.live

import android.support.v7.widget.RecyclerView
import android.view.View
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.background.helper.createBackground
import com.alvabex.tv.cast.biz.background.helper.setMwBackground
import com.alvabex.tv.cast.biz.view.PopVideoBoardButton

class LiveMenuViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val button: PopVideoBoardButton = itemView.findViewById(R.id.ui_button_desc)

    init {
        itemView.setMwBackground(createBackground())
        itemView.setOnFocusChangeListener { _, hasFocus -> button.setFocusChange(hasFocus) }
    }
}
