/*
 * Holds the fields of one version-update record, with value equality from the data class.
 */
package com.telvinix.yibankeji.database.entity

data class VersionUpdateBean(
    val appDownloadUrl: String,
    val lastVersion: String,
    val lastVersionName: String,
    val updateType: Int,
    val versionDescription: String
)
