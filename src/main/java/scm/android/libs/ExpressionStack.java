package scm.android.libs;

import java.util.ArrayList;

/**
 * Stack used for expression evaluation
 */
class ExpressionStack {

    private ArrayList nodes; // ArrayList that stores the nodes.
    private int top;      // Index for the top node in the stack.

    public ExpressionStack(int max) {
        nodes = new ArrayList(max);
        top = -1;
    }

    public void pushValue(Object put) { // Inserts a new node on the top of the stack.
        nodes.add(++top, put);

    } // end pushValue()

    public Object popValue() { // Removes the top node and returns its contents.
        // Popping with top at -1 throws IndexOutOfBoundsException. Popping only moves top; the
        // node stays in the list.
        return nodes.get(top--);
    } // end popValue()

}
