package com.ixrevan.sns.core.domain.model

@Suppress("UNUSED")
/**
 * Functional programming
 *
 * Represents a value of one of two possible types (a disjoint union).
 * An instance of [Either] is an instance of [Left] or [Right].
 */
sealed class Either<out L, out R> {
    /** * Represents the left side of [Either] class which by convention is a "Failure". */
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    /** * Represents the right side of [Either] class which by convention is a "Success". */
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    val isRight get() = this is Right<R>
    val isLeft get() = this is Left<L>

    fun <L> left(a: L) = Left(a)
    fun <R> right(b: R) = Right(b)

    /**
     * Exactly one of the two functions runs, chosen by which side this instance holds.
     */
    fun <T> either(fnL: (L) -> T, fnR: (R) -> T): T {
        return when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
    }

}

// Extension functions
fun <A, B, C> ((A) -> B).c(f: (B) -> C): (A) -> C = { a: A -> f(this(a)) }

/**
 * A Left short-circuits: fn is never called and the failure value is carried over with the new
 * right type.
 */
fun <T, L, R> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T> =
    when (this) {
        is Either.Left -> Either.Left(a)
        is Either.Right -> fn(b)
    }

/**
 * Wraps fn's result in Right via composition, so map on a Left returns the Left untouched.
 */
fun <T, L, R> Either<L, R>.map(fn: (R) -> T): Either<L, T> = this.flatMap(fn.c { right(it) })
