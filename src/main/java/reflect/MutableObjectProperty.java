/*
 * A writable property: set takes a receiver and a value, and the getter is a two-argument
 * function.
 */
package reflect;

import kotlin.jvm.functions.Function2;

public interface MutableObjectProperty extends PropertyDescriptor, Function2 {
    Object set(Object receiver, Object value);

    MutableObjectProperty.Getter getGetter();

    interface Getter extends PropertyDescriptor.Accessor, Function2 {
    }
}
