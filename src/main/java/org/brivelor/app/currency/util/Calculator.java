/*
 * Keeps the characters a user has typed, rejects those that would make a malformed expression, and
 * rebuilds the rest into a space-separated expression that supports + - * / with the usual
 * precedence. addChar and deleteLast change the raw input and recompute the expression; getResult
 * or setInput evaluates it and stores the value. convertAmount then scales that stored value. The
 * same character-type codes double as parser states, so normalize and addChar read the previous
 * character's type as the current state.
 */
package org.brivelor.app.currency.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.NumberFormat;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.brivelor.app.currency.CurrencyFlags;

public class Calculator {
    /**
     * These share values with CHAR_OPERATOR, CHAR_NUMBER and CHAR_DOT: state 0 means the previous
     * character was an operator, 1 a digit, 2 a dot, and CHAR_END means nothing has been read yet.
     */
    private static final int STATE_NUMBER_OPERAND = 0;
    private static final int STATE_NUMBER_OPERATOR = 1;
    private static final int STATE_DOT = 2;

    private static final int CHAR_OPERATOR = 0;
    private static final int CHAR_NUMBER = 1;
    private static final int CHAR_DOT = 2;
    private static final int CHAR_SPACE = 3;
    private static final int CHAR_END = 8;
    private static final int CHAR_UNKNOWN = 9;
    private static final int CHAR_DEFAULT = 10;

    /**
     * Scratch stacks used only inside evaluate; they are emptied after every call, including on
     * failure.
     */
    private Stack<Double> operands = new Stack<>();
    private Stack<String> operators = new Stack<>();
    /**
     * input holds the accepted raw characters, expression its normalized form, and value the last
     * evaluated result, which convertAmount reads.
     */
    private StringBuilder input = new StringBuilder();
    private String expression;
    private double value = 0;
    private char lastChar;
    private int lastType = CHAR_END;
    private Pattern numberPattern = Pattern.compile("^[-+]?([0-9]*\\.[0-9]+|[0-9]+)([-+*/]+[-+]?([0-9]*\\.[0-9]+|[0-9]+))*$");
    private NumberFormat numberFormat = NumberFormat.getInstance();

    public Calculator() {}

    /**
     * Strips spaces, then appends each character according to the previous character's type. For
     * example, "12+.5*3" becomes "12 + 0.5 * 3", and "1+*2" becomes "1 + 2" because an operator
     * after an operator is dropped.
     */
    private String normalize(String operand) {
        int index = 0;

        int charType = CHAR_END;
        int lastType = CHAR_END;
        StringBuilder builder = new StringBuilder();
        operand = operand.replaceAll(" ", "");

        while (index < operand.length()) {
            char inputChar = operand.charAt(index);
            charType = classify(inputChar);

            appendByState(lastType, inputChar, charType, builder);

            lastType = charType;
            index++;
        }

        if (CurrencyFlags.logEnabled)
            Log.e(">> Calculator <<", "isValid : " + isValidExpression(builder.toString()));
        return builder.toString();
    }

    /**
     * A + or - is stacked to wait for the last pass, while * or / is applied as soon as its right
     * operand arrives. For example, "2 + 3 * 4 - 1" leaves operands [2, 12, 1] and operators [+,
     * -], so the result is 13.
     */
    private double evaluate(String expression) {
        double ret = 0;
        try {
            StringTokenizer st = new StringTokenizer(expression, " ");
            int status = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();

                if ("+".equals(token) || "-".equals(token)){
                    operators.push(token);
                    continue;
                }

                if ("*".equals(token) || "/".equals(token)) {
                    operators.push(token);
                    // status 1 makes the next number combine at once with the top operand, which
                    // gives * and / precedence over + and -.
                    status = 1;
                    continue;
                }

                double rhs = Double.parseDouble(token);
                if (status == 0){
                    operands.push(rhs);
                    continue;
                }

                String op = operators.pop();
                double lhs = operands.pop();
                
                if ("*".equals(op)) {
                    lhs *= rhs;
                } else if ("/".equals(op)) {
                    // This is double division, so a zero divisor gives infinity or NaN rather than
                    // an exception.
                    lhs = lhs/rhs;
                }

                operands.push(lhs);
                status = 0;
            }

            // Only + and - remain here. A trailing operator, as in "2 + ", leaves an operator with
            // no operand, and the loop never reaches it.
            ret = operands.get(0);
            for (int i =  1; i < operands.size(); i++) {
                double operand = operands.get(i);
                String operator = operators.get(i-1);

                if ("+".equals(operator)) {
                    ret += operand;
                } else if ("-".equals(operator)) {
                    ret -= operand;
                }
            }
            
            operands.clear();
            operators.clear();
        } catch (Exception e) {
            e.printStackTrace();
            operands.clear();
            operators.clear();
            return 0;
        }
        
