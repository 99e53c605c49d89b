/*
 * A property read from a receiver through get, which also exposes its delegate and a one-argument
 * getter.
 */
package reflect;

import kotlin.jvm.functions.Function1;

public interface ObjectProperty extends PropertyDescriptor, Function1 {
    Object get(Object thisRef);

    Object getDelegate(Object o);

    ObjectProperty.Getter getGetter();

    interface Getter extends PropertyDescriptor.Accessor, Function1 {
    }
}
