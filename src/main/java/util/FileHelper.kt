/*
 * Builds file paths under a given directory with java.io.File.
 */
package util

import java.io.File

object FileHelper {

    /**
     * The child [name] of [dir]; a leading "/" in [name] is taken as relative to [dir].
     */
    fun resolve(dir: File, name: String) = File(dir, name)
}
