package com.tendcloud.tenddata;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for TalkingData's game account: one account per id, its type and level are kept and logged. */
public class TDGAAccount {
    private static final Map<String, TDGAAccount> ACCOUNTS = new HashMap<>();

    private final String accountId;
    private AccountType accountType;
    private int level;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static synchronized TDGAAccount setAccount(String accountId) {
        TDGAAccount account = ACCOUNTS.get(accountId);
        if (account == null) {
            account = new TDGAAccount(accountId);
            ACCOUNTS.put(accountId, account);
        }
        return account;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public void setLevel(int level) {
        this.level = level;
        Log.i("TalkingData", "account " + accountId + " " + accountType + " level " + level);
    }

    public enum AccountType {
        ANONYMOUS
    }
}
