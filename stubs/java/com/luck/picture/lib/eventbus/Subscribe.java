/*
 * Stand-in for the event bus of the PictureSelector 2.x library (com.luck.picture.lib.eventbus):
 * marks a subscriber method, one parameter, the event type it takes.
 */
package com.luck.picture.lib.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
