/*
 * Fills each parent field with the sum or the average of its child fields. expressionElements maps
 * a parent id to a map whose first entry pairs the parent's EditText with its Elements, which
 * holds the child field lists and the mode. Calls must come in order. putValue creates parent
 * entries and addChildElements records child links. Then clean attaches the children, drops
 * parents left without any and makes parent fields non-focusable. Finally loadResult computes and
 * writes each parent's value.
 */
package scm.android.libs;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import scm.android.controls.CustomAutoCompleteTextView;
import scm.android.utilities.Constants;
import scm.android.utilities.ResultValidation;

public class ParentExpression {

    /**
     * putValue creates each inner map with one entry; code here only ever reads its first entry.
     */
    public Map<String, Map<EditText, Elements>> expressionElements = new HashMap<String, Map<EditText, Elements>>();
    private Context context;
    public boolean calculateSum = false;
    /**
     * A child's trimmed text that is a key here is replaced by its mapped value before it is
     * parsed as a number.
     */
    public Map<String, String> srvWeights = new HashMap<String, String>();
    /**
     * Child links waiting for clean to attach them to their parents.
     */
    public ArrayList<ChildElement> childElements = new ArrayList<ChildElement>();

    public ParentExpression(Context context) {
        this.context = context;
    }

    public Map<String, String> getSrvWeights() {
        return srvWeights;
    }

    public void setSrvWeights(Map<String, String> srvWeights) {
        this.srvWeights = srvWeights;
    }

    public void setSumOrAvg(boolean calculateSum) {
        this.calculateSum = calculateSum;
    }

    public boolean isParentAnalyte(String parentId) {
        return expressionElements.containsKey(parentId);
    }

