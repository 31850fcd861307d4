/*
 * Computes the text of input fields from formulas that mix numbers, dates and named codes. Each
 * formula is turned into postfix tokens by ExpressionConversion and evaluated on a stack through
 * ExpressionCalculate, with names looked up in chemicalCodes. loadResult evaluates every formula
 * on pool threads and posts each result to the handler. ShowMessage then stores the result under
 * the field's tag, writes it into the field, and reruns loadValues so that formulas naming that
 * tag see the new value. chemicalCodes and the static context are shared by all of these steps.
 */
package scm.android.libs;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import scm.android.utilities.ResultValidation;

public class EvaluateExpression
{
    /**
     * Weak keys let fields the screen no longer holds drop out of the formula map.
     */
    private Map<EditText, String> expressionCalculate = Collections.synchronizedMap(new WeakHashMap<EditText, String>());
    // Read on the pool threads while the screen writes values, so every access is synchronized.
    public Map<String, String> chemicalCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Static, so the context from the most recently constructed evaluator is used for every toast.
     */
    public static Context context = null;
    /**
     * Created on the constructing thread; ShowMessage runs there, so field updates happen on that
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Up to five formulas are evaluated at once.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(5);
    {
        // Idle pool threads end after a second, so an evaluator no screen uses leaves none running.
        ((ThreadPoolExecutor) executorService).setKeepAliveTime(1, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
    }

    /**
     * Replaces the lookup table with the caller's map itself, so results stored by ShowMessage
     * land in that map.
     */
    public void setChemicalCodes(Map<String, String> chemicalCodes)
    {
        this.chemicalCodes = chemicalCodes;
    }
    
    public EvaluateExpression(Context context)
    { 
        EvaluateExpression.context = context;
    }

    /**
     * Null or empty formulas are ignored; a second call for the same field replaces its formula.
     */
    public void setExpression(EditText editText, String expression)
    {
        if (editText != null && expression != null)
        {
            if (!TextUtils.isEmpty(expression))
            {
                expressionCalculate.put(editText, expression);
            }
        }
    }

    /**
     * Evaluates postfix tokens; unused null slots at the end of the converted array are skipped.
     * Each operator pops the right operand first, then the left one. For "10-4" the tokens are 10,
     * 4 and "-": operandValue1 is 4, operandValue2 is 10, and subtract returns 10 - 4 = 6. A
     * String result from the calculator marks mismatched types and ends evaluation with "".
     */
    private String calculate(String[] outputString) throws ArithmeticException, ParseException, NumberFormatException
    {
        Object operandValue1 = null ;
        Object operandValue2 = null ;
        Object output = null;
        Object returnValue = null;
        ExpressionCalculate expressionCalculate = new ExpressionCalculate();
        ExpressionStack stack = new ExpressionStack(outputString.length);
        for (String tempString : outputString)
        {
            if (tempString != null)
            {
                if (tempString.equals("+"))
                {
                    operandValue1 = stack.popValue();
                    operandValue2 = stack.popValue();
                    output = expressionCalculate.add(operandValue1, operandValue2);
                    if( output instanceof String)
                    {
                        return ( "" );
                    }
                    stack.pushValue(output);
                }
                else if (tempString.equals("-"))
                {
                    operandValue1 = stack.popValue();
                    operandValue2 = stack.popValue();
                    output = expressionCalculate.subtract(operandValue1, operandValue2);
                    if( output instanceof String)
                    {
                        return ( "" );
                    }
                    stack.pushValue(output);
                }
                else if (tempString.equals("*"))
                {
                    operandValue1 = stack.popValue();
                    operandValue2 = stack.popValue();
                    output = expressionCalculate.multiply(operandValue1, operandValue2);
                    if( output instanceof String)
                    {
                        return ( "" );
                    }
                    stack.pushValue(output);
                }
                else if (tempString.equals("/"))
                {
                    operandValue1 = stack.popValue();
                    operandValue2 = stack.popValue();
                    output = expressionCalculate.divide(operandValue1, operandValue2);
                    if( output instanceof String)
                    {
                        return ( "" );
                    }
                    stack.pushValue(output);
                }
                else if (tempString.equals(","))
                {
                    operandValue1 = stack.popValue();
                    operandValue2 = stack.popValue();
                    output = expressionCalculate.diffDate(operandValue1, operandValue2);
                    if( output instanceof String)
                    {
                        return ( "" );
                    }
                    stack.pushValue(output);
                }
                else
                {
                    Object exp = null ;
                    try
                    {
                        exp = expressionCalculate.setValue(tempString);
                    }
                    catch (NumberFormatException nex)
                    {
                        // An unknown name leaves exp null, so the next operator gets a null
                        // operand and the formula yields "". A stored value that does not parse
                        // throws out of calculate.
                        if (chemicalCodes.containsKey(tempString))
                        {
                            String value = chemicalCodes.get(tempString);
                            if(value.equals("NA"))
                            {
                                return ( "" );
                            }
                            else
                            {
                                exp = expressionCalculate.setValue(value);
                            }
                        }
                    }
                    stack.pushValue(exp);
                }
            }
        }
        // Only the last operator's output is formatted: a BigDecimal uses the decimal pattern in
        // Constants, a date uses Common.getDate, and anything else gives null.
        returnValue = expressionCalculate.resultValue(output);
        return (String) returnValue;
    }
    