        return ret;
    }

    private boolean appendByState(int lastType, char currentChar, int charType, StringBuilder builder) {
        // Previous types outside these cases, such as unknown characters or 'a', cause nothing to
        // be appended.
        switch (lastType){
            case STATE_NUMBER_OPERAND:
                appendLeadingDigit(currentChar, charType, builder);
                break;

            case STATE_NUMBER_OPERATOR:
                appendOperator(currentChar, charType, builder);
                break;

            case STATE_DOT:
                appendDigit(currentChar, charType, builder);
                break;

            case CHAR_END:
                appendSign(currentChar, charType, builder);
                break;

        }

        return true;
    }

    private void appendDigit(char currentChar, int charType, StringBuilder builder) {
        if (charType == CHAR_NUMBER) {
            builder.append(currentChar);
        }
    }

    /**
     * After a digit, an operator is padded with spaces. Anything else is appended raw, including
     * dots and unknown characters, so isValidExpression must catch bad tokens like "1x".
     */
    private void appendOperator(char currentChar, int charType, StringBuilder builder) {
        if (charType == CHAR_OPERATOR) {
            builder.append(" ");
            builder.append(currentChar);
            builder.append(" ");
        }  else {
            builder.append(currentChar);
        }
    }

    /**
     * After an operator, a second operator is dropped and a bare dot becomes "0.".
     */
    private void appendLeadingDigit(char currentChar, int charType, StringBuilder builder) {
        if (charType == CHAR_DOT) {
            builder.append("0.");
        } else if (charType == CHAR_NUMBER) {
            builder.append(currentChar);
        }
    }

    //begining
    private int appendSign(char currentChar, int charType, StringBuilder builder) {
        // At the start, only a sign or a digit passes through as typed. A leading * or / is
        // dropped, and a leading dot becomes "0.".
        if (currentChar == '-' || currentChar == '+' || charType == CHAR_NUMBER) {
            builder.append(currentChar);
        } else if (charType == CHAR_DOT) {
            builder.append("0.");
        } else {
            return CHAR_UNKNOWN;
        }

        return charType;
    }

    /**
     * Rejected characters leave lastChar, lastType, input and expression unchanged.
     */
    public void addChar(char inputChar) {
        int charType = classify(inputChar);

        // lastType 0 is an operator, so this rejects two operators in a row. At the start lastType
        // is CHAR_END, so a leading operator can pass.
        if (lastType == STATE_NUMBER_OPERAND && lastType == charType) {
            return;
        }
        if (lastChar == '.' && inputChar == '.') {
            return;
        }
        // charType 0 is an operator, so an operator directly after a dot is rejected.
        if (lastChar == '.' && charType == STATE_NUMBER_OPERAND) {
            return;
        }

        // A second dot within one number is caught here: "1.2" plus '.' normalizes to "1.2.",
        // whose last token fails to parse.
        if (canAppend(input.toString(), inputChar)) {
            lastChar = inputChar;
            lastType = charType;
            input.append(inputChar);
            expression = normalize(input.toString());
        }
    }

    public void clear() {
        input = new StringBuilder();
        lastChar = 0;
        lastType = CHAR_END;
        value = 0;
        expression = null;
    }

    /**
     * On empty input, deleteCharAt(-1) throws, and the exception is swallowed, so nothing changes.
     */
    public void deleteLast() {
        try {
            input.deleteCharAt(input.length()-1);

            if (input.length() == 0) {
                lastType = CHAR_END;
            } else {
                lastChar = input.charAt(input.length()-1);
                lastType = classify(lastChar);
            }

            expression = normalize(input.toString());
        } catch (Exception e) {
            if (CurrencyFlags.logEnabled)
                e.printStackTrace();
        }
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Overwrites value, which convertAmount then uses, and formats it with the default-locale
     * number format.
     */
    public String getResult() {
        value = evaluate(expression);
        return numberFormat.format(value);
    }

    /**
     * With value 10, amount1 2 and amount2 4, the forward result is 10*2/4 = 5 and the reverse
     * result is 10/2*4 = 20.
     */
    public String convertAmount(double amount1, double amount2, boolean reverse) {
        double ret;
        if (!reverse) {
            ret = value * amount1 / amount2;
        } else {
            ret = value / amount1 * amount2;
        }

        return numberFormat.format(ret);
    }

    /**
     * Only the last space-separated token is checked, and only when it is longer than one
     * character, so a trailing "+" or "." still counts as valid, as does an empty string.
     */
    private boolean isValidExpression(String exp) {
        if (CurrencyFlags.logEnabled)
            Log.e(">> Calculator <<", "isValidString : " + exp);

        if (TextUtils.isEmpty(exp)) {
            return true;
        }

        String[] sl = exp.split(" ");
        String last = sl[sl.length - 1];

        boolean ret = true;

        if (last.length() > 1) {
            try {
                Double.parseDouble(last);
            } catch (NumberFormatException e) {
                if (CurrencyFlags.logEnabled)
                    e.printStackTrace();

                ret = false;
            }
        }

        return ret;
    }

    private boolean canAppend(String originInput, char appendChar) {
        String newExp = originInput + appendChar;
        return isValidExpression(normalize(newExp));
    }

    /**
     * Empty input returns early without clearing the previous state. Otherwise each non-space
     * character goes through addChar with the same filtering as typed input, and the result is
     * evaluated into value.
     */
    public void setInput(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            if (CurrencyFlags.logEnabled)
                Log.i(">> Calculator <<", "Calculator input is empty");
            return;
        }

        clear();

        for (int i = 0; i < charSequence.length(); i++) {
            if (charSequence.charAt(i) != ' ')
                addChar(charSequence.charAt(i));
            if (CurrencyFlags.logEnabled)
                Log.i(">> Calculator <<","Calculator add data : " + charSequence.charAt(i));
        }

        value = evaluate(expression);
    }

    private int classify(char inputChar) {
        int charType;
        // Tab counts as a space, and 'a' gets its own type.
        if (inputChar == '+' || inputChar == '-' || inputChar == '*' || inputChar == '/') {
            charType = CHAR_OPERATOR;
        } else if (inputChar >= '0' && inputChar <= '9') {
            charType = CHAR_NUMBER;
        } else if (inputChar == '.') {
            charType = CHAR_DOT;
        } else if (inputChar == ' ' || inputChar == '\t') {
            charType = CHAR_SPACE;
        } else if (inputChar == 'a') {
            charType = CHAR_DEFAULT;
        } else {
            charType = CHAR_UNKNOWN;
        }

        return charType;
    }
}
