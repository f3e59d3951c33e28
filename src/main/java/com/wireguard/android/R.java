package com.wireguard.android;

public final class R {}
