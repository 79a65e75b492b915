package com.calterio.muskmelon.fenyubiz;

public final class R {

    private R() {}

}