    /**
     * Recomputes every formula synchronously on the calling thread; any parse or arithmetic error
     * leaves "", which getValue shows as "N/A".
     */
    public void loadValues()
    {
        Iterator<Map.Entry<EditText, String>> it = expressionCalculate.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<EditText, String> pairs = (Map.Entry<EditText, String>) it.next();
            ExpressionConversion objExpressionConversion = new ExpressionConversion(pairs.getValue().toString());
            String[] outputString = objExpressionConversion.initialConversion();
            String calculatedValue = "";
            try
            {
                calculatedValue = calculate(outputString);
            }
            catch (NumberFormatException | ArithmeticException | ParseException NumberFormatException)
            {
            }
            (pairs.getKey()).setText(getValue(calculatedValue));
        }
    }
    
    /**
     * Submits one task per formula, so results may arrive in any order.
     */
    public void loadResult()
    {
        Iterator<Map.Entry<EditText, String>> it = expressionCalculate.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<EditText, String> pairs = (Map.Entry<EditText, String>) it.next();
            ValueToLoad valueToLoad = new ValueToLoad(pairs.getValue().toString(),pairs.getKey());
            ValueLoader valueLoader = new ValueLoader(valueToLoad); 
            executorService.submit(valueLoader);
        }
    }
    
    /**
     * Maps null, "", "NA" and "null", compared ignoring case, to "N/A"; for example "na" becomes
     * "N/A" while "12.5" is returned unchanged.
     */
    public static String getValue(String calculatedValue)
    {
        if ( (calculatedValue == null) || (calculatedValue.equalsIgnoreCase("NA")) || (calculatedValue.equalsIgnoreCase("")) || (calculatedValue.equalsIgnoreCase("null")) )
        {
            calculatedValue = "N/A";
        }
        return calculatedValue;
    }
    
    class ValueLoader implements Runnable
    {
        ValueToLoad valueToLoad;
        
        ValueLoader(ValueToLoad valueToLoad)
        {
            this.valueToLoad = valueToLoad;
        }
        
        /**
         * Runs on a pool thread and never touches views directly; it posts either the result with
         * its target field or an error text with no field.
         */
        @Override
        public void run()
        {
            ExpressionConversion objExpressionConversion = new ExpressionConversion(valueToLoad.expression);
            String[] outputString = objExpressionConversion.initialConversion();
            try
            {
                String calculatedValue = calculate(outputString);
                handler.post(new ShowMessage(false, calculatedValue, valueToLoad.editText));
            }
            catch (NumberFormatException nex)
            {
                handler.post(new ShowMessage(true, "The values entered are not correct" + nex, null));
            }
            catch (ArithmeticException nex)
            {
                handler.post(new ShowMessage(true, "The expression entered is not correct" + nex, null));
            }
            catch (ParseException nex)
            {
                handler.post(new ShowMessage(true, "The expression entered is not correct" + nex, null));
            }
        }
    }
    
    public class ShowMessage implements Runnable
    {
        String message = "";
        EditText editText;
        boolean isMessage = false;
        public ShowMessage(boolean isMessage, String message, EditText editText)
        {
            this.message = message;
            this.editText = editText;
            this.isMessage = isMessage;
        }
        
        /**
         * Runs on the handler thread. The field's tag must be a String, since it becomes the key
         * under which the raw result is stored for later formulas. A numeric result that fails the
         * range check focuses the field, marks it with an error and shows a toast.
         */
        @Override
        public void run()
        {
            if (isMessage)
            {
                Toast.makeText(EvaluateExpression.context, message, Toast.LENGTH_SHORT).show();
            }
            else
            {
                chemicalCodes.put((String) editText.getTag(), message);
                editText.setText(getValue(message));
                if( !ResultValidation.isResultValid(getValue(message)) 
                        && ResultValidation.isNumeric(getValue(message)))
                {
                	editText.requestFocus();
                	editText.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");
                	Toast.makeText(EvaluateExpression.context, "Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999", Toast.LENGTH_SHORT).show();
                }
                // Reruns all formulas so that fields depending on the value just stored are
                // refreshed.
                loadValues();
            }
        }
    }
    
    /**
     * Pairs a formula with its target field at submission, so the task writes to that field even
     * if the map changes later.
     */
    private class ValueToLoad
    {
        private String expression;
        private EditText editText;

        public ValueToLoad(String expression, EditText editText)
        {
            this.expression = expression;
            this.editText = editText;
        }
    }
}
