// Stand-in for the nullable annotation of Sigmob's SDK, which no registry serves; Transport marks
// what may be null with it.
package com.ad.sigmob;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface k0 {
}
