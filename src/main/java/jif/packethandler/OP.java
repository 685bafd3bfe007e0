/*
 * Method annotation, kept at run time, that carries a short code readable through reflection.
 */
package jif.packethandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OP {

	short code();

}
