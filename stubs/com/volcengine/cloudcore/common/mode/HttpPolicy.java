/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): marks an int that is an http access policy.
 */
package com.volcengine.cloudcore.common.mode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface HttpPolicy {
}
