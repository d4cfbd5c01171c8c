/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.dagger), which no registry serves:
 * the Dagger scope of one activity.
 */
package com.duanqu.qupai.dagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
