package util.path

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Computes relative paths between [Path]s.
 */
public object PathUtils {

    private val EMPTY_PATH: Path = Paths.get("")

    private val PARENT_PATH: Path = Paths.get("..")

    /**
     * Returns [path] relative to [base], both normalized first.
     * Throws [IllegalArgumentException] when a leading ".." of [base] has no matching ".." in [path].
     */
    public fun relativize(path: Path, base: Path): Path {
        val current = base.normalize()
        val target = path.normalize()
        val result = current.relativize(target)

        for (i in 0 until minOf(current.nameCount, target.nameCount)) {
            val pathName = current.getName(i)
            if (pathName == PARENT_PATH) {
                if (target.getName(i) != PARENT_PATH) throw IllegalArgumentException("Unable to compute relative path")
            } else break
        }

        return when {
            target != current && current == EMPTY_PATH -> target
            else -> {
                when {
                    result.toString().endsWith(result.fileSystem.separator) -> {
                        result.fileSystem.getPath(result.toString().dropLast(result.fileSystem.separator.length))
                    }
                    else -> result
                }
            }
        }
    }
}
