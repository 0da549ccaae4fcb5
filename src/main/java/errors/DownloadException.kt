package errors

/**
 * A download that could not start or did not finish; [code] tells which step failed.
 */
class DownloadException(val code: Int, cause: Throwable? = null) :
    Exception("download failed, code $code", cause)
