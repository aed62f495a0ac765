/*
 * Enum of four domains numbered 0 to 3. Lookups run from number to constant, from host-name string
 * to constant, and from number to host-name string. ADAPTER is built from the enum so Wire can
 * encode a constant as its getValue() number. Numbers or names outside the four give null.
 */
package com.pingan.core.im.parser.protobuf.common;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum Domain implements WireEnum {
    MAIN(0),
    GROUP(1),
    PUBLIC(2),
    CRM(3);
    
    public static final ProtoAdapter<Domain> ADAPTER;
    private final int value;

    static {
        ADAPTER = ProtoAdapter.newEnumAdapter(Domain.class);
    }

    private Domain(int value) {
        this.value = value;
    }

    public static Domain fromValue(int value) {
        switch (value) {
            case 0:
                return MAIN;
            case 1:
                return GROUP;
            case 2:
                return PUBLIC;
            case 3:
                return CRM;
            default:
                return null;
        }
    }

    public static Domain fromValue(String value) {
        // Comparison ignores case, so upper-case spellings map to the same constant. A null
        // argument matches nothing and returns null, because equalsIgnoreCase is false for null.
        if ("im.example".equalsIgnoreCase(value)) {
            return MAIN;
        }
        if ("conference.im.example".equalsIgnoreCase(value)) {
            return GROUP;
        }
        if ("publicservice.im.example".equalsIgnoreCase(value)) {
            return PUBLIC;
        }
        if ("crm.im.example".equalsIgnoreCase(value)) {
            return CRM;
        }
        return null;
    }

    public static String fromXmppValue(int value) {
        switch (value) {
            case 0:
                return "im.example";
            case 1:
                return "conference.im.example";
            case 2:
                return "publicservice.im.example";
            case 3:
                return "crm.im.example";
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Every current constant's number has a case in fromXmppValue, so the numeric fallback is
     * reached only if a constant is added without a matching case there.
     */
    public String getValueName() {
        String valueName = fromXmppValue(this.value);
        if (valueName == null) {
            return this.value + "";
        }
        return valueName;
    }
}
