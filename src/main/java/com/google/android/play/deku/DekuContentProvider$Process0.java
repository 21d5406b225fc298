package com.google.android.play.deku;

import sidekick.SidekickContentProvider;

/** A process specific content provider. */
public final class DekuContentProvider$Process0 extends SidekickContentProvider {}
