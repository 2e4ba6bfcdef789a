// Stand-in for the maker's clientcore library (see README, "Stand-ins"): the core's error type.
package com.solvidor.clientcore.core.api.errors

/** Every failure of a core call reaches its callback as this error. */
class SolvidorError(message: String) : Exception(message)
