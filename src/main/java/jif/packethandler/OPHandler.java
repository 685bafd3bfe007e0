/*
 * Marker annotation with no members, placed on types and kept at run time for reflective lookup.
 */
package jif.packethandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface OPHandler {
}
