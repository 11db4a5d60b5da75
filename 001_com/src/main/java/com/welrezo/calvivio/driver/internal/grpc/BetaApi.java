/*
 * Marker annotation with an optional text value that Javadoc shows on the annotated element.
 */
package com.welrezo.calvivio.driver.internal.grpc;

import java.lang.annotation.Documented;

@Documented
public @interface BetaApi {
    String value() default "";
}
