package scm.android.libs;

/**
 * The Class used for operator precedence.
 */
class ExpressionConversion
{

    private String expression = null;
    String[] output = null;
    /**
     * Converts infix to postfix. The "#" sentinel marks the end so the last operand is flushed.
     * Output has one slot per input character plus one, so unused trailing slots stay null.
     */
    public ExpressionConversion(String inputValue)
    {
        this.expression = inputValue + "#";
        stack = new ValidationStack(inputValue.length());
        output = new String[expression.length()];
    }

    /** The outpos. */
    int outpos = -1;

    /** The stack. */
    ValidationStack stack;

    /**
     * Gets the operator precedence and evaluate the input string.
     * 
     */
    public String[] initialConversion()
    {        
        int i = 0;
        int j = -1;
        int len = expression.length();
        char ch;
        // An operand is never longer than the expression, which sizes this buffer. Spaces are
        // not skipped and become part of the operand text.
        char[] operand = new char[len];
        for (i = 0; i < len; i++)
        {
            ch = expression.charAt(i);

            switch (ch)
            {
            // "-" always ends a token, so a literal yyyy-MM-dd date in the expression is split at
            // its dashes. A leading "-" is pushed as an operator, not read as a sign.
            case '+':
            case '-':
            {
                if (j != -1)
                {
                    output[++outpos] = getString(operand, j);
                    clear(operand, j);
                    j = -1;
                }
                getOperator(ch, 1); // Go pop operators, do not pop '('
            }
                break;

            case '*':
            case '/':
            // "," is the date-difference operator and shares the precedence of "*" and "/".
            case ',':
            {
                if (j != -1)
                {
                    output[++outpos] = getString(operand, j);
                    clear(operand, j);
                    j = -1;
                }
                getOperator(ch, 2); // Go pop operators, do not pop '('
            }
                break;

            case '(': // Got '(', push it
                stack.pushValues(ch);
                break;
            case ')': // Got ')', pop and output until back to '('
            {
                if (j != -1)
                {
                    output[++outpos] = getString(operand, j);
                    clear(operand, j);
                    j = -1;
                }
                gotParenthesis();
            }

                break;

            case '#':
            {
                if (j != -1)
                {
                    output[++outpos] = getString(operand, j);
                    clear(operand, j);
                    j = -1;
                }
            }

            // The "#" case falls through here. The "#" placed in the buffer is never output
            // because it is the last character.
            default:
                j++;
                operand[j] = ch;
                break;
            }

        }

        // An unmatched "(" is output here as a token, and calculate then fails to parse it as a
        // number.
        while (!stack.isEmpty()) // Pop and output remaining operators in the compute stack
        {
            output[++outpos] = String.valueOf(stack.popValues());
        }
        return output;
    }

    /**
     * Gets operand value and assign it to string value.
     * 
     * @param stringValue
     *            the string value
     * @param i
     *            the last index to copy
     * @return the string
     */
    public String getString(char stringValue[], int i)
    {
        StringBuffer stringBuffer = new StringBuffer(stringValue.length);
        int k = 0;
        for (k = 0; k <= i; k++)
        {
            stringBuffer.append(stringValue[k]);
        }
        return stringBuffer.toString();
    }

    /**
     * Clears only the used part so the next operand starts from an empty buffer.
     */
    public void clear(char[] sbClear, int i)
    {
        int k = 0;
        for (k = 0; k <= i; k++)
        {
            sbClear[k] = '\0';
        }

    }

    /**
     * Gets the operator depending upon the data.
     * 
     * @param data
     *            the data
     * @param prec1
     *            the prec1
     */
    private void getOperator(char data, int prec1)
    {
        int prec2 = 0;
        while (!stack.isEmpty())
        {
            char ch = stack.popValues();
            if (ch == '(')
            {
                stack.pushValues(ch);
                break;
            }
            else
            {
                if (ch == '+' || ch == '-')
                    prec2 = 1; // Set operator priority
                else
                    prec2 = 2;

                if (prec2 < prec1)
                {
                    stack.pushValues(ch); // Push back lower priority operator if any
                    break;
                }
                else
                    output[++outpos] = String.valueOf(ch); // Higher priority operator, output
            }
        }
        stack.pushValues(data);
    }

    /**
     * Gets the parenthesis and pops the values.
     */
    private void gotParenthesis()
    {

        while (!stack.isEmpty())
        {
            char ch = stack.popValues();
            if (ch == '(')
                break;
            else
                output[++outpos] = String.valueOf(ch);
        }
    }
}
