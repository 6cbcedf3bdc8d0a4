/*
 * Checks Calculator's per-key rules by feeding each character of a string through addChar, then
 * comparing the formatted expression or the evaluated result. The cases cover operator precedence,
 * a leading dot, repeated operator or dot keys, and deleteLast and clear.
 */
package org.brivelor.app.currency.calculator;

import static org.junit.Assert.assertEquals;

import org.brivelor.app.currency.util.Calculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorRulesTest {

    /**
     * Sends every character as its own key press, so each key goes through the same per-key
     * handling a user's typing would.
     */
    private static Calculator typed(String keys) {
        Calculator calculator = new Calculator();
        for (char key : keys.toCharArray()) {
            calculator.addChar(key);
        }
        return calculator;
    }

    @Test
    public void precedenceLeadingDotDoubledKeysAndDelete() {
        assertEquals("14", typed("2+3*4").getResult());
        assertEquals("6", typed("8-6/3").getResult());
        // Subtraction groups to the left: (1-2)-3 gives -4, where 1-(2-3) would give 2.
        assertEquals("-4", typed("1-2-3").getResult());

        assertEquals("0.5", typed(".5").getExpression());
        assertEquals("3 + 0.5", typed("3+.5").getExpression());
        assertEquals("3.5", typed("3+.5").getResult());

        // A second operator right after '+' is dropped, not swapped in. In "3.+5" the '+' after a
        // trailing dot is ignored, so 5 continues the decimal as 3.5.
        assertEquals("3 + 2", typed("3+*2").getExpression());
        assertEquals("3.5", typed("3..5").getExpression());
        assertEquals("3.5", typed("3.+5").getExpression());
        assertEquals("3.52", typed("3.5.2").getExpression());

        Calculator calculator = new Calculator();
        // deleteLast on a new calculator leaves the expression null and does not throw.
        calculator.deleteLast();
        assertEquals(null, calculator.getExpression());
        calculator.addChar('7');
        calculator.addChar('+');
        // Removing the pending '+' lets '*' become the operator, so 7 * 2 evaluates to 14.
        calculator.deleteLast();
        calculator.addChar('*');
        calculator.addChar('2');
        assertEquals("7 * 2", calculator.getExpression());
        assertEquals("14", calculator.getResult());

        // A dot typed last before clearing does not block a leading dot.
        calculator = typed("5.");
        calculator.clear();
        calculator.addChar('.');
        calculator.addChar('5');
        assertEquals("0.5", calculator.getExpression());
    }
}
