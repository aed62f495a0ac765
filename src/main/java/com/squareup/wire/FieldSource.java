package com.squareup.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The app's own field-source annotation (not part of Wire): binds a protobuf field to its place
 * in the XMPP packet. {@code tag} is the field tag, {@code source} the path "[%]path[#type][$namespace]".
 * Read by PAProtobufParserUtils.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldSource {
    int tag();

    String source();
}
