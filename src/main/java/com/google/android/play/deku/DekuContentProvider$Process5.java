package com.google.android.play.deku;

import sidekick.SidekickContentProvider;

/** A process specific content provider. */
public final class DekuContentProvider$Process5 extends SidekickContentProvider {}
