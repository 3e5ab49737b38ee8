/*
 * An entry in a file listing: its name and whether it is a directory.
 */
package com.github.kr328.clash.design.model

data class File(
    val name: String,
    val isDirectory: Boolean,
)
