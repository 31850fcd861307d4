package scm.android.libs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import scm.android.utilities.Common;
import scm.android.utilities.Constants;

/**
 * The Class used to perform mathematical calculations and date calculations.
 */
public class ExpressionCalculate
{

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Sets the value depending upon the parameter passed.
     * 
     * @param value
     *            the value
     * @return the object
     * @throws NumberFormatException
     *             the number format exception
     */
    public Object setValue(Object value) throws NumberFormatException
    {
        Object exp = null;
        try
        {
            // A numeric string becomes a BigDecimal. Otherwise a string Common.isDateValid accepts
            // becomes a date operand, and any other string rethrows. A non-String argument throws
            // ClassCastException.
            exp = new BigDecimal((String) value);
        }
        catch (NumberFormatException nex)
        {
            if (Common.isDateValid((String) value))
            {
                exp = new ExpressionObjectType((String) value, ExpressionType.DATEFILED);
            }
            else
            {
                throw nex;
            }
        }
        return exp;
    }

    /**
     * Adds the two operand values depending upon the parameter type.
     * 
     * @param operand1
     *            the operand1
     * @param operand2
     *            the operand2
     * @return the object
     */
    public Object add(Object operand1, Object operand2)
    {
        Object result = null;
        // A date plus a number moves the date through Common.addDate in either operand order.
        // intValueExact throws ArithmeticException for a fractional or out-of-int number, and that
        // exception is not caught here.
        if (operand1 instanceof BigDecimal && operand2 instanceof BigDecimal)
        {
            result = ((BigDecimal) operand1).add(((BigDecimal) operand2));
        }
        else if (operand1 instanceof ExpressionObjectType && operand2 instanceof BigDecimal)
        {
            result = new ExpressionObjectType(Common.addDate(((ExpressionObjectType) operand1).date,
                    ((BigDecimal) operand2).intValueExact()), ExpressionType.DATEFILED);
        }
        else if (operand2 instanceof ExpressionObjectType && operand1 instanceof BigDecimal)
        {
            result = new ExpressionObjectType(Common.addDate(((ExpressionObjectType) operand2).date,
                    ((BigDecimal) operand1).intValueExact()), ExpressionType.DATEFILED);
        }
        else
        {
            result = new String("");            
        }
        return result;
    }

    /**
     * Subtract the two operand values depending upon the parameter type.
     * 
     * @param operand1
     *            the operand1
     * @param operand2
     *            the operand2
     * @return the object
     */
    public Object subtract(Object operand1, Object operand2)
    {
        Object result = null;
        if (operand1 instanceof BigDecimal && operand2 instanceof BigDecimal)
        {
            // operand2 is the left operand. For example, "10-4" pops 4 then 10, so this gives 10 -
            // 4 = 6.
            result = ((BigDecimal) operand2).subtract(((BigDecimal) operand1));
        }
        else if (operand1 instanceof ExpressionObjectType && operand2 instanceof BigDecimal)
        {
            result = new ExpressionObjectType(Common.addDate(((ExpressionObjectType) operand1).date,
                    -((BigDecimal) operand2).intValueExact()), ExpressionType.DATEFILED);
        }
        else if (operand2 instanceof ExpressionObjectType && operand1 instanceof BigDecimal)
        {
            result = new ExpressionObjectType(Common.addDate(((ExpressionObjectType) operand2).date,
                    -((BigDecimal) operand1).intValueExact()), ExpressionType.DATEFILED);
        }
        else
        {
            result = new String("");
        }
        return result;
    }

    /**
     * Multiply the two operand values depending upon the parameter type.
     * 
     * @param operand1
     *            the operand1
     * @param operand2
     *            the operand2
     * @return the object
     */
    public Object multiply(Object operand1, Object operand2)
    {
        Object result = null;
        if (operand1 instanceof BigDecimal && operand2 instanceof BigDecimal)
        {
            result = ((BigDecimal) operand1).multiply(((BigDecimal) operand2));
        }
        else
        {
            result = new String("");
        }
        return result;

    }

    /**
     * Divide the two operand values depending upon the parameter type.
     * 
     * @param operand1
     *            the operand1
     * @param operand2
     *            the operand2
     * @return the object
     */
    public Object divide(Object operand1, Object operand2)
    {
        Object result = null;
        try
        {
            if (operand1 instanceof BigDecimal && operand2 instanceof BigDecimal)
            {
                // Left divided by right, rounded HALF_UP to Constants.fractionValue decimal
                // places. For example, "10/4" computes 10 / 4. Division by zero is caught and
                // yields "".
                result = ((BigDecimal) operand2).divide(((BigDecimal) operand1),
                        Constants.fractionValue, RoundingMode.HALF_UP);
            }
            else
            {
                result = new String("");
            }
        }
        catch (Exception e)
        {            
            e.printStackTrace();
            result = new String("");
        }
        return result;
    }

    /**
     * Difference between two dates.
     * 
     * @param operand1
     *            the operand1
     * @param operand2
     *            the operand2
     * @return the object
     */
    public Object diffDate(Object operand1, Object operand2)
    {
        Object result = null;
        // Only two dates can be subtracted. The right operand is passed first to Common.diffDate.
        if (operand1 instanceof ExpressionObjectType && operand2 instanceof ExpressionObjectType)
        {
            long diff = Common.diffDate(((ExpressionObjectType) operand1).date,
                    ((ExpressionObjectType) operand2).date);
            result = new BigDecimal(diff);
        }
        else
        {
            result = new String("");
        }
        return result;
    }

    /**
     * Result value.
     * 
     * @param result
     *            the result
     * @return the string
     */
    public String resultValue(Object result)
    {
        String resultvalue = null;
        // A number is formatted with the Constants.noOfDecimalDigits pattern, and a date through
        // Common.getDate. Anything else returns null.
        if (result instanceof BigDecimal)
        {
            DecimalFormat decimalFormat = new DecimalFormat(Constants.noOfDecimalDigits);            
            resultvalue = String.valueOf(decimalFormat.format(result));
        }
        else if (result instanceof ExpressionObjectType)
        {
            resultvalue = Common.getDate(((ExpressionObjectType) result).date);
        }
        return resultvalue;
    }

    public class ExpressionObjectType
    {
        public Date date;
        public ExpressionType type;

        /**
         * A parse failure is swallowed and leaves date null. For DATETIMEFIELD, setDate does
         * nothing, so date also stays null.
         */
        public ExpressionObjectType(String value, ExpressionType type)
        {
            this.type = type;
            try
            {
                setDate(value);

            }
            catch (ParseException e)
            {
                
            }
        }

        public void setDate(String date) throws ParseException
        {
            if (type == ExpressionType.DATEFILED)
            {
                // SimpleDateFormat parses leniently by default, so out-of-range fields roll over
                // instead of failing.
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
                this.date = format.parse(date);
            }
        }
    }

    public enum ExpressionType
    {
        /** The datefiled. */
        DATEFILED,
        /** The datetimefield. */
        DATETIMEFIELD
    }
}
