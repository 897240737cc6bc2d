package com.pelronix.embedded;

/**
 * The keyboard a text field asks for; the ordinal crosses JNI (3 and 4 are the password kinds
 * PxSoftInputDef maps).
 */
public enum EPxKeyBoardType {
    EPxKeyBoardTypeText,
    EPxKeyBoardTypeNumber,
    EPxKeyBoardTypePhone,
    EPxKeyBoardTypeTextPassword,
    EPxKeyBoardTypeNumberPassword
}
