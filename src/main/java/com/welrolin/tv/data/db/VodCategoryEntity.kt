package com.welrolin.tv.data.db

/**
 * id defaults to 0, so a new instance can be built without supplying one.
 */
data class VodCategoryEntity(
    val id: Long = 0,
    val profileId: Long,
    val kind: String,
    val key: String,
    val name: String,
    val sortIndex: Int,
)
