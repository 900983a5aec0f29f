// Stand-in for Kotlin's kotlin.jvm.internal.Reflection under its shortened name p7.v: it hands on
// to the real Kotlin stdlib. b(Class) = getOrCreateKotlinClass.
package p7;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public class v_2 {

    public static KClass b(Class jClass) {
        return Reflection.getOrCreateKotlinClass(jClass);
    }
}
