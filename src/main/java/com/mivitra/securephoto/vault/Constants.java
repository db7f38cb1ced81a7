/*
 * String keys for the TinyDB values used by security-question PIN recovery.
 */
package com.mivitra.securephoto.vault;

public class Constants {
    public static final String QUESTION_ID = "question_id";
    public static final String ANSWER = "answer";
    public static final String IS_FORGOT = "is_forgot";

}
