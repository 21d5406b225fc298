package com.google.android.play.deku;

import sidekick.SidekickContentProvider;

/** A process specific content provider. */
public final class DekuContentProvider$Process4 extends SidekickContentProvider {}
