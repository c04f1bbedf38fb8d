/*
 * Caches one log row's time, level and text views, found once at creation so binding code can fill
 * them without repeated lookups.
 */
package com.beltador.log.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.beltador.log.R

class LogcatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val time: TextView = itemView.findViewById(R.id.log_time)
    val level: TextView = itemView.findViewById(R.id.log_level)
    val log: TextView = itemView.findViewById(R.id.log_text)
}
