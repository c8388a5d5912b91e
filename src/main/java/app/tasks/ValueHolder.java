/*
 * Holds one mutable value of any type; it stays null until set.
 */
package app.tasks;

public final class ValueHolder<T> {
    private T value;

    public final T getValue() {
        return value;
    }

    /**
     * Replaces any earlier value, and null is accepted.
     */
    public final void setValue(T value) {
        this.value = value;
    }
}
