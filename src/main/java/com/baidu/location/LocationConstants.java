/*
 * Groups fixed values for a location service in one package-private interface: a service name, a
 * timeout, a temporary data directory and a long run of numbered integer constants. Every field is
 * implicitly public, static and final, so all are compile-time constants except the directory,
 * which is computed when the interface is first initialized.
 */
package com.baidu.location;

import android.os.Environment;

interface LocationConstants {

    /**
     * Interface fields are implicitly public static final, so the explicit modifiers here and
     * below change nothing.
     */
    public final static String SERVICE_NAME = "baidu_location_service";

    public static final int TIMEOUT_MS = 12000;

    public static final int CONST_101 = 101;

    /**
     * Not a compile-time constant: it is built from the external storage path once, when the
     * interface is first initialized, and keeps that value for the life of the process even if the
     * storage path later changes.
     */
    public static final String TEMP_DATA_DIR = Environment
            .getExternalStorageDirectory().getPath() + "/baidu/tempdata";

    public static final int CONST_0 = 0;
    public static final int CONST_1 = 1;
    public static final int CONST_11 = 11;
    public static final int CONST_12 = 12;
    /**
     * Despite the type words in some names here, such as BYTE, LONG or VOID, every constant in
     * this group is a plain int.
     */
    public static final int CONST_BYTE_2 = 2;
    public static final int CONST_3 = 3;
    public static final int CONST_4 = 4;
    public static final int CONST_13 = 13;
    public static final int CONST_14 = 14;
    public static final int CONST_15 = 15;
    public static final int CONST_21 = 21;
    public static final int CONST_22 = 22;
    public static final int CONST_23 = 23;
    public static final int CONST_24 = 24;
    public static final int CONST_TRY_25 = 25;
    public static final int CONST_VOID_26 = 26;
    public static final int CONST_27 = 27;
    public static final int CONST_28 = 28;
    public static final int CONST_31 = 31;
    public static final int CONST_41 = 41;
    /**
     * Holds the same value as CONST_1, so code comparing against either one also matches the
     * other.
     */
    public static final int CONST_GOTO_1 = 1;
    public static final int CONST_42 = 42;
    public static final int CONST_LONG_43 = 43;
    public static final int CONST_51 = 51;
    public static final int CONST_52 = 52;
    public static final int CONST_53 = 53;
    public static final int CONST_54 = 54;
    public static final int CONST_55 = 55;
    public static final int CONST_56 = 56;
    public static final int CONST_57 = 57;
    public static final int CONST_61 = 61;
    public static final int CONST_62 = 62;
    public static final int CONST_63 = 63;
    public static final int CONST_64 = 64;
    public static final int CONST_65 = 65;
    public static final int CONST_71 = 71;
    public static final int CONST_81 = 81;
    public static final int CONST_ELSE_92 = 92;
    public static final int CONST_91 = 91;

    public static final int CONST_110 = 110;
    public static final int CONST_CASE_111 = 111;
    public static final int CONST_201 = 201;
    public static final int CONST_NEW_203 = 203;
    public static final int CONST_202 = 202;
    public static final int CONST_204 = 204;
    public static final int CONST_205 = 205;
    public static final int CONST_CHAR_208 = 208;
    public static final int CONST_206 = 206;
    public static final int CONST_207 = 207;
    public static final int CONST_2048 = 2048;

}
