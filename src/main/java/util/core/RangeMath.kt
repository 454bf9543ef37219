/*
 * Finds the last value an arithmetic progression reaches without passing endInclusive, in Int and
 * Long forms; a zero step throws. For start 0, end 10, step 3: differenceModulo(10, 0, 3) is 1, so
 * the result is 9.
 */
@file:JvmName("RangeMath")

package util.core

private fun mod(a: Int, b: Int) =
	a % b + if (a % b >= 0) 0 else b

fun getProgressionLastElement(start: Int, endInclusive: Int, step: Int): Int =
	when {
		step > 0 -> if (start >= endInclusive) endInclusive else endInclusive - differenceModulo(endInclusive, start, step)
		step < 0 -> if (start <= endInclusive) endInclusive else endInclusive + differenceModulo(start, endInclusive, -step)
		else -> throw IllegalArgumentException("Step is zero.")
	}

fun getProgressionLastElementLong(start: Long, endInclusive: Long, step: Long): Long =
	when {
		step > 0 -> if (start >= endInclusive) endInclusive else endInclusive - differenceModuloLong(endInclusive, start, step)
		step < 0 -> if (start <= endInclusive) endInclusive else endInclusive + differenceModuloLong(start, endInclusive, -step)
		else -> throw IllegalArgumentException("Step is zero.")
	}

/**
 * Reducing each operand before subtracting keeps the difference within (-c, c), so it cannot
 * overflow as a - b could.
 */
private fun differenceModulo(a: Int, b: Int, c: Int): Int =
	mod(mod(a, c) - mod(b, c), c)

private fun modLong(a: Long, b: Long): Long {
	return a % b + if (a % b >= 0) 0 else b
}

private fun differenceModuloLong(a: Long, b: Long, c: Long): Long {
	return modLong(modLong(a, c) - modLong(b, c), c)
}
