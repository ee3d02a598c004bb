/*
 * Mutable box that callees use as an out-parameter by writing its public value.
 */
package com.teltevo;

public class ValueHolder<T> {
    
    public ValueHolder(){
        value = null;
    }
    public ValueHolder(T t){
        value = t;
    }
    public T value;
}
