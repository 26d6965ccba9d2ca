/*
 * Serializable account profile holding names, account kind, VIP name and level, and current,
 * previous and next score values.
 */
package com.talrolio.android.moboapp.handu.data;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public int previousScore;
    public int nextScore;
    public String accountName;
    public int currentScore;
    public String userName;
    public int accountKind;
    public String vipName;
    public int vipLevel;
}
