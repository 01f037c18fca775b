/*
 * Stand-in for the RTC SDK's user record: the uid the engine gave and the account it joined with.
 */
package io.agora.rtc.models;

public class UserInfo {
    public String userAccount;
}
