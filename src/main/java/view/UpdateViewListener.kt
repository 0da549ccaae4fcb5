/*
 * The callbacks through which the update flow reports to its UI: no update, an offer waiting for
 * an UpdateChoice, coded download errors and other update errors.
 */
package view

import errors.DownloadException
import errors.UpdateErrorException
import io.belvinor.android.update.model.Upgrade

/**
 * Implemented by the library's caller to show the update prompt and its outcomes.
 */
interface UpdateViewListener {

    fun onNoUpdate()

    /**
     * Offers [upgrade]; the caller answers through [handler].
     */
    fun showChoice(downloaded: Boolean, upgrade: Upgrade, handler: (UpdateChoice) -> Unit)

    fun onDownloadError(e: DownloadException)

    fun onUpdateError(e: UpdateErrorException)
}
