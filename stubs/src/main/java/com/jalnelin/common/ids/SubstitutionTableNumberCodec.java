package com.jalnelin.common.ids;

import com.google.common.base.Preconditions;

import java.math.BigInteger;

/**
 * STAND-IN for the common library's substitution table codec, which no package registry serves.
 * A short id is a number written in base 32, each digit replaced by the character at its place in
 * a table of digits and lower-case letters. The table is this stand-in's own.
 */
public class SubstitutionTableNumberCodec implements NumberToShortStringCodec {

    private static final String LOWER_CASE_TABLE = "7kq2xm9fw4vhd0bzc6jt1rys5gnp3l8e";

    private final String table;

    private SubstitutionTableNumberCodec(String table) {
        this.table = table;
    }

    public static SubstitutionTableNumberCodec lowerCaseOnly() {
        return new SubstitutionTableNumberCodec(LOWER_CASE_TABLE);
    }

    /**
     * A character that is not in the table throws IllegalArgumentException.
     */
    @Override
    public BigInteger decode(String value) {
        BigInteger base = BigInteger.valueOf(table.length());
        BigInteger number = BigInteger.ZERO;
        for (char character : value.toCharArray()) {
            int digit = table.indexOf(character);
            Preconditions.checkArgument(digit >= 0, "Invalid character %s in id %s", character, value);
            number = number.multiply(base).add(BigInteger.valueOf(digit));
        }
        return number;
    }
}