    /**
     * A parent whose calculation throws, for example on child text that BigDecimal cannot parse,
     * is skipped silently and its text is left unchanged. A written value that fails
     * ResultValidation but is numeric gets the range error, both on the field and in a toast. A
     * non-numeric invalid value gets no message.
     */
    public void loadResult() {
        Iterator<Entry<String, Map<EditText, Elements>>> it = expressionElements
                .entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, Map<EditText, Elements>> pairs = it.next();
            Map<EditText, Elements> element = pairs.getValue();

            Iterator<Entry<EditText, Elements>> localIt = element.entrySet().iterator();
            Map.Entry<EditText, Elements> localpairs = localIt.next();
            Elements elements = localpairs.getValue();
            try {
                String val = calculateResult(elements);
                EditText edt = localpairs.getKey();
                edt.setText(val);
                if (!ResultValidation.isResultValid(val)) {
                    if (ResultValidation.isNumeric(val)) {
                        edt.requestFocus();
                        edt.setError("Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999");

                        Toast.makeText(context, "Please enter a valid range from -999999999.9999999999999 to 999999999.9999999999999",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Matches an optional minus, digits and an optional fraction with digits: "-1.5" passes, while
     * "1." and ".5" do not.
     */
    public boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * "NA" and empty children are left out of both the total and the count. The average of "4",
     * "NA", "5" is 9 / 2 = 4.5, divided to 13 places rounding toward negative infinity, with
     * trailing zeros stripped. The sum of "2", "", "3" is 5. If every child is left out, the
     * result is "N/A". With no children at all, average mode formats 0, while sum mode gives
     * "N/A".
     */
    private String calculateResult(Elements elements) {
        BigDecimal result = new BigDecimal("0");
        int size, noofAnalytes;
        String value;
        if (elements.getIsAvg()) {
            size = elements.getAvgEdits().size();
            noofAnalytes = size;
            for (int i = 0; i < size; i++) {
                value = ((EditText) elements.getAvgEdits().get(i)).getText().toString().trim();
                if (srvWeights.containsKey(value)) {
                    value = srvWeights.get(value);
                }
                if (!value.equals("NA") && !value.equals("")) {

                    result = result.add(new BigDecimal(value));
                } else
                    noofAnalytes--;
            }

            if (size > 0) {
                if (noofAnalytes == 0) return "N/A";
                result = result.divide(new BigDecimal(noofAnalytes), 13,
                        BigDecimal.ROUND_FLOOR).stripTrailingZeros();
            }
        } else {
            size = elements.getSumEdits().size();
            noofAnalytes = size;
            for (int i = 0; i < size; i++) {
                value = ((EditText) elements.getSumEdits().get(i)).getText().toString().trim();
                if (srvWeights.containsKey(value)) {
                    value = srvWeights.get(value);
                }
                if (!value.equals("NA") && !value.equals(""))
                    result = result.add(new BigDecimal(value));
                else
                    noofAnalytes--;
            }
            if (noofAnalytes == 0)
                return "N/A";
        }
        DecimalFormat format = new DecimalFormat(Constants.noOfDecimalDigits);
        return EvaluateExpression.getValue(format.format(result));
    }

    /**
     * Returns the Elements of the parent's first entry. An unknown id throws NullPointerException,
     * since the map lookup gives null.
     */
    public Elements getElements(String analyteId) {
        Map<EditText, Elements> elements = expressionElements.get(analyteId);
        Iterator<Entry<EditText, Elements>> it = elements.entrySet().iterator();

        Map.Entry<EditText, Elements> pairs = it.next();
        return pairs.getValue();
    }

    /**
     * Children are attached first, so the emptiness check sees them. Removing through the iterator
     * keeps the iteration valid.
     */
    public void clean() {
        loadElements();
        Iterator<Entry<String, Map<EditText, Elements>>> it = expressionElements
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Map<EditText, Elements>> pairs = it.next();
            Map<EditText, Elements> element = pairs.getValue();

            Iterator<Entry<EditText, Elements>> localIt = element.entrySet().iterator();
            Map.Entry<EditText, Elements> localpairs = localIt.next();
            Elements elements = localpairs.getValue();
            if (elements.getSumEdits().size() == 0
                    && elements.getAvgEdits().size() == 0)
                it.remove();
        }
        changeFocus();
    }

    /**
     * Makes every remaining parent field non-focusable. An autocomplete field also has its
     * drop-down flag set to false first.
     */
    public void changeFocus() {
        Iterator<Entry<String, Map<EditText, Elements>>> it = expressionElements
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Map<EditText, Elements>> pairs = it.next();
            Map<EditText, Elements> element = pairs.getValue();

            Iterator<Entry<EditText, Elements>> localIt = element.entrySet().iterator();
            Map.Entry<EditText, Elements> localpairs = localIt.next();
            Object object = localpairs.getKey();
            if (object instanceof CustomAutoCompleteTextView) {
                ((CustomAutoCompleteTextView) object).set_isDropDownShowing(false);
            }

            EditText e = (EditText) object;
            e.setFocusable(false);
        }
    }

    /**
     * Only records the link; it takes effect when clean runs.
     */
    public void addChildElements(String parentId, EditText editText,
                                 boolean isAvg) {
        ChildElement element = new ChildElement();

        element.setParentId(parentId);
        element.setEditText(editText);
        element.setAvg(isAvg);
        childElements.add(element);

    }

    /**
     * Each parent's children are attached in the order they were registered.
     */
    private void loadElements() {
        Iterator<Entry<String, Map<EditText, Elements>>> it = expressionElements
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Map<EditText, Elements>> pairs = it.next();

            ArrayList<ChildElement> listChildElements = getSpecChildElements(pairs.getKey());
            int length = listChildElements.size();
            for (int i = 0; i < length; i++) {
                ChildElement element = listChildElements.get(i);
                addValue(element.getParentId(), element.getEditText(),
                        element.isAvg());
            }
        }
    }

    public ArrayList<ChildElement> getSpecChildElements(String parentId) {
        ArrayList<ChildElement> localElements = new ArrayList<ChildElement>();
        int length = childElements.size();
        for (int i = 0; i < length; i++) {
            ChildElement element = childElements.get(i);
            if (element.getParentId().equals(parentId))
                localElements.add(element);
        }
        return localElements;
    }

    /**
     * The first EditText registered for an id stays, and later calls for the same id do nothing.
     * The mode is set later by addValue.
     */
    public void putValue(String analyteId, EditText editText, boolean isAvg) {
        if (!expressionElements.containsKey(analyteId)) {
            Map<EditText, Elements> newElement = new HashMap<EditText, Elements>();
            Elements element = new Elements();
            newElement.put(editText, element);
            expressionElements.put(analyteId, newElement);
        }
    }

    /**
     * The parent must already exist through putValue. Each call sets the parent's mode, so the
     * last child attached decides whether the parent is summed or averaged.
     */
    public void addValue(String analyteId, EditText editText, boolean isAvg) {
        Elements element = getElements(analyteId);
        if (isAvg) {
            element.setIsAvg(true);
            element.setAvgEdits(editText);
        } else {
            element.setIsAvg(false);
            element.setSumEdits(editText);
        }
    }
}
