package com.github.kr328.clash.common.util

/** A file name: no path separator and none of the characters that file systems reserve. */
val PatternFileName = Regex("[^/\\\\:*?\"<>|\\u0000]+")
