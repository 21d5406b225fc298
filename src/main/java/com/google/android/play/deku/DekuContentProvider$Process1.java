package com.google.android.play.deku;

import sidekick.SidekickContentProvider;

/** A process specific content provider. */
public final class DekuContentProvider$Process1 extends SidekickContentProvider {}
