/*
 * Holds a possibly null value and treats null as absence. Unlike java.util.Optional, of accepts
 * null and yields an empty instance, which the parsing helpers in CommonUtils rely on.
 */
package com.tellalin.VastAd;

import java.util.NoSuchElementException;

public final class Optional<T> {

    private final T value;

    private Optional(){
        this.value = null;
    }

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value){
        return new Optional<T>(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Optional<?> optional = (Optional<?>) obj;

        // Two empty instances compare equal; otherwise the held values' equals decides.
        if (value != null ? !value.equals(optional.value) : optional.value != null) return false;

        return true;
    }

    /**
     * Throws NoSuchElementException when empty, so check isPresent or use orElse first.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public String toString() {
        return "Optional{" +
                "value=" + value +
                '}';
    }
}
