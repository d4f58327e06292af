/*
 * Evaluates a space-separated boolean expression of "true", "false", "&&", "||" and parentheses.
 * polishCalculate passes the tokens to convertToPN, which scans them right to left with an
 * operator stack and emits prefix order reversed, so the stream reads left to right like postfix.
 * It then folds that stream on a Boolean stack: literals are pushed, and execute replaces the top
 * two values with the operator's result.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import java.util.Stack

class PolishNotationSolver {

    private val operationMap: Map<String, (Boolean, Boolean) -> Boolean> = mapOf(
        "&&" to { a, b -> a && b },
        "||" to { a, b -> b || a }
    )

    /**
     * The first pop is the newest value, the left operand; for "true && false" the stream is
     * false, true, && so a is true.
     */
    private fun execute(stack: Stack<Boolean>, operation: (Boolean, Boolean) -> Boolean) =
        stack.push(
            operation.invoke(
                stack.pop(),
                stack.pop()
            )
        )

    fun polishCalculate(expr: String): Boolean {
        val parts = convertToPN(expr.trim().split(" ")).joinToString(" ")
        val stack = Stack<Boolean>()
        parts.split(" ").forEach { token ->
            operationMap[token]?.let {
                execute(stack, it)
            } ?: stack.push(token.toBoolean())
        }

        // The one value left is the result; an empty stack makes pop throw.
        return stack.pop()
    }

    private fun convertToPN(expression: List<String>?): ArrayList<String> {
        val polishNotation = ArrayList<String>()
        if (expression.isNullOrEmpty()) return polishNotation
        val stack = Stack<String>()
        // Scanning from the end, ")" opens a group and "(" closes it.
        for (i in expression.size - 1 downTo 0) {
            val token = expression[i]
            if (isBool(token)) {
                polishNotation.add(token)
            } else if (token == "(") {
                // Without a matching ")" on the stack, peek throws.
                while (stack.peek() != ")") {
                    polishNotation.add(stack.pop())
                }
                stack.pop()
            } else if (token == ")") {
                stack.push(token)
            } else {
                // Equal priority also pops; ")" at 0 never pops here, and unrecognised tokens get
                // 3.
                while (!stack.isEmpty() && getPriority(stack.peek()) >= getPriority(token)) {
                    polishNotation.add(stack.pop())
                }
                stack.push(token)
            }
        }
        while (!stack.isEmpty()) {
            polishNotation.add(stack.pop())
        }
        return polishNotation
    }

    private fun isNumber(token: String) = token[0].isDigit()
    private fun isBool(token: String) = token.toBooleanStrictOrNull() != null

    /**
     * Lower number means lower binding here: "||" is 1 and "&&" is 2, so "&&" is popped before
     * "||" is pushed and "&&" binds tighter.
     */
    private fun getPriority(operation: String) =
        if (operation == ")")
            0
        else if (operation == "||")
            1
        else if (operation == "&&")
            2
        else
            3
}
