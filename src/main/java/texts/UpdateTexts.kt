/*
 * The strings are open methods, so a subclass assigned to current replaces them.
 */
package texts

/**
 * Texts of the update screens; [current] is the set in use.
 */
open class UpdateTexts {

    open fun installPermissionFailed(): String = "无法打开安装未知应用的设置，请前往应用商店更新"

    companion object {
        var current = UpdateTexts()
    }
}
