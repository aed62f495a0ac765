// Stand-in for Bonree APM's marker annotation (com.bonree.agent.android.instrumentation.Instrumented)
// that its build plugin puts on the classes it instrumented.
package com.bonree.agent.android.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
