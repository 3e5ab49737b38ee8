package com.github.kr328.clash.service.util

import android.content.Context
import java.io.File

/** Imported profiles: one <uuid> folder each, holding config.yaml. */
val Context.importedDir: File
    get() = filesDir.resolve("imported")

/** Profiles being created or edited: one <uuid> folder each, holding config.yaml. */
val Context.pendingDir: File
    get() = filesDir.resolve("pending")
