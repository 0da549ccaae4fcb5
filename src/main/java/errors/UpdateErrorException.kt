/*
 * An update failure that carries only a message, with no cause.
 */
package errors

class UpdateErrorException(message: String) : Exception(message)
