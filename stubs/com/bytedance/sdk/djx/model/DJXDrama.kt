// Stand-in for the drama SDK's drama model: the fields that the plug-in reads.
package com.bytedance.sdk.djx.model

data class DJXDrama(
    val id: Long,
    val title: String,
    val index: Int = 1,
    val coverImage: String = "",
    val total: Int = 1,
    val status: Int = 0,
    val type: String = ""
)
