// Part of the stand-in for the MobArena plug-in (not MobArena itself): describes a /ma sub-command: the pattern its first argument matches and its permission.
package com.garbagemule.MobArena.commands;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandInfo {
    String name();

    String pattern();

    String usage();

    String desc();

    String permission();
}
