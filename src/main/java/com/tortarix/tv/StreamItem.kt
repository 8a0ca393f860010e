/*
 * Immutable record of one stream, where only stream_id and name are non-null.
 */
package com.tortarix.tv

data class StreamItem(
    val stream_id: String, 
    val name: String, 
    val cover: String?,
    val stream_icon: String?,
    val plot: String?, 
    val releaseDate: String?,
    val is_custom: Boolean?,
    val type: String?
)
