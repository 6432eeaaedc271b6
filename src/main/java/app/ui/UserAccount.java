/*
 * Plain mutable holder for the account login and the mail base address, both starting empty.
 */
package app.ui;

/**
 * The user's account on the data server: the login (the uid of the USER section) and the base
 * address the console posts its mailed log reports to.
 */
public final class UserAccount {
    public String login = "";
    public String mailUrl = "";
}
