package com.jalnelin.common.ids;

import java.math.BigInteger;

/**
 * STAND-IN for the common library's id codec, which no package registry serves: turns a short
 * string id back into its number.
 */
public interface NumberToShortStringCodec {

    BigInteger decode(String value);
}
