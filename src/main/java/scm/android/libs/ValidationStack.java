/*
 * Fixed-size char stack on an array: top starts at -1, push pre-increments it, pop post-decrements
 * it.
 */
package scm.android.libs;

class ValidationStack {
    public char[] values;
    public int top;

    public ValidationStack(int max) {
        values = new char[max];
        top = -1;
    }

    public void pushValues(char put) {
        values[++top] = put;
    }

    public char popValues() {
        return values[top--];
    }

    public boolean isEmpty() {
        return (top == -1);
    }

}
