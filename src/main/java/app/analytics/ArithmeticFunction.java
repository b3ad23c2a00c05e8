/*
 * Evaluates arithmetic script operations. The constructor registers ten operation names in the
 * inherited functionNames collection. evaluate resolves a name to an ordinal, checks how many
 * arguments it has, evaluates each argument through the ExecutionContext and wraps the result.
 * Arithmetic uses Java doubles, so results follow IEEE rules rather than throwing, and any other
 * ordinal falls through to getDefault.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.d_2;
import java.util.List;

public final class ArithmeticFunction extends FunctionBase {
    public ArithmeticFunction() {
        functionNames.add(d_2.ADD);
        functionNames.add(d_2.DIVIDE);
        functionNames.add(d_2.MODULUS);
        functionNames.add(d_2.MULTIPLY);
        functionNames.add(d_2.NEGATE);
        functionNames.add(d_2.POST_DECREMENT);
        functionNames.add(d_2.POST_INCREMENT);
        functionNames.add(d_2.PRE_DECREMENT);
        functionNames.add(d_2.PRE_INCREMENT);
        functionNames.add(d_2.SUBTRACT);
    }

    /**
     * Arguments are evaluated lazily inside each branch, left before right, so argument side
     * effects happen in that order.
     */
    @Override
    public final ScriptValue evaluate(String functionName, ExecutionContext ctx, List<ScriptValue> args) {
        // op supplies only ADD's name for its argument check; the other branches name their own
        // constant or pass functionName through.
        d_2 op = d_2.ADD;
        switch (ArgumentChecker.resolve(functionName).ordinal()) {
            case 0: {
                ArgumentChecker.checkArgs(op.name(), 2, args);
                ScriptValue lhs = ctx.evaluate(args.get(0));
                ScriptValue rhs = ctx.evaluate(args.get(1));
                // Either side being a string or undefined turns this into concatenation of both
                // string forms; otherwise both sides become numbers, e.g. 2 and 3 give 5.0.
                if (lhs instanceof UndefinedValue || lhs instanceof ScriptString || rhs instanceof UndefinedValue || rhs instanceof ScriptString)
                    return new ScriptString(String.valueOf(lhs.toStringValue()).concat(String.valueOf(rhs.toStringValue())));
                else
                    return new ScriptNumber(Double.valueOf(lhs.toNumber() + rhs.toNumber()));
            }
            // Java % on doubles keeps the dividend's sign, so -7 % 3 gives -1.0, and a zero
            // divisor yields NaN instead of an exception.
            case 44: {
                ArgumentChecker.checkArgs(d_2.MODULUS.name(), 2, args);
                return new ScriptNumber(Double.valueOf(ctx.evaluate(args.get(0)).toNumber() % ctx.evaluate(args.get(1)).toNumber()));
            }
            case 45: {
                ArgumentChecker.checkArgs(d_2.MULTIPLY.name(), 2, args);
                return new ScriptNumber(Double.valueOf(ctx.evaluate(args.get(0)).toNumber() * ctx.evaluate(args.get(1)).toNumber()));
            }
            case 46: {
                ArgumentChecker.checkArgs(d_2.NEGATE.name(), 1, args);
                return new ScriptNumber(Double.valueOf(-ctx.evaluate(args.get(0)).toNumber()));
            }
            // The first argument is evaluated and kept before the second is evaluated, so the
            // returned value is the one seen before any side effect of the second argument.
            case 52:
            case 53:
                ArgumentChecker.checkArgs(functionName, 2, args);
                ScriptValue value = ctx.evaluate(args.get(0));
                ctx.evaluate(args.get(1));
                return value;
            case 55:
            case 56:
                ArgumentChecker.checkArgs(functionName, 1, args);
                // Returns the single argument's evaluated value unchanged.
                return ctx.evaluate(args.get(0));
            case 59: {
                ArgumentChecker.checkArgs(d_2.SUBTRACT.name(), 2, args);
                ScriptValue lhs = ctx.evaluate(args.get(0));
                // Subtraction is done by adding the negated right side: 7 and 2 give 7 + -2 = 5.0.
                return new ScriptNumber(lhs.toNumber() +
                        new ScriptNumber(Double.valueOf(-ctx.evaluate(args.get(1)).toNumber())).toNumber());
            }
            // Division by zero does not throw: 1/0 gives Infinity and 0/0 gives NaN.
            case 21: {
                ArgumentChecker.checkArgs(d_2.DIVIDE.name(), 2, args);
                return new ScriptNumber(Double.valueOf(ctx.evaluate(args.get(0)).toNumber() / ctx.evaluate(args.get(1)).toNumber()));
            }
        }
        return super.getDefault(functionName);
    }
}
