package com.linecorp.caldanor.activity;

// Intentionally empty.
public final class PlaceholderO {}
