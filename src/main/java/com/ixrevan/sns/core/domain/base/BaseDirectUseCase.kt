package com.ixrevan.sns.core.domain.base

/**
 * A use case that returns its value directly; its failures are thrown to the caller.
 */
abstract class BaseDirectUseCase<out Type, in Params> {
    abstract suspend fun run(params: Params): Type
}
