/*
 * The three answers a caller can give to an offered update.
 */
package view

enum class UpdateChoice {
    Update,
    Ignore,
    Cancel
}
