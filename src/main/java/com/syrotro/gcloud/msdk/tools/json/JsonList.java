package com.syrotro.gcloud.msdk.tools.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the element class of an ArrayList field, for information only: JsonSerializable takes the element type
 * from the field's generic type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonList {
    String value();
}
